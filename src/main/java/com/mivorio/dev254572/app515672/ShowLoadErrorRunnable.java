package com.mivorio.dev254572.app515672;

/**
 * Shows Radio132518's track-info dialog with the item's own title and description when its file
 * cannot be opened.
 */
final class ShowLoadErrorRunnable
  implements Runnable
{
  final Radio132518 radio;
  final AudioItem item;

  ShowLoadErrorRunnable(Radio132518 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  public final void run()
  {
    // The progress dialog is removed first, so only the info dialog remains.
    this.radio.removeDialog(3);
    this.radio.trackInfoTitle = this.item.getTitle();
    // Fields only stream metadata fills are blanked, so an earlier track's values do not show.
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}

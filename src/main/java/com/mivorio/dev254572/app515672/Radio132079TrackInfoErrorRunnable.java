/*
 * Shows track info without any tags. It clears Radio132079's pending task and item, takes title
 * and description from the item, empties artist, album, year and trackInfoShoutcast, then swaps
 * dialog 3 for dialog 2.
 */
package com.mivorio.dev254572.app515672;

final class Radio132079TrackInfoErrorRunnable
  implements Runnable
{
  final Radio132079 radio;
  final AudioItem item;

  Radio132079TrackInfoErrorRunnable(Radio132079 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.trackInfoTask = null;
    this.radio.trackInfoItem = null;
    this.radio.trackInfoTitle = this.item.getTitle();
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

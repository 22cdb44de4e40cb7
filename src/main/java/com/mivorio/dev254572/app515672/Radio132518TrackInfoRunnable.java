package com.mivorio.dev254572.app515672;

/**
 * Shows Radio132518's track info dialog on the UI thread once a stream's metadata has arrived.
 */
final class Radio132518TrackInfoRunnable
  implements Runnable
{
  final Radio132518 radio;
  final AudioItem item;
  final TrackMetadata metadata;

  Radio132518TrackInfoRunnable(Radio132518 radio, AudioItem item, TrackMetadata metadata)
  {
    this.radio = radio;
    this.item = item;
    this.metadata = metadata;
  }

  public final void run()
  {
    // The progress dialog goes first, so it is not left under the info dialog.
    this.radio.removeDialog(3);
    // Fields are filled before showDialog(2), so the dialog reads this item's metadata.
    Radio132518.applyTrackMetadata(this.radio, this.item, this.metadata);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    // The check only picks the analytics label; the dialog is shown either way.
    if (Radio132518.isNewTrackUrlFor(this.radio, this.item.getUri()))
      Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
    else
      Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
  }
}

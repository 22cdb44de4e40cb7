package com.mivorio.dev254572.app515672;

/**
 * Shows Radio132079's track info dialog on the UI thread once a stream's metadata has arrived.
 */
final class Radio132079ShowTrackInfoRunnable
  implements Runnable
{
  final Radio132079 radio;
  final AudioItem item;
  final TrackMetadata metadata;

  Radio132079ShowTrackInfoRunnable(Radio132079 radio, AudioItem item, TrackMetadata metadata)
  {
    this.radio = radio;
    this.item = item;
    this.metadata = metadata;
  }

  public final void run()
  {
    // The progress dialog goes first, so it is not left under the info dialog.
    this.radio.removeDialog(3);
    this.radio.fillTrackInfo(this.item, this.metadata);
    // Set before showDialog, because the cancel and click listeners clear it when the dialog
    // closes.
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    // The analytics label records only whether isNewHtml accepted the item's URI.
    if (this.radio.isNewHtml(this.item.getUri()))
      Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
    else
      Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
  }
}

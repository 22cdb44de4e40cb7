package com.mivorio.dev254572.app515672;

/**
 * Shows Radio132519's track info dialog on the UI thread once a stream's metadata has arrived.
 */
final class Radio132519TrackInfoPoster
  implements Runnable
{
  final Radio132519 radio;
  final AudioItem item;
  final TrackMetadata metadata;

  Radio132519TrackInfoPoster(Radio132519 radio, AudioItem item, TrackMetadata metadata)
  {
    this.radio = radio;
    this.item = item;
    this.metadata = metadata;
  }

  public final void run()
  {
    // The progress dialog goes first, so it is not left under the info dialog.
    this.radio.removeDialog(3);
    // The fields are filled before showDialog(2), so the dialog opens with this item's info.
    this.radio.setTrackInfo(this.item, this.metadata);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    // The analytics label depends on whether a new page is held for this item's URL.
    if (this.radio.hasNewHtml(this.item.getUri()))
      Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
    else
      Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
  }
}

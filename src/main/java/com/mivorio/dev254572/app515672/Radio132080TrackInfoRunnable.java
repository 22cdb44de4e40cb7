/*
 * Posted once a stream's metadata is ready: it closes dialog 3, lets showTrackInfo fill the fields
 * from the item and metadata, and opens dialog 2. It then logs a Valid or Invalid event according
 * to isDifferentFromLastBad for the item's URI.
 */
package com.mivorio.dev254572.app515672;

final class Radio132080TrackInfoRunnable
  implements Runnable
{
  final Radio132080 radio;
  final AudioItem item;
  final TrackMetadata metadata;

  Radio132080TrackInfoRunnable(Radio132080 radio, AudioItem item, TrackMetadata metadata)
  {
    this.radio = radio;
    this.item = item;
    this.metadata = metadata;
  }

  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.showTrackInfo(this.item, this.metadata);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    if (this.radio.isDifferentFromLastBad(this.item.getUri()))
      Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
    else
      Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
  }
}

/*
 * Replaces the loading dialog (id 3) with the track info dialog (id 2), once the received metadata
 * is copied onto the activity. It then logs an analytics event whose label depends on the item's
 * uri.
 */
package com.mivorio.dev254572.app515672;

// Shows the track info dialog for an item with the received track info.
final class TrackInfoDisplayRunnable implements Runnable
{
    final Radio135942 radio;
    final AudioItem item;
    final TrackMetadata trackInfo;

    TrackInfoDisplayRunnable(Radio135942 radio, AudioItem item, TrackMetadata trackInfo)
    {
        this.radio = radio;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    @Override
    public final void run()
    {
        this.radio.removeDialog(3);
        this.radio.applyMetadata(this.item, this.trackInfo);
        // The flag is set before showDialog so the dismiss listeners can reset it.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        // Labels the event "Valid" when differsFromLastHtml reports a difference for this item's
        // uri, otherwise "Invalid".
        if(this.radio.differsFromLastHtml(this.item.getUri()) == true)
        {
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        }
        else
        {
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}

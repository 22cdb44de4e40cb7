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
        // Closes dialog 3 before showing dialog 2 with the received info.
        this.radio.removeDialog(3);
        Radio135942.showMetadata(this.radio, this.item, this.trackInfo);
        Radio135942.applyTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        // The analytics label depends on whether the item's hash is a valid source.
        if(Radio135942.isValidSource(this.radio, this.item.getHash()) == true)
        {
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        }
        else
        {
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}

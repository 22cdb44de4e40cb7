package com.mivorio.dev254572.app515672;

// UI-thread runnable that shows the track info dialog with the metadata of a live stream.
final class TrackInfoShowRunnable implements Runnable
{
    final Radio135872 radio;
    final AudioItem item;
    final TrackMetadata metadata;

    TrackInfoShowRunnable(Radio135872 radio, AudioItem item, TrackMetadata metadata)
    {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run()
    {
        // Dialog 3 (getting track info) is closed before dialog 2 opens.
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.metadata);
        // Set before showDialog, so it is already true when the dialog appears.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        // The analytics label follows isNewHtml for the item's address; the dialog is shown
        // whatever it returns.
        if(this.radio.isNewHtml(this.item.getUri()))
        {
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        }
        else
        {
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}

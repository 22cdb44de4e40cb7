package com.mivorio.dev254572.app515672;

/**
 * Shows the track info dialog for an item once its stream metadata has arrived.
 */
final class Radio135582TrackInfoPoster
    implements Runnable
{
    final Radio135582 radio;
    final AudioItem item;
    final TrackMetadata metadata;

    Radio135582TrackInfoPoster(Radio135582 radio1, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        radio = radio1;
        item = audioitem;
        metadata = trackmetadata;
    }

    public final void run()
    {
        // The progress dialog goes first, so it never stays on screen behind the info dialog.
        radio.removeDialog(3);
        // The fields are filled before showDialog(2), so the dialog is built from this item's
        // metadata.
        radio.setTrackInfo(item, metadata);
        // Set before the dialog is shown, so the flag already holds while it is up.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // Only the analytics label depends on this check; the dialog is shown either way.
        if (radio.isNewInfo(item.getUri()))
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        else
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
    }
}

package com.mivorio.dev254572.app515672;

/**
 * Shows the track info dialog of a stream with the metadata its server gave.
 */
final class Radio135421TrackInfoPoster implements Runnable {
    final Radio135421 activity;
    final AudioItem item;
    final TrackMetadata metadata;

    Radio135421TrackInfoPoster(Radio135421 activity, AudioItem item, TrackMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // The progress dialog goes first, and setTrackInfo fills the fields before dialog 2 is
        // shown and reads them.
        activity.removeDialog(3);
        activity.setTrackInfo(item, metadata);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

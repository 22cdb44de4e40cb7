package com.mivorio.dev254572.app515672;

/**
 * Replaces the "getting track info" dialog with the track info dialog, filled from the item and
 * its stream metadata.
 */
final class Radio131801TrackInfoPoster implements Runnable {
    final Radio131801 activity;
    final AudioItem item;
    final TrackMetadata metadata;

    Radio131801TrackInfoPoster(Radio131801 activity, AudioItem item, TrackMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // The progress dialog is gone before the track info dialog opens.
        activity.removeDialog(3);
        // The fields are filled before showDialog, so the rebuilt dialog shows this item's data.
        activity.showTrackMetadata(item, metadata);
        // Set before showDialog so the dialog's listeners can clear it again.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

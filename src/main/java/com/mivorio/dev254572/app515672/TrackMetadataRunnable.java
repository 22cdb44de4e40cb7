/*
 * Closes Radio131799's progress dialog, lets applyTrackMetadata fill the track info fields from
 * the item and stream metadata, sets showingTrackInfo and opens the track info dialog.
 */
package com.mivorio.dev254572.app515672;

/**
 * Replaces the "getting track info" dialog with the track info of a stream.
 */
final class TrackMetadataRunnable implements Runnable {
    final Radio131799 activity;
    final AudioItem item;
    final TrackMetadata metadata;

    TrackMetadataRunnable(Radio131799 activity, AudioItem item, TrackMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(Radio131799.TRACK_INFO_PROGRESS_DIALOG);
        activity.applyTrackMetadata(item, metadata);
        activity.showingTrackInfo = true;
        activity.showDialog(Radio131799.TRACK_INFO_DIALOG);
    }
}

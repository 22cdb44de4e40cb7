/*
 * Clears Radio131799's pending lookup, swaps the progress dialog for the track info dialog and
 * fills the shared fields from the item and the file's tags.
 */
package com.mivorio.dev254572.app515672;

/**
 * Shows the tags read from a file (artist, album, year) with the item's title and description.
 */
final class TrackInfoResultHandler implements MetadataListener {
    final Radio131799 activity;
    final AudioItem item;

    TrackInfoResultHandler(Radio131799 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(FileMetadata metadata) {
        activity.trackInfoLoadTask = null;
        activity.pendingTrackInfoItem = null;
        activity.removeDialog(Radio131799.TRACK_INFO_PROGRESS_DIALOG);
        activity.trackInfoTitle = item.getTitle();
        // Null tags give empty artist, album and year, so the dialog shows only title and
        // description.
        activity.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
        activity.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
        activity.trackInfoYear = metadata != null ? metadata.getYear() : "";
        // Blanked because the fields are shared, so no earlier stream's value stays.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(Radio131799.TRACK_INFO_DIALOG);
    }
}

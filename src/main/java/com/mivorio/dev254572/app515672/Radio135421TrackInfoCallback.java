/*
 * Handles a file's tags for Radio135421: it ends the pending lookup, removes dialog 3, fills the
 * track info fields from the item and the metadata, and shows dialog 2.
 */
package com.mivorio.dev254572.app515672;

/**
 * Tags of a file: the track info dialog shows them with the item's title and description.
 */
final class Radio135421TrackInfoCallback implements MetadataListener {
    final Radio135421 activity;
    final AudioItem item;

    Radio135421TrackInfoCallback(Radio135421 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(FileMetadata metadata) {
        activity.infoTask = null;
        activity.pendingTrackItem = null;
        activity.removeDialog(3);
        activity.trackInfoTitle = item.getTitle();
        // A null metadata result still shows the dialog, with empty artist, album and year; the
        // title and description always come from the item.
        activity.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
        activity.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
        activity.trackInfoYear = metadata != null ? metadata.getYear() : "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

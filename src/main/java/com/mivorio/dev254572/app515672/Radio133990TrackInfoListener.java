/*
 * When metadata for its AudioItem is ready, clears the activity's trackInfoLoader and
 * trackInfoItem, removes dialog 3, and copies the item's title and description and the metadata's
 * artist, album and year into the activity's track info fields. It then empties the shoutcast
 * text, sets showingTrackInfo and shows dialog 2. A null metadata object yields empty strings for
 * the three tags.
 */
package com.mivorio.dev254572.app515672;

/**
 * Tags of a file: the track info dialog shows them with the item's title and description.
 */
final class Radio133990TrackInfoListener implements MetadataListener {
    final Radio133990 activity;
    final AudioItem item;

    Radio133990TrackInfoListener(Radio133990 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(FileMetadata metadata) {
        activity.trackInfoLoader = null;
        activity.trackInfoItem = null;
        activity.removeDialog(3);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
        activity.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
        activity.trackInfoYear = metadata != null ? metadata.getYear() : "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

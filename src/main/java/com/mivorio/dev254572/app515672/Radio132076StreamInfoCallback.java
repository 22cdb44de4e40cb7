package com.mivorio.dev254572.app515672;

/**
 * Fills the track info fields from the file's tags and shows the track info dialog.
 */
final class Radio132076StreamInfoCallback implements MetadataListener {
    final Radio132076 activity;
    final AudioItem item;

    Radio132076StreamInfoCallback(Radio132076 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(FileMetadata metadata) {
        // Dialog 3 is removed and the pending task and item are cleared first, so this request
        // counts as finished.
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.getTitle();
        // Without tags artist, album and year are blank, not stale values.
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Tags carry no stream title, so this field is always blank. The description comes from
        // the item.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Set before showDialog(2), so closing the dialog has a flag to clear.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}

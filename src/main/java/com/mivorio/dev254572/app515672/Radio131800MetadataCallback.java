/*
 * Fills the Radio131800 activity's track-info fields once file metadata arrives, then shows the
 * info dialog. Artist, album and year come from the metadata, or become empty strings when it is
 * null; title and description always come from the item, and the Shoutcast field is always
 * emptied.
 */
package com.mivorio.dev254572.app515672;

final class Radio131800MetadataCallback implements MetadataListener {
    final Radio131800 activity;
    final AudioItem item;

    Radio131800MetadataCallback(Radio131800 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(FileMetadata metadata) {
        activity.removeDialog(3);
        activity.trackInfoTitle=item.getTitle();
        if (metadata!=null) {
            activity.trackInfoArtist=metadata.getArtist();
            activity.trackInfoAlbum=metadata.getAlbum();
            activity.trackInfoYear=metadata.getYear();
        } else {
            activity.trackInfoArtist="";
            activity.trackInfoAlbum="";
            activity.trackInfoYear="";
        }
        activity.trackInfoShoutcast="";
        activity.trackInfoDescription=item.getDescription();
        // All fields are set before showDialog(2), so the dialog created or prepared during that
        // call reads the new values.
        activity.showingTrackInfo=true;
        activity.pendingTask = null;
        activity.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}

/*
 * Callback for one AudioItem's metadata. It closes dialog 3 and fills the activity's shared
 * track-info fields from the item and the metadata. It then resets the scroll, marks track info as
 * showing, clears the loader and opens dialog 2.
 */
package com.mivorio.dev254572.app515672;

/** Listener for metadata load callbacks. */
final class Radio135416MetadataLoadListener implements MetadataListener {

    final Radio135416 radio;
    final AudioItem item;

    Radio135416MetadataLoadListener(Radio135416 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onMetadataReady(FileMetadata trackMetadata)
 {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        // Null metadata blanks the artist, album and year, so values from a previous track are not
        // shown.
        if (trackMetadata != null) {
            radio.trackInfoArtist = trackMetadata.getArtist();
            radio.trackInfoAlbum  = trackMetadata.getAlbum();
            radio.trackInfoYear   = trackMetadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum  = "";
            radio.trackInfoYear   = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // With the loader cleared, a later cancel of the progress dialog finds nothing to cancel.
        radio.trackInfoLoader = null;
        radio.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}

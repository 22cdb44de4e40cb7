package com.mivorio.dev254572.app515672;

// listener for the loaded track metadata
final class Radio132077TrackInfoLoadedCallback implements MetadataListener {
    final Radio132077 radio;
    final AudioItem item;

    /**
     * The item supplies the title and description whatever the metadata result is.
     */
    Radio132077TrackInfoLoadedCallback(Radio132077 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * A null result is allowed. Artist, album and year then fall back to empty strings, and only
     * the title and description come from the item.
     */
    @Override
    public final void onMetadataReady(final FileMetadata result) {
        // dismiss the "getting" dialog
        radio.removeDialog(3);
        // reset the track info state
        radio.trackInfoTask = null;
        // Both are cleared before the dialog opens, so the request counts as finished at this
        // point.
        radio.gettingTrackInfo = null;
        String title = item.getTitle();
        String artist;
        String album;
        String year;
        if (result != null) {
            artist = result.getArtist();
            album = result.getAlbum();
            year = result.getYear();
        } else {
            artist = "";
            album = "";
            year = "";
        }
        // The shoutcast field is always empty on this path.
        String shoutcast = "";
        // The item's description is what gets stored in trackInfoDescription.
        String artwork = item.getDescription();
        // All six fields are set before showDialog so the dialog reads the new values and
        // not the ones that were just reset.
        radio.trackInfoTitle = title;
        radio.trackInfoArtist = artist;
        radio.trackInfoAlbum = album;
        radio.trackInfoYear = year;
        radio.trackInfoShoutcast = shoutcast;
        radio.trackInfoDescription = artwork;
        // set the flag to say we are showing the info
        radio.showingTrackInfo = true;
        // save the scroll position
        radio.trackInfoScrollY = 0;
        // show the new dialog
        radio.showDialog(2);
        // The label "MediaMetadata" marks this path in analytics, apart from the fallback path.
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}

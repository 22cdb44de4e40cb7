package com.mivorio.dev254572.app515672;

// runnable that shows the track info without metadata
final class TrackInfoFallbackRunnable implements Runnable {
    final Radio132078 radio;
    final AudioItem item;

    TrackInfoFallbackRunnable(Radio132078 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Fallback used when no metadata is available. It shows only the item title and description.
     */
    @Override
    public final void run() {
        // dismiss the "getting" dialog
        radio.removeDialog(3);
        // clear the track info
        radio.trackInfoTask = null;
        radio.pendingTrackItem = null;
        // save the scroll position
        radio.trackInfoScrollY = 0;
        // just show whatever info we have
        String title = item.getTitle();
        String artist = "";
        String album = "";
        String year = "";
        String shoutcast = "";
        String artwork = item.getDescription();
        // The fields must be set before showDialog, whose prepare step reads them.
        radio.trackInfoTitle = title;
        radio.trackInfoArtist = artist;
        radio.trackInfoAlbum = album;
        radio.trackInfoYear = year;
        radio.trackInfoShoutcast = shoutcast;
        radio.trackInfoDescription = artwork;
        // set the flag to say we are showing the info
        radio.showingTrackInfo = true;
        // show the new dialog
        radio.showDialog(2);
        // This analytics label marks the fallback path.
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

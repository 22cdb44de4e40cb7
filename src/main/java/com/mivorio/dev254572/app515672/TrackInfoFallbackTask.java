package com.mivorio.dev254572.app515672;

// runnable that shows the track info without metadata
final class TrackInfoFallbackTask implements Runnable {
    final Radio132077 radio;
    final AudioItem item;

    TrackInfoFallbackTask(Radio132077 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * This path shows only the item's own title and description, with the metadata fields left empty.
     */
    @Override
    public final void run() {
        // dismiss the "getting" dialog
        radio.removeDialog(3);
        // reset the track info state
        radio.trackInfoTask = null;
        radio.gettingTrackInfo = null;
        // save the scroll position
        radio.trackInfoScrollY = 0;
        // just show whatever info we have
        String title = item.getTitle();
        String artist = "";
        String album = "";
        String year = "";
        String shoutcast = "";
        String artwork = item.getDescription();
        // The fields must be filled before showDialog, whose prepare step reads them.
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
        // This label separates the fallback path from the metadata path in analytics.
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

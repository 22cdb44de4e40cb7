/*
 * Metadata callback that fills the track info fields of a Radio135871 for one AudioItem and then
 * shows the track info dialog.
 */
package com.mivorio.dev254572.app515672;

final class Radio135871MetadataLoadListener implements MetadataListener {
    @Override
    public final void onMetadataReady(FileMetadata metadata) {
        // Dialog 3 is removed before dialog 2 is shown, and resetTrackInfo clears old values
        // before new ones are set.
        this.radio.removeDialog(3);
        Radio135871.resetTrackInfo(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // With null metadata, artist, album and year become empty strings, so no value from an
        // earlier track remains.
        if(metadata != null) {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUri();
        // The dialog is prepared before showingTrackInfo is set and showDialog(2) is called, so it
        // opens with the fields just set.
        Radio135871.prepareTrackInfoDialog(this.radio);
        this.radio.showingTrackInfo = true;
        Radio135871.hideTrackInfoProgress(this.radio);
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    Radio135871MetadataLoadListener(Radio135871 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    final Radio135871 radio;
    final AudioItem item;
}

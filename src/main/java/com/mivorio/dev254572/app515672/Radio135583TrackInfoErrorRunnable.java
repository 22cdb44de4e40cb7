/*
 * Handles a track-info error for one AudioItem on Radio135583. It closes dialog 3 and drops the
 * pending item and fetch task. It then fills the track-info fields with only the item's title and
 * its URI as description, sets showingTrackInfo, shows dialog 2, and logs an analytics event.
 */
package com.mivorio.dev254572.app515672;

final class Radio135583TrackInfoErrorRunnable implements Runnable {
    final AudioItem audioItem;
    final Radio135583 radio;

    Radio135583TrackInfoErrorRunnable(Radio135583 radio, AudioItem audioItem) {
        this.radio = radio;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.fetchTask = null;
        this.radio.trackInfoTitle = this.audioItem.getTitle();
        // These fields are blanked so that details from a previous track do not appear in dialog
        // 2.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.audioItem.getUri();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

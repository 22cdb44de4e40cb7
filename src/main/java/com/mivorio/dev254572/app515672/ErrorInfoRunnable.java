/*
 * Hides the track-info progress, removes dialog 3 and resets the fields, then shows dialog 2
 * filled from the item alone. Title and URL come from the item, while artist, album, year and
 * shoutcast are blank. showingTrackInfo is set before showDialog, and an analytics event records
 * the error case.
 */
package com.mivorio.dev254572.app515672;

final class ErrorInfoRunnable implements Runnable {
    public final void run() {
        this.radio.removeDialog(3);
        Radio135871.resetTrackInfo(this.radio);
        Radio135871.hideTrackInfoProgress(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUri();
        Radio135871.prepareTrackInfoDialog(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    ErrorInfoRunnable(Radio135871 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    final Radio135871 radio;
    final AudioItem item;
}

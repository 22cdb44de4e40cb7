/*
 * Shows the track info dialog using only what the item itself provides. It removes dialog 3 and
 * clears the pending item and task. It sets the title from the item, puts the item's uri in the
 * description and blanks the other fields. Then it shows dialog 2 and logs the event.
 */
package com.mivorio.dev254572.app515672;

final class Radio135582TrackInfoFallbackRunnable implements Runnable {
    final AudioItem item;
    final Radio135582 radio;

    Radio135582TrackInfoFallbackRunnable(Radio135582 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getUri();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

/*
 * Shows the track-info dialog after metadata could not be read. It removes progress dialog 3,
 * fills the title and description from the item and blanks artist, album, year and shoutcast. It
 * then shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev254572.app515672;

final class Radio135865TrackInfoErrorRunnable implements Runnable {
    final Radio135865 radio;
    final AudioItem item;

    Radio135865TrackInfoErrorRunnable(Radio135865 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);

        // The task and pending item are cleared first, so a later cancel of the progress dialog
        // finds no task and does nothing.
        radio.pendingTrackItem = null;
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.showingTrackInfo = true;
        radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

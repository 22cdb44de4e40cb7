/*
 * Handles a track info lookup that failed. It removes dialog 3, fills the activity's track info
 * fields from the item's title and description only, shows dialog 2 and logs an error event.
 */
package com.mivorio.dev254572.app515672;

final class Radio135585TrackInfoErrorRunnable implements Runnable {
    final Radio135585 radio;
    final AudioItem item;

    Radio135585TrackInfoErrorRunnable(Radio135585 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);

        // Dropping the pending item and the task leaves the activity with no reference to the
        // failed lookup.
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // Fields the item cannot supply are set to empty strings, so values from an earlier track
        // do not appear in dialog 2.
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

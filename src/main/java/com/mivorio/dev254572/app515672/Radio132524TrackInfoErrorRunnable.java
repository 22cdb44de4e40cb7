package com.mivorio.dev254572.app515672;

/**
 * Fallback when a bundled track cannot be opened: shows the dialog with only the title and
 * description.
 */
final class Radio132524TrackInfoErrorRunnable implements Runnable {
    final Radio132524 radio;
    final AudioItem item;

    Radio132524TrackInfoErrorRunnable(Radio132524 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked so values from the previously shown track
        // do not carry over.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // This is set before showDialog because the cancel and OK listeners clear it when the
        // dialog closes.
        radio.showingTrackInfoFlag = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

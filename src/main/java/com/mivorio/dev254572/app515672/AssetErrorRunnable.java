package com.mivorio.dev254572.app515672;

/**
 * Runnable that shows the track info dialog with only the
 * item's title and URL, used when reading the track's
 * metadata failed.
 */
final class AssetErrorRunnable implements Runnable {
    
    final Radio135416 radio;
    final AudioItem item;
    
    // Store references for async callback
    AssetErrorRunnable(Radio135416 host, AudioItem track) {
        this.radio = host;
        this.item = track;
    }
    
    // Show dialog with basic info
    @Override
    public final void run() {
        // This shows the dialog with only the title and URL; the other fields are blanked after
        // clearing so that no values from an earlier track remain.
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

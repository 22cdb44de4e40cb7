package com.mivorio.dev254572.app515672;

/**
 * Runnable that displays the track information dialog for a
 * loaded item. Also logs to analytics whether the item's
 * 7.html page was valid.
 */
final class Radio135416ShowTrackInfoRunnable implements Runnable {
    
    final Radio135416 radio;
    final AudioItem item;
    final TrackMetadata info;
    
    // Store references for async callback
    Radio135416ShowTrackInfoRunnable(Radio135416 host, AudioItem track, TrackMetadata trackInfo) {
        this.radio = host;
        this.item = track;
        this.info = trackInfo;
    }
    
    // Show the dialog
    @Override
    public final void run() {
        // The progress dialog is removed before the track info dialog is shown, so the two never
        // appear together.
        radio.removeDialog(3);
        // The track data is stored before showDialog(2), so the dialog is filled from this item.
        radio.setTrackInfo(item, info);
        // The scroll offset is reset so that a new track's info opens at the top and not at an
        // earlier offset.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // The analytics label only records whether the page check for this key passed; the dialog
        // is shown either way.
        if (radio.differsFromLastHtml(item.getUri())
) {
            Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}

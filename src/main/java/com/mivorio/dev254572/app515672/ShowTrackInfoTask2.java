package com.mivorio.dev254572.app515672;

// runnable that shows the track info from the loaded metadata
final class ShowTrackInfoTask2 implements Runnable {
    final Radio132078 radio;
    final AudioItem item;
    final TrackMetadata result;

    ShowTrackInfoTask2(Radio132078 radio, AudioItem item, TrackMetadata result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown so the two dialogs never overlap.
     */
    @Override
    public final void run() {
        // dismiss the "getting" dialog
        radio.removeDialog(3);
        // update the variables
        Radio132078.applyTrackInfo(radio, item, result);
        // set the flag to say we are showing the info box
        radio.showingTrackInfo = true;
        // show the new dialog
        radio.showDialog(2);
        String version;
        // The analytics label records whether this key differs from the last one that failed.
        if (radio.differsFromLastHtml(item.getUri())) {
            version = "Valid 7.html";
        } else {
            version = "Invalid 7.html";
        }
        Analytics.trackEvent("Radio", "Show Track Info", version);
    }
}

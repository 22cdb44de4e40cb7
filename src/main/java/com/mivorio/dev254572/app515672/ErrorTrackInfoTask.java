package com.mivorio.dev254572.app515672;

/**
 * On an error the dialog still opens, showing only the item's title and artwork.
 */
final class ErrorTrackInfoTask implements Runnable {
    final Radio131800 activity;
    final AudioItem item;

    ErrorTrackInfoTask(Radio131800 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Old fields are cleared before the new title and artwork are set.
        activity.clearTrackInfoFields();
        activity.stopTrackInfoTask();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoArtwork = item.getArtwork();
        activity.prepareTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

/*
 * Runnable that shows track info built from the item alone: it removes dialog 3, takes title and
 * description from the item, blanks the other fields, raises showingTrackInfo, shows dialog 2 and
 * logs an analytics event.
 */
package com.mivorio.dev254572.app515672;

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
        // The pending task is dropped before the new title and description are set.
        activity.pendingTask = null;
        activity.trackInfoTitle = item.getTitle();
        // Empty strings, not null, overwrite whatever an earlier track left in these fields.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

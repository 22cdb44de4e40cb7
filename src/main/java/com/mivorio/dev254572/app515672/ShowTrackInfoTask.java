/*
 * Runnable that swaps dialog 3 for dialog 2 after storing the item and its metadata through
 * setTrackInfo, and marks showingTrackInfo.
 */
package com.mivorio.dev254572.app515672;

final class ShowTrackInfoTask implements Runnable {
    final Radio131800 activity;
    final AudioItem item;
    final TrackMetadata trackInfo;
    ShowTrackInfoTask(Radio131800 activity, AudioItem item, TrackMetadata trackInfo)
    {
        this.activity=activity;
        this.item=item;
        this.trackInfo=trackInfo;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, trackInfo);
        activity.showingTrackInfo=true;
        activity.showDialog(2);
        // The analytics label is Valid 7.html when isDifferentFrom returns true for the item's
        // URI, otherwise Invalid 7.html.
        if (activity.isDifferentFrom(item.getUri()))
            Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
        else
            Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
    }
}

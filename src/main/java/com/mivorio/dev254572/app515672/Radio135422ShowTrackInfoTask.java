/*
 * Runnable that removes dialog 3, has the activity apply the item and its fetched metadata, resets
 * the scroll, marks track info showing and opens dialog 2. The analytics label depends on the
 * activity's isDifferentFromLast check for the item's URI.
 */
package com.mivorio.dev254572.app515672;

final class Radio135422ShowTrackInfoTask
    implements Runnable
{

    final Radio135422 radio;
    final AudioItem item;
    final TrackMetadata info;

    Radio135422ShowTrackInfoTask(Radio135422 radio1, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        radio = radio1;
        item = audioitem;
        info = trackmetadata;
    }

    public void run()
    {
    	radio.removeDialog(3);
        radio.applyTrackInfo(item, info);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        if (radio.isDifferentFromLast(item.getUri()))
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        else
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
    }
}

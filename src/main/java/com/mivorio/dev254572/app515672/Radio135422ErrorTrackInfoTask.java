/*
 * Runnable that shows track info built only from the item's title and description. It removes
 * dialog 3, clears the pending item and task, and blanks artist, album, year and shoutcast. It
 * then resets the scroll, marks track info showing, opens dialog 2 and logs the error-labelled
 * analytics event.
 */
package com.mivorio.dev254572.app515672;

final class Radio135422ErrorTrackInfoTask
    implements Runnable
{

    final Radio135422 radio;
    final AudioItem item;

    Radio135422ErrorTrackInfoTask(Radio135422 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.pendingTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

/*
 * Receives file metadata for an item and shows it as track info. It removes dialog 3 and clears
 * the pending item and task. Title and description come from the item, and artist, album and year
 * from the metadata. It then resets the scroll, marks track info showing, opens dialog 2 and logs
 * an analytics event.
 */
package com.mivorio.dev254572.app515672;

final class Radio135422MetadataCallback
    implements MetadataListener
{

    final Radio135422 radio;
    final AudioItem item;

    Radio135422MetadataCallback(Radio135422 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    public final void onMetadataReady(FileMetadata fileMetadata)
    {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result gives empty strings for artist, album and year, so values from an earlier
        // track are never left in place.
        if (fileMetadata != null)
        {
            radio.trackInfoArtist = fileMetadata.getArtist();
            radio.trackInfoAlbum = fileMetadata.getAlbum();
            radio.trackInfoYear = fileMetadata.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTask = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}

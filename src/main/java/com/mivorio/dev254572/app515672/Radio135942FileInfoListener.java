/*
 * Fills the track info fields of the Radio135942 screen from a file's tags and shows dialog 2 in
 * place of dialog 3.
 */
package com.mivorio.dev254572.app515672;

// Receives the tags of a file and shows the track info dialog.
final class Radio135942FileInfoListener implements MetadataListener
{
    final Radio135942 radio;
    final AudioItem item;

    Radio135942FileInfoListener(Radio135942 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(FileMetadata info)
    {
        this.radio.removeDialog(3);
        // Clearing infoTask here, and pendingItem below, marks the fetch as finished before the
        // dialog opens.
        this.radio.infoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // Null tags still open the dialog, with artist, album and year blank. The title and
        // description always come from the item, and file tags never fill the Shoutcast field.
        if(info != null)
        {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        }
        else
        {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.showingTrackInfo = true;
        this.radio.pendingItem = null;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}

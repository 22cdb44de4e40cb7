package com.mivorio.dev254572.app515672;

// Listener that receives the metadata of a track and shows the track info dialog.
// Runs UI updates on the Radio activity.
final class TrackInfoLoadedCallback implements MetadataListener
{
    final Radio135872 radio;
    final AudioItem item;

    TrackInfoLoadedCallback(Radio135872 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(FileMetadata info)
    {
        // Close loading dialog
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;

        this.radio.trackInfoTitle = this.item.getTitle();
        // Null metadata clears the fields, so values from an earlier track are not shown.
        if(info != null)
        {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        }
        else
        {
            // Nothing provided: clear the fields.
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();

        // Apply final UI state and show dialog
        // The flag is set before showDialog; the dismiss listeners reset it.
        this.radio.showingTrackInfo = true;
        this.radio.pendingTrackItem = null;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}

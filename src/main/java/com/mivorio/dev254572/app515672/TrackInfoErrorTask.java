package com.mivorio.dev254572.app515672;

// UI-thread runnable that shows the track info without metadata after opening the asset failed.
// Must be executed on the UI thread (uses Radio/UI helpers).
final class TrackInfoErrorTask implements Runnable
{
    final Radio135872 radio;
    final AudioItem item;

    TrackInfoErrorTask(Radio135872 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Same steps as a successful load, but without metadata, so the dialog still opens after a
        // failure.
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

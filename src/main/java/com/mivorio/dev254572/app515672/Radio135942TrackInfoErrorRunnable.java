/*
 * Shows dialog 2 for an item whose tags could not be read. The title and description come from the
 * item, every tag field is blanked, and the analytics event records the error source.
 */
package com.mivorio.dev254572.app515672;

// UI-thread runnable that shows the track info without tags after opening the asset failed.
final class Radio135942TrackInfoErrorRunnable implements Runnable
{
    final Radio135942 radio;
    final AudioItem item;

    Radio135942TrackInfoErrorRunnable(Radio135942 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before dialog 2 is shown.
        this.radio.removeDialog(3);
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

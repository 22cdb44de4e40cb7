package com.mivorio.dev254572.app515672;

/**
 * A bundled file that cannot be opened: the track info dialog shows the item's own title and description.
 */
final class RadioTrackInfoErrorRunnable implements Runnable {
    final Radio133990 activity;
    final AudioItem item;

    RadioTrackInfoErrorRunnable(Radio133990 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Closes the progress dialog before the info dialog is shown.
        activity.removeDialog(3);
        activity.trackInfoTitle = item.getTitle();
        // Metadata fields are cleared, so values left from an earlier track do not appear.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Set before showDialog, as on the other track info paths.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

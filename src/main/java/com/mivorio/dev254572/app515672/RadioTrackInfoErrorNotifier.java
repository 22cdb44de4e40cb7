package com.mivorio.dev254572.app515672;

/**
 * A bundled track that cannot be opened still gets its track info dialog, with the item's title
 * and description only.
 */
final class RadioTrackInfoErrorNotifier implements Runnable {
    final Radio131802 activity;
    final AudioItem item;

    RadioTrackInfoErrorNotifier(Radio131802 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // The progress dialog goes first, so only the info dialog is left on screen.
        activity.removeDialog(3);
        activity.trackInfoTitle = item.getTitle();
        // Fields only stream metadata could fill are blanked, so no value from an earlier track
        // shows in the dialog.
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

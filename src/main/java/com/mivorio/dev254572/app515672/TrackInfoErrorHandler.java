package com.mivorio.dev254572.app515672;

/**
 * A bundled file that could not be opened: the track info shows the item's title and description
 * only.
 */
final class TrackInfoErrorHandler implements Runnable {
    final Radio131799 activity;
    final AudioItem item;

    TrackInfoErrorHandler(Radio131799 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Radio131799.TRACK_INFO_PROGRESS_DIALOG);
        activity.trackInfoTitle = item.getTitle();
        // Every field is reset, so artist, album, year and stream status from an earlier track
        // never show beside this item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Set before showDialog; TrackInfoOkListener clears it again when OK is pressed.
        activity.showingTrackInfo = true;
        activity.showDialog(Radio131799.TRACK_INFO_DIALOG);
    }
}

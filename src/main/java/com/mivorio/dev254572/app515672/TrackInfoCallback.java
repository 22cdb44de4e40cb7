package com.mivorio.dev254572.app515672;

/**
 * Receives a stream's status for the track info dialog. A page without a readable status line
 * (-1, -3) is remembered, so the next lookup of that stream shows the item alone.
 */
final class TrackInfoCallback implements PlaybackListener {
    final Radio131799 activity;
    final AudioItem item;

    TrackInfoCallback(Radio131799 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onResult(TrackMetadata metadata) {
        activity.showTrackMetadata(item, metadata);
    }

    @Override
    public void onError(String url, int errorCode) {
        // Any other error code leaves lastBadHtml unchanged, and only the latest failing address
        // is kept.
        if (errorCode == MetadataFetchTask.ERROR_NO_STATUS_LINE || errorCode == MetadataFetchTask.ERROR_BAD_FIGURE) {
            activity.lastBadHtml = url;
        }
    }
}

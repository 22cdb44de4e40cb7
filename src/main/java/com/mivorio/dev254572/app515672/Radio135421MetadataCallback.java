package com.mivorio.dev254572.app515672;

/**
 * Result of a stream's status page: shows it, or remembers a stream whose page is bad.
 */
final class Radio135421MetadataCallback implements PlaybackListener {
    final Radio135421 activity;
    final AudioItem item;

    Radio135421MetadataCallback(Radio135421 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onResult(TrackMetadata metadata) {
        activity.showTrackInfo(item, metadata);
    }

    @Override
    public void onError(String url, int errorCode) {
        // Only these two parse errors record the URL; any other error code is ignored and no
        // dialog is shown.
        if (errorCode == MetadataFetchTask.ERROR_NO_STATUS_LINE || errorCode == MetadataFetchTask.ERROR_BAD_FIGURE) {
            activity.lastBadHtml = url;
        }
    }
}

/*
 * Passes the outcome of a metadata lookup for one audio item to a Radio131800 screen: a result
 * goes to postMetadata together with that item.
 */
package com.mivorio.dev254572.app515672;

final class Radio131800TrackInfoCallback implements PlaybackListener {
    final Radio131800 activity;
    final AudioItem item;

    Radio131800TrackInfoCallback(Radio131800 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackMetadata trackInfo) {
        activity.postMetadata(item, trackInfo);
    }

    @Override
    public final void onError(String url, int error) {
        // Only these two MetadataFetchTask codes record the failing URL in lastBadHtml; every
        // other error code is ignored.
        switch (error) {
            case MetadataFetchTask.ERROR_BAD_FIGURE:
            case MetadataFetchTask.ERROR_NO_STATUS_LINE:
                activity.lastBadHtml = url;
                break;
        }
    }
}

package com.mivorio.dev254572.app515672;

/**
 * Hands the stream's metadata to the activity; a status page that is not valid HTML (-1, -3) is
 * remembered, so it is not fetched again.
 */
final class Radio132076MetadataCallback implements PlaybackListener {
    final Radio132076 activity;
    final AudioItem item;

    Radio132076MetadataCallback(Radio132076 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackMetadata metadata) {
        // Passes the item captured at construction, not whatever is current when the result
        // arrives.
        activity.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Other error codes are ignored and leave lastHtml unchanged.
        switch (errorCode) {
            case MetadataFetchTask.ERROR_BAD_FIGURE:
            case MetadataFetchTask.ERROR_NO_STATUS_LINE:
                // Only the latest failing url is kept; a later failure overwrites it.
                activity.lastHtml = url;
                break;
        }
    }
}

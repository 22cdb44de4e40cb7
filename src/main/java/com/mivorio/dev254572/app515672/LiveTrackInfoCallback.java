/*
 * Passes one item's stream metadata to Radio135584.showTrackInfo. Only ERROR_BAD_FIGURE and
 * ERROR_NO_STATUS_LINE are recorded, by storing the text as lastFailedUrl; every other error is
 * ignored.
 */
package com.mivorio.dev254572.app515672;

final class LiveTrackInfoCallback implements PlaybackListener {
    final Radio135584 radio;
    final AudioItem item;

    LiveTrackInfoCallback(Radio135584 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResult(TrackMetadata source) {
        radio.showTrackInfo(item, source);
    }

    @Override
    public final void onError(String text, int what) {
        switch (what) {
            case MetadataFetchTask.ERROR_BAD_FIGURE:
            case MetadataFetchTask.ERROR_NO_STATUS_LINE: {
                radio.lastFailedUrl = text;
                break;
            }
        }
    }
}

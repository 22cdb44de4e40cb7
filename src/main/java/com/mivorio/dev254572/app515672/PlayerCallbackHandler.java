/*
 * Links a metadata fetch for one audio item back to the radio, passing a result with that item to
 * postTrackInfo while errors are only recorded.
 */
package com.mivorio.dev254572.app515672;

final class PlayerCallbackHandler implements PlaybackListener {
    final AudioItem audioItem;
    final Radio135583 radio;

    PlayerCallbackHandler(Radio135583 radio, AudioItem audioItem) {
        this.radio = radio;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(TrackMetadata trackInfo) {
        this.radio.postTrackInfo(this.audioItem, trackInfo);
    }

    @Override
    public final void onError(String url, int error) {
        // Only the bad-figure and no-status-line errors store the URL in lastBadHtml; every other
        // error code is ignored.
        switch (error) {
            case MetadataFetchTask.ERROR_BAD_FIGURE:
            case MetadataFetchTask.ERROR_NO_STATUS_LINE:
                this.radio.lastBadHtml = url;
                return;
            default:
                return;
        }
    }
}

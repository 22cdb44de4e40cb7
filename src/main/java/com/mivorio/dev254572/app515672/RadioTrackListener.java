/*
 * Receives the outcome of a track metadata fetch for one item. A result goes to handleLoadedInfo
 * with that item. An error records the track id in lastBadHtml only for ERROR_BAD_FIGURE or
 * ERROR_NO_STATUS_LINE, and other error types are ignored.
 */
package com.mivorio.dev254572.app515672;

final class RadioTrackListener implements PlaybackListener {
    @Override
    public final void onResult(TrackMetadata metadata) {
        Radio135871.handleLoadedInfo(this.radio, this.item, metadata);
    }

    RadioTrackListener(Radio135871 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onError(String trackId, int errorType) {
        switch(errorType) {
            case MetadataFetchTask.ERROR_BAD_FIGURE:
            case MetadataFetchTask.ERROR_NO_STATUS_LINE:
                this.radio.lastBadHtml = trackId;
            break;
            default:
                break;
        }
    }

    final Radio135871 radio;
    final AudioItem item;
}

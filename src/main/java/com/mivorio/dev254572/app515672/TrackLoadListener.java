/*
 * Relays a track metadata fetch to Radio135864. A result goes to updateTrackInfo together with the
 * item. An error coded ERROR_BAD_FIGURE or ERROR_NO_STATUS_LINE stores its text in lastBadHtml,
 * and other codes are ignored.
 */
package com.mivorio.dev254572.app515672;

final class TrackLoadListener implements PlaybackListener {
    final Radio135864 radio;
    final AudioItem item;

    TrackLoadListener(Radio135864 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResult(TrackMetadata source) {
        radio.updateTrackInfo(item, source);
    }

    @Override
    public final void onError(String text, int what) {
        switch (what) {
            case MetadataFetchTask.ERROR_BAD_FIGURE:
            case MetadataFetchTask.ERROR_NO_STATUS_LINE: {
                radio.lastBadHtml = text;
                break;
            }
        }
    }
}

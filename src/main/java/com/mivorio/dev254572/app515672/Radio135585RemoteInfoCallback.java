/*
 * Receives the outcome of a remote track info request for one item. A result is passed with the
 * item to fetchTrackInfo. For the two listed error codes the error text is kept in lastBadHtml,
 * and other codes are ignored.
 */
package com.mivorio.dev254572.app515672;

final class Radio135585RemoteInfoCallback implements PlaybackListener {
    final Radio135585 radio;
    final AudioItem item;

    Radio135585RemoteInfoCallback(Radio135585 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResult(TrackMetadata source) {
        radio.fetchTrackInfo(item, source);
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

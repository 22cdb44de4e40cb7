package com.mivorio.dev254572.app515672;

/**
 * Receives the stream metadata of one live item and hands it to the screen.
 */
final class LiveTrackInfoProgress implements PlaybackListener {
    final Radio133944 radio;
    final AudioItem item;

    LiveTrackInfoProgress(Radio133944 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResult(TrackMetadata metadata) {
        // Always posts for the item given at construction, whichever item the screen now shows.
        radio.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only a page without a usable status line is remembered, so it is not fetched again.
        switch (errorCode) {
            case MetadataFetchTask.ERROR_BAD_FIGURE:
            case MetadataFetchTask.ERROR_NO_STATUS_LINE:
                // Only the last bad URL is kept; each later one replaces it.
                radio.lastBadHtml = url;
                break;
        }
    }
}

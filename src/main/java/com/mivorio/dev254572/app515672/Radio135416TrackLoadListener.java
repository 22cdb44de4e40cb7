/*
 * Track lookup callback for one AudioItem. A result is passed with the item to the activity's
 * fetchTrackInfo. The two listed MetadataFetchTask error types record the failing urlOrPath in
 * lastBad7Html.
 */
package com.mivorio.dev254572.app515672;

/** Listener for track load callbacks. */
final class Radio135416TrackLoadListener implements PlaybackListener {

    final Radio135416 radio;
    final AudioItem item;

    Radio135416TrackLoadListener(Radio135416 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResult(final TrackMetadata trackInfo) {
        radio.fetchTrackInfo(item, trackInfo);

    }
    
    @Override
    public final void onError(String urlOrPath, int errorType) {
        // Any other error type falls through the switch and leaves lastBad7Html unchanged.
        switch (errorType) {
            case MetadataFetchTask.ERROR_BAD_FIGURE: 
            case MetadataFetchTask.ERROR_NO_STATUS_LINE:
            {
                // Remember the source whose 7.html failed
                radio.lastBad7Html = urlOrPath;
                break;
            }
        }
    }
}

/*
 * Passes the result of a metadata fetch for one item back to the radio screen, which shows it as
 * track info; two parse error codes keep the offending line.
 */
package com.mivorio.dev254572.app515672;

// listener for the track metadata result
final class PlaybackEventCallback implements PlaybackListener {
    final Radio132078 radio;
    final AudioItem item;

    PlaybackEventCallback(Radio132078 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onResult(TrackMetadata metadata) {
        Radio132078.showTrackInfoFor(radio, item, metadata);
    }

    @Override
    public void onError(String line, int response) {

        // Other error codes are ignored, so the last saved bad line stays.
        switch (response) {
            case MetadataFetchTask.ERROR_BAD_FIGURE:
            case MetadataFetchTask.ERROR_NO_STATUS_LINE:
                // save the last bad line
                radio.lastBadHtml = line;
                break;
        }
    }
}

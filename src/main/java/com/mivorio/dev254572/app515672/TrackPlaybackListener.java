/*
 * Passes a metadata result for its item on to postTrackInfo; on error it only records the URL in
 * lastPageHtml, and only for two codes.
 */
package com.mivorio.dev254572.app515672;

final class TrackPlaybackListener implements PlaybackListener {
	final Radio135417 radio;
	final AudioItem item;

	TrackPlaybackListener(Radio135417 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onResult(TrackMetadata icyTrackMetadata) {
		radio.postTrackInfo(item, icyTrackMetadata);
	}

	@Override
	public final void onError(String url, int errorType) {
		// Remember the URL only for these error codes.
		switch (errorType) {
		case MetadataFetchTask.ERROR_BAD_FIGURE:
		case MetadataFetchTask.ERROR_NO_STATUS_LINE:
			radio.lastPageHtml = url;
			break;
		// Any other code leaves lastPageHtml unchanged, keeping a URL from an earlier matching
		// error.
		default:
			break;
		}
	}
}

/*
 * Receives the outcome of loading an item's track metadata. A result is passed with the item to
 * Radio132520.postTrackInfo, and an error may store the failing url in the host's lastHtml field.
 */
package com.mivorio.dev254572.app515672;

final class Radio132520TrackLoadListener implements PlaybackListener {
	final Radio132520 radio;
	final AudioItem item;

	Radio132520TrackLoadListener(Radio132520 host, AudioItem audioItem) {
		radio = host;
		item = audioItem;
	}
	
	@Override
	public void onResult(TrackMetadata metadata) {
		Radio132520.postTrackInfo(radio, item, metadata);
	}
	
	@Override
	public void onError(String url, int what) {
		// Only codes -3 and -1 record the failing url; every other code is ignored.
		switch (what) {
		case MetadataFetchTask.ERROR_BAD_FIGURE:
		case MetadataFetchTask.ERROR_NO_STATUS_LINE:
			radio.lastHtml = url;
			break;
		default:
			break;
		}
		
	}
	
}

/*
 * Passes fetched track metadata for one item to the activity's info display. On the two listed
 * fetch errors it records the failing URL in lastUrl, and it ignores other error codes.
 */
package com.mivorio.dev254572.app515672;

final class Radio133991PlayerListener implements PlaybackListener {
	final Radio133991 radio;
	final AudioItem item;

	Radio133991PlayerListener(Radio133991 activity, AudioItem item) {
		this.radio = activity;
		this.item = item;
	}

	@Override
	public void onResult(TrackMetadata mediaInfo) {
		radio.showItemInfo(item, mediaInfo);
	}

	@Override
	public void onError(String URL, int code) {
		switch (code) {
			case MetadataFetchTask.ERROR_BAD_FIGURE:
			case MetadataFetchTask.ERROR_NO_STATUS_LINE:
				radio.lastUrl = URL;
				break;
		}
	}
}

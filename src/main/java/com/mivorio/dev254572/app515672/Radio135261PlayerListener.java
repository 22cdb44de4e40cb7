/*
 * Forwards fetched track metadata to showItemInfo; on error it records the URL only for the two
 * listed error codes and ignores every other code.
 */
package com.mivorio.dev254572.app515672;

final class Radio135261PlayerListener implements PlaybackListener {
	final Radio135261 radio;
	final AudioItem item;

	Radio135261PlayerListener(Radio135261 activity, AudioItem item) {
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

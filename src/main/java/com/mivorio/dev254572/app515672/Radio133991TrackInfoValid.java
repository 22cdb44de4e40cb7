/*
 * Given an item and its fetched metadata, closes the progress dialog, then fills and shows the
 * track-info dialog from the top. Finally it logs an analytics event whose label depends on
 * whether isNewUrl accepts the item's URI.
 */
package com.mivorio.dev254572.app515672;

final class Radio133991TrackInfoValid implements Runnable {
	final Radio133991 radio;
	final AudioItem item;
	final TrackMetadata info;

	Radio133991TrackInfoValid(Radio133991 activity, AudioItem item, TrackMetadata info) {
		this.radio = activity;
		this.item = item;
		this.info = info;
	}

	public void run() {
		// Dialog 3: progress, dialog 2: track info.
		radio.removeDialog(3);

		radio.fillTrackInfo(item, info);
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.showDialog(2);

		if (radio.isNewUrl(item.getUri())) {
			Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
		} else {
			Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
		}
	}
}

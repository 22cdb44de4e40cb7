/*
 * Shows track info for an item with its fetched metadata: fillTrackInfo copies both into the
 * Radio135418 fields, then dialog 3 gives way to dialog 2, scrolled to the top.
 */
package com.mivorio.dev254572.app515672;

final class Radio135418TrackInfoReadyTask implements Runnable {
	final Radio135418 radio;
	final AudioItem item;
	final TrackMetadata metadata;

	Radio135418TrackInfoReadyTask(Radio135418 radio, AudioItem item, TrackMetadata metadata) {
		this.radio = radio;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.fillTrackInfo(item, metadata);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);

		// Analytics.
		if (radio.isNewPage(item.getUri())) {
			// Which of the two analytics labels is logged depends only on whether isNewPage
			// reports the item's URI as new.
			Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
		} else {
			Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
		}
	}
}

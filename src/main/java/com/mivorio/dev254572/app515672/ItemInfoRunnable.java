package com.mivorio.dev254572.app515672;

/**
 * Shows the track info dialog of a live stream once its metadata is in.
 */
final class ItemInfoRunnable implements Runnable {
	final Radio135870 radio;
	final AudioItem item;
	final TrackMetadata metadata;

	ItemInfoRunnable(Radio135870 radio, AudioItem item, TrackMetadata metadata) {
		this.radio = radio;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run() {
		// Dialog 3 (getting track info) is closed before dialog 2 opens.
		radio.removeDialog(3);
		Radio135870.storeTrackInfo(radio, item, metadata);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		// Only the analytics label depends on the page check; the dialog opens either way.
		if (Radio135870.isNewHtml(radio, item.getUri())) {
			Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
		} else {
			Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
		}
	}
}

package com.mivorio.dev254572.app515672;

/**
 * Shows stream metadata in the info dialog; the analytics label records whether new metadata was
 * found for the item's url.
 */
final class TrackInfoDisplayTask implements Runnable {
	final Radio132521 radio;
	
	final AudioItem item;
	final TrackMetadata trackInfo;

	TrackInfoDisplayTask(Radio132521 host, AudioItem audioItem, TrackMetadata metadata) {
		radio = host;
		item = audioItem;
		trackInfo = metadata;
	}

	@Override
	public void run() {
 		radio.removeDialog(3);
		// The fields are filled before the dialog is shown, so the
		// dialog opens with current data.
		radio.setTrackInfo(item, trackInfo);
		
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		if (radio.isNewMetadata(item.getUri())) {
			Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
		} else {
			Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
		}
	}
}

package com.mivorio.dev254572.app515672;

/**
 * Fallback when track details cannot be read: it still shows the track info dialog, with only the
 * title and description filled in.
 */
final class Radio132520ErrorTrackInfoTask implements Runnable {
	final Radio132520 radio;
	final AudioItem item;

	Radio132520ErrorTrackInfoTask(Radio132520 host, AudioItem audioItem) {
		radio = host;
		item = audioItem;
	}

	@Override
	public void run() {
 		// Dialog 3 goes first, so the progress dialog is not left under the info dialog.
 		radio.removeDialog(3);
		Radio132520.clearLoadTask(radio);
		
		// At the very least, we can show title and description
		Radio132520.clearPendingItem(radio);
		// Every tag field is blanked so no value from an earlier item shows in the dialog.
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		
		Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

}

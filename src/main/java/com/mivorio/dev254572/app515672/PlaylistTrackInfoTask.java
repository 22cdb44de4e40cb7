package com.mivorio.dev254572.app515672;

/**
 * Fallback when track details cannot be read: it still shows the dialog, with only the title and
 * description filled in.
 */
final class PlaylistTrackInfoTask implements Runnable {
	final Radio132521 radio;
	
	final AudioItem item;

	PlaylistTrackInfoTask(Radio132521 host, AudioItem audioItem) {
		radio = host;
		item = audioItem;
	}

	@Override
	public void run() {
 		radio.removeDialog(3);
		radio.infoTask = null;
		
		// At the very least, we can show title and description
		radio.pendingItem = null;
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

package com.mivorio.dev254572.app515672;

final class PlaylistMetadataListener implements MetadataListener {
	final Radio132521 radio;
	final AudioItem item;

	PlaylistMetadataListener(Radio132521 host, AudioItem audioItem) {
		radio = host;
		item = audioItem;
	}
	
	@Override
	public void onMetadataReady(FileMetadata metadata) {
     	// The progress dialog is removed and the task cleared before the info dialog is shown, so
     	// the two never appear together.
     	radio.removeDialog(3);
     	radio.infoTask = null;
		 		
 		radio.trackInfoTitle = item.getTitle();
 		// A null result still shows the dialog, with the title and description and empty artist, album
 		// and year.
 		if (metadata != null) {
 			radio.trackInfoArtist = metadata.getArtist();
 			radio.trackInfoAlbum = metadata.getAlbum();
 			radio.trackInfoYear = metadata.getYear();
 		}
 		else {
 			radio.trackInfoArtist = "";
 			radio.trackInfoAlbum = "";
 			radio.trackInfoYear = "";
 		}
 		
 		radio.trackInfoShoutcast = "";
 		radio.trackInfoDescription = item.getDescription();
 		
 		
 		radio.showingTrackInfo = true;
 		
		// The pending item is cleared before the dialog is shown, as the stream path does.
		radio.pendingItem = null;
		radio.showDialog(2);
		
		Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
	}

}

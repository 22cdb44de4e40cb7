package com.mivorio.dev254572.app515672;

/**
 * Fills Radio132520's track-info fields from a file's tags and opens the info dialog (2) in place
 * of the progress dialog (3).
 */
final class Radio132520MetadataLoadListener implements MetadataListener {
	final Radio132520 radio;
	final AudioItem item;

	Radio132520MetadataLoadListener(Radio132520 host, AudioItem audioItem) {
		radio = host;
		item = audioItem;
	}
	
	/**
	 * The progress dialog is removed and the load task cleared before the track info dialog is
	 * shown, so the two dialogs never appear together.
	 */
	@Override
	public void onMetadataReady(FileMetadata metadata) {
     	radio.removeDialog(3);
     	Radio132520.clearLoadTask(radio);
		 		
 		radio.trackInfoTitle = item.getTitle();
 		// A null result still shows the dialog, with the item's title and description and empty
 		// artist, album and year.
 		if (metadata != null) {
 			radio.trackInfoArtist = metadata.getArtist();
 			radio.trackInfoAlbum = metadata.getAlbum();
 			radio.trackInfoYear = metadata.getYear();
 		} else {
 			radio.trackInfoArtist = "";
 			radio.trackInfoAlbum = "";
 			radio.trackInfoYear = "";
 		}
 		
 		// Tags read from a file carry no stream text, so the Shoutcast field is blank.
 		radio.trackInfoShoutcast = "";
 		radio.trackInfoDescription = item.getDescription();
 		
 		
 		radio.showingTrackInfo = true;
 		
 		// The pending item is cleared before the dialog is shown, as the stream path does.
 		Radio132520.clearPendingItem(radio);
		radio.showDialog(2);
		
		Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
	}

}

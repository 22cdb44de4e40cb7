package com.mivorio.dev254572.app515672;

final class MetadataLoadListener3 implements MetadataListener {
	final Radio132520 radio;
	final AudioItem item;

	MetadataLoadListener3(Radio132520 host, AudioItem audioItem) {
		radio = host;
		item = audioItem;
	}
	
	/**
	 * The progress dialog is removed and the load task cleared before the track info dialog is
	 * shown, so the two dialogs never appear together.
	 */
	@Override
	public void onMetadataReady(TrackMetadata metadata) {
     	radio.removeDialog(3);
     	Radio132520.clearLoadTask(radio);
		 		
 		radio.trackInfoTitle = item.getTitle();
 		// A null result still shows the dialog, with the item's title and artwork and empty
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
 		
 		radio.trackInfoShoutcast = "";
 		radio.trackInfoArtwork = item.getArtwork();
 		
 		Radio132520.updateTrackInfoViews(radio);
 		
 		radio.showingTrackInfo = true;
 		
 		// Runs after the views are updated, so clearing the fields does not blank what the dialog
 		// is about to show.
 		Radio132520.clearTrackInfoFields(radio);
		radio.showDialog(2);
		
		Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
	}

}

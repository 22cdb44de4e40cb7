/*
 * Receives file metadata for one item and fills the Radio135417 track-info fields, taking title
 * and description from the item and artist, album and year from the metadata, then removes dialog
 * 3 and shows dialog 2.
 */
package com.mivorio.dev254572.app515672;

final class TrackInfoMetadataListener implements MetadataListener {

	final Radio135417 radio;
	final AudioItem item;

	TrackInfoMetadataListener(Radio135417 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataReady(FileMetadata metadata) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();

		// A null metadata is not treated as a failure: the three fields become empty strings and
		// the dialog still opens with title and description.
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
		radio.trackInfoDescription = item.getDescription();

		// Update our views and show the modal.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);

		// Analytics.
		Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}

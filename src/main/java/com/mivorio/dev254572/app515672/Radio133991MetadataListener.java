/*
 * When file metadata arrives, closes the progress dialog and fills the activity's track-info
 * fields: title and description from the playlist item, and artist, album and year from the
 * metadata. It then opens the track-info dialog scrolled to the top. A null result leaves those
 * three fields empty, and the Shoutcast field is always cleared.
 */
package com.mivorio.dev254572.app515672;

final class Radio133991MetadataListener implements MetadataListener {
	final Radio133991 radio;
	final AudioItem item;

	Radio133991MetadataListener(Radio133991 activity, AudioItem item) {
		this.radio = activity;
		this.item = item;
	}

	@Override
	public void onMetadataReady(FileMetadata info) {
		// Dialog 3: progress, dialog 2: track info.
		radio.removeDialog(3);

		radio.trackInfoItem = null;

		// The title always comes from the playlist item.
		radio.trackInfoTitle = item.getTitle();
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.trackInfoLoader = null;
		radio.showDialog(2);

		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}

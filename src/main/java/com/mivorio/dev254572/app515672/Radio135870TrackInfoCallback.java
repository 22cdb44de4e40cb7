/*
 * Turns the tags read from a file into the track info dialog. It closes progress dialog 3 and
 * clears the running task and pending item. It then stores the title, the description and the
 * tags, using empty strings when no tags came. Last, it opens dialog 2 and logs the event.
 */
package com.mivorio.dev254572.app515672;

/**
 * Receives the tags of a file and shows the track info dialog.
 */
final class Radio135870TrackInfoCallback implements MetadataListener {
	final Radio135870 radio;
	final AudioItem item;

	Radio135870TrackInfoCallback(Radio135870 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataReady(FileMetadata metadata) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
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
		radio.showingTrackInfo = true;
		radio.pendingItem = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}

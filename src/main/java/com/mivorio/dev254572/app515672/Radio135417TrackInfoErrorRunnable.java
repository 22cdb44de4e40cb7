/*
 * Fills the Radio135417 track-info fields from the item alone, with artist, album, year and
 * shoutcast left blank, then shows dialog 2; the analytics event records this as an error case.
 */
package com.mivorio.dev254572.app515672;

final class Radio135417TrackInfoErrorRunnable implements Runnable {
	final Radio135417 radio;
	final AudioItem item;

	Radio135417TrackInfoErrorRunnable(Radio135417 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		// Clearing trackInfoTask makes a later TrackInfoTaskCancelListener cancel do nothing,
		// since it acts only while a task is stored.
		radio.trackInfoTask = null;
		radio.trackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		// Update our views and show the modal.
		radio.trackInfoScrollY = 0;
		// TrackInfoScrollTask scrolls to the offset just reset, so the dialog opens at the top.
		radio.showingTrackInfo = true;
		radio.showDialog(2);

		// Analytics.
		Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}

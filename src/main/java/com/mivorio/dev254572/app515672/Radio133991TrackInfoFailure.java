/*
 * Fallback used when metadata cannot be read: it removes the progress dialog, clears the pending
 * lookup, and fills the track-info fields from the item's title and description, leaving the rest
 * blank.
 */
package com.mivorio.dev254572.app515672;

final class Radio133991TrackInfoFailure implements Runnable {
	final Radio133991 radio;
	final AudioItem item;

	Radio133991TrackInfoFailure(Radio133991 activity, AudioItem item) {
		this.radio = activity;
		this.item = item;
	}

	public void run() {
		// Dialog 3: progress, dialog 2: track info.
		radio.removeDialog(3);

		radio.trackInfoItem = null;

		radio.trackInfoLoader = null;

		// Use item info but leave other fields blank.
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		// Reset so the dialog opens at the top rather than at the offset kept for an earlier
		// track.
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		// Shown last so the dialog reads the fields filled above; the analytics event records the
		// error path.
		radio.showDialog(2);

		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}

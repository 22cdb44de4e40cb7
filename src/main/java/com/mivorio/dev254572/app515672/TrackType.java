package com.mivorio.dev254572.app515672;

/**
 * Kind of a track, named in a station's RadioNNNNNN_track_types array and read with valueOf.
 * LIVE_STREAM is a radio stream; LINK is a live stream whose address is shown and shared with it;
 * FILE is a remote recording that can be downloaded to the cache; ASSET is a file bundled in the
 * app's assets, under the playlist's folder.
 */
public enum TrackType {
	/**
	 * Names must match the strings in the track_types arrays exactly, since valueOf throws on any
	 * other spelling.
	 */
	LIVE_STREAM, LINK, FILE, ASSET;

	public boolean isLiveStream() {
		return this == LIVE_STREAM || this == LINK;
	}

	/** True when the track needs nothing from the network. */
	public boolean isLocal() {
		return this == ASSET;
	}
}

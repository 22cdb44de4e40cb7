package com.mivorio.dev254572.app515672;

/**
 * The SHOUTcast status of a stream (its server's /7.html line): current listeners, status (0 =
 * offline), peak, max, unique listeners, bitrate and song title.
 */
public final class TrackMetadata {

	/**
	 * Zero counts and empty strings; status 0 means offline, so the empty instance reads as an
	 * offline stream.
	 */
	private static final TrackMetadata EMPTY = new TrackMetadata("", 0, 0, 0, 0, 0, 0, "");

	private final String uri;
	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	/**
	 * Values are stored as given, with no range check, so negative counts pass through unchanged.
	 */
	public TrackMetadata(String uri, int currentListeners, int status, int peakListeners,
			int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
		this.uri = uri;
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/** One shared instance; callers compare with it by reference. */
	public static TrackMetadata empty() {
		return EMPTY;
	}

	/** The stream address the status was fetched for. */
	public String getUri() {
		return uri;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getStatus() {
		return status;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	/**
	 * Returned exactly as passed in; empty for the shared empty instance.
	 */
	public String getSongTitle() {
		return songTitle;
	}
}

package com.mivorio.dev254572.app515672;

/**
 * Told the outcome of a MetadataFetchTask: onError first when the fetch failed, then onResult
 * (TrackMetadata.empty() after a failure).
 */
public interface PlaybackListener {
	/**
	 * Called once per finished, uncancelled fetch. After a failure the argument is empty, not
	 * null.
	 */
	void onResult(TrackMetadata metadata);

	/**
	 * @param errorCode -1 when the page holds no status line, -3 when a figure in it is not a
	 * number, -2 when the server could not be read, else the HTTP status of the reply.
	 */
	void onError(String url, int errorCode);
}

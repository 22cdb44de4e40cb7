package com.mivorio.dev254572.app515672;

/** State of a cached track, broadcast as name(). */
public enum CacheState {
	/**
	 * Renaming a constant breaks readers of its name(), including parcelled CacheItems.
	 */
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, STREAMING, PLAYING, PAUSED, STOPPED, ERROR, CANCELLED
}

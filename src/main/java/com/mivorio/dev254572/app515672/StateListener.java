package com.mivorio.dev254572.app515672;

/**
 * Callback invoked when a cache entry's state changes, identified by its remote path.
 */
public interface StateListener {
	public void onStateChanged(String remotePath, CacheState newState);
}

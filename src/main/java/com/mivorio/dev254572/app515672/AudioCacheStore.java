package com.mivorio.dev254572.app515672;

/**
 * Contract for a cache of audio entries keyed by path. Readers return an entry's title, local and
 * remote paths, state and playable or cached status, and writers update its flag, value, state and
 * order. Listeners added here receive state changes.
 */
public interface AudioCacheStore {
	public String getTitle(final String path);
	public String getLocalPath(final String path);
	public String getRemotePath(final String path);
	public CacheState getState(final String path);
	public boolean isPlayable(final String path);
	public boolean isCached(final String path);
	public void setFlag(final String path, final boolean value);
	public void setValue(final String path, final String value);
	public void setState(final String path, final CacheState cacheState);
	public void setOrderAndState(final String path, int order, final CacheState cacheState);
	public void setOrder(final String path, int order);
	public void addListener(final StateListener listener);
	public String getDirectory();
	public CacheItem getItem(final String path);
}

package com.mivorio.dev254572.app515672;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: entries keyed by the remote path of a track. Each entry's file lives in the
 * app's own folder of the shared storage. The listener hears of every change of state.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {

	/**
	 * Shared: a setter called on it adds entries every holder of EMPTY_CACHE sees.
	 */
	public static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new AudioCacheMapCreator();

	/**
	 * Parceled with the entries, so a map read back keeps the folder it was made with.
	 */
	private final String directory;
	private final Map<String, CacheItem> items;
	/**
	 * Only one listener; addListener replaces it. It is not parceled, so a map read back has none
	 * until addListener.
	 */
	private StateListener listener;

	public AudioCacheMap() {
		directory = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.mivorio.dev254572.app515672/cache/audio").getPath();
		items = new HashMap<String, CacheItem>();
	}

	@SuppressWarnings("unchecked")
	AudioCacheMap(Parcel in) {
		directory = in.readString();
		items = ParcelMaps.readMap(in, CacheItem.class);
	}

	/** The name of the file a remote path is cached in: a hash of the path, then its last part. */
	static String fileName(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return Integer.toHexString(path.hashCode()) + "_" + name;
	}

	/** The entry of a path, made on first use. */
	private CacheItem obtain(String path) {
		// Every setter goes through here, so setting anything on an unknown path creates its entry
		// and makes isCached true.
		CacheItem item = items.get(path);
		if (null == item) {
			item = new CacheItem(path, new File(directory, fileName(path)).getPath());
			items.put(path, item);
		}
		return item;
	}

	@Override
	public synchronized String getTitle(String path) {
		CacheItem item = items.get(path);
		// Unknown paths give "" rather than null, here and in the next two getters.
		return null != item ? item.title : "";
	}

	@Override
	public synchronized String getLocalPath(String path) {
		CacheItem item = items.get(path);
		return null != item ? item.localPath : "";
	}

	@Override
	public synchronized String getRemotePath(String path) {
		CacheItem item = items.get(path);
		return null != item ? item.remotePath : "";
	}

	@Override
	public synchronized CacheState getState(String path) {
		// An unknown path reads the shared empty entry; nothing is added.
		return getItem(path).getState();
	}

	/** Whether the path's file is downloaded and kept. */
	@Override
	public synchronized boolean isPlayable(String path) {
		return getItem(path).isFlagged();
	}

	/** Whether the cache holds an entry for the path, in whatever state. */
	@Override
	public synchronized boolean isCached(String path) {
		return items.containsKey(path);
	}

	@Override
	public synchronized void setFlag(String path, boolean value) {
		obtain(path).flag = value;
	}

	@Override
	public synchronized void setValue(String path, String value) {
		obtain(path).title = null != value ? value : "";
	}

	@Override
	public synchronized void setState(String path, CacheState cacheState) {
		CacheItem item = obtain(path);
		// The listener hears only real changes, and is called while this map's lock is held.
		if (item.state != cacheState) {
			item.state = cacheState;
			if (null != listener) {
				listener.onStateChanged(path, cacheState);
			}
		}
	}

	@Override
	public synchronized void setOrderAndState(String path, int order, CacheState cacheState) {
		// The order is set before setState, so a listener already sees the new order.
		obtain(path).order = order;
		setState(path, cacheState);
	}

	@Override
	public synchronized void setOrder(String path, int order) {
		obtain(path).order = order;
	}

	@Override
	public synchronized void addListener(StateListener listener) {
		this.listener = listener;
	}

	@Override
	public String getDirectory() {
		// Not synchronized: the field is final.
		return directory;
	}

	@Override
	public synchronized CacheItem getItem(String path) {
		CacheItem item = items.get(path);
		return null != item ? item : CacheItem.empty();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Synchronized so the entries cannot change while they are written.
	 */
	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		out.writeString(directory);
		ParcelMaps.writeMap(items, out);
	}
}

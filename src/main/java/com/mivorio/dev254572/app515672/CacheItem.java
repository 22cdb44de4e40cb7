package com.mivorio.dev254572.app515672;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the audio cache: a remote track, the local file it is downloaded to, its title,
 * its order and its state. The flag is set once the file is downloaded and kept.
 */
public final class CacheItem implements Parcelable {

	public static final Parcelable.Creator<CacheItem> CREATOR = new Parcelable.Creator<CacheItem>() {
		@Override
		public CacheItem createFromParcel(Parcel source) {
			return new CacheItem(source);
		}

		@Override
		public CacheItem[] newArray(int size) {
			return new CacheItem[size];
		}
	};

	/**
	 * Every caller of empty() gets this one shared instance, so setting its fields would change
	 * every empty result.
	 */
	private static final CacheItem EMPTY = new CacheItem("", "");

	final String remotePath;
	final String localPath;
	String title = "";
	int order;
	CacheState state = CacheState.NONE;
	boolean flag;

	CacheItem(String remotePath, String localPath) {
		this.remotePath = remotePath;
		this.localPath = localPath;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; the two must change
	 * together.
	 */
	CacheItem(Parcel in) {
		remotePath = in.readString();
		localPath = in.readString();
		title = in.readString();
		order = in.readInt();
		// valueOf throws IllegalArgumentException if the written name is no longer a CacheState
		// constant.
		state = CacheState.valueOf(in.readString());
		flag = in.readInt() != 0;
	}

	/** The item of a path the cache does not hold: state NONE, not flagged. */
	public static CacheItem empty() {
		return EMPTY;
	}

	public CacheState getState() {
		return state;
	}

	public boolean isFlagged() {
		return flag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(remotePath);
		out.writeString(localPath);
		out.writeString(title);
		out.writeInt(order);
		// The state is written by name, not ordinal, so reordering CacheState keeps parcels
		// readable.
		out.writeString(state.name());
		out.writeInt(flag ? 1 : 0);
	}
}

/*
 * Parcelable creator that rebuilds AudioCacheMap objects through their Parcel constructor and
 * allocates typed arrays for the framework.
 */
package com.mivorio.dev254572.app515672;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator<AudioCacheMap> {

	@Override
	public final AudioCacheMap createFromParcel(Parcel source) {
		return new AudioCacheMap(source);
	}

	@Override
	public final AudioCacheMap[] newArray(int size) {
		return new AudioCacheMap[size];
	}

}

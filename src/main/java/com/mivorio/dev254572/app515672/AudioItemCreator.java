/*
 * Raw Parcelable creator that rebuilds AudioItem objects from a Parcel; newArray returns an
 * AudioItem array typed as Object[].
 */
package com.mivorio.dev254572.app515672;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("rawtypes")
final class AudioItemCreator implements Parcelable.Creator {

	@SuppressWarnings("unchecked")
	@Override
	public final AudioItem createFromParcel(Parcel source) {
		return new AudioItem(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AudioItem[size];
	}

}

package com.mivorio.dev254572.app515672;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw creator; createFromParcel builds a SlidingPanelSavedState through its (Parcel, byte)
 * constructor.
 */
@SuppressWarnings("rawtypes")
final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public final SlidingPanelSavedState createFromParcel(Parcel source) {
		// The byte only selects the package-private constructor; its value is ignored.
		return new SlidingPanelSavedState(source, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SlidingPanelSavedState[size];
	}

}

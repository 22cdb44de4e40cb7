/*
 * Checks that SlidingPanelSavedState keeps its open state through a parcel: a hand-built parcel is
 * read by CREATOR, written back out, then read again.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.view.AbsSavedState;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingPanelSavedStateTest {

	/** The open state comes back through CREATOR after the base view state it is written behind. */
	@Test
	public void openStateSurvivesParcelRoundTrip() {
		Parcel in = Parcel.obtain();
		// The base view state goes first, so the int written next lands where CREATOR reads the
		// open state.
		new View.BaseSavedState(AbsSavedState.EMPTY_STATE).writeToParcel(in, 0);
		in.writeInt(1);
		// Reads start at the data position, so each parcel is rewound after writing.
		in.setDataPosition(0);
		SlidingPanelSavedState state = (SlidingPanelSavedState) SlidingPanelSavedState.CREATOR.createFromParcel(in);

		Parcel out = Parcel.obtain();
		state.writeToParcel(out, 0);
		out.setDataPosition(0);
		SlidingPanelSavedState copy = (SlidingPanelSavedState) SlidingPanelSavedState.CREATOR.createFromParcel(out);
		assertEquals(1, copy.openState);
		in.recycle();
		out.recycle();
	}
}

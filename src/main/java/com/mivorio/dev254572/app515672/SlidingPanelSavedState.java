/*
 * Saves a sliding panel's open state together with the view's base state; openState is written
 * after the superclass data and read back in that same order.
 */
package com.mivorio.dev254572.app515672;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanelSavedState extends View.BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
        int openState;

        private SlidingPanelSavedState(Parcel in) {
            super(in);
            this.openState = in.readInt();
        }

        // Lets SavedStateCreator reach the private constructor
        SlidingPanelSavedState(Parcel in, byte marker) {
            this(in);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Superclass data goes first because the constructor reads it before openState.
            super.writeToParcel(out, flags);
            out.writeInt(this.openState);
        }
}

/*
 * Each run shows or hides the activity's current-time text according to expandableFlag, then
 * inverts the flag, so posting it repeatedly makes the text blink.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class RadioTimeBlinkCallback implements Runnable {
    final Radio131802 activity;

    RadioTimeBlinkCallback(Radio131802 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentText != null) {
            activity.timeCurrentText.setVisibility(activity.expandableFlag ? View.VISIBLE : View.INVISIBLE);
            // When the text view is null, nothing runs and the flag keeps its value.
            activity.expandableFlag = !activity.expandableFlag;
        }
    }
}

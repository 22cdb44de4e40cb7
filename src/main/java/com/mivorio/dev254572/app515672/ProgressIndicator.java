package com.mivorio.dev254572.app515672;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the time text while playback is paused: while started, the blink task runs every
 * BLINK_INTERVAL milliseconds on the main thread; each run flips the view.
 */
final class ProgressIndicator implements Runnable {
    static final long BLINK_INTERVAL = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blinkTask;
    private boolean blinking;

    ProgressIndicator(Runnable blinkTask) {
        this.blinkTask = blinkTask;
    }

    @Override
    public void run() {
        if (blinking) {
            blinkTask.run();
            // The task reposts itself only while blinking, so stopBlinking ends the chain.
            handler.postDelayed(this, BLINK_INTERVAL);
        }
    }

    void startBlinking() {
        // Removing any queued run first keeps repeated starts from stacking two chains and
        // doubling the blink rate.
        handler.removeCallbacks(this);
        blinking = true;
        handler.postDelayed(this, BLINK_INTERVAL);
    }

    void stopBlinking() {
        // Clearing the flag also stops a run that has already left the queue from reposting.
        blinking = false;
        handler.removeCallbacks(this);
    }
}

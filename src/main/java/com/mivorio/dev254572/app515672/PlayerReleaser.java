/*
 * Releases a MediaPlayer once when run, then drops the reference so a second run does nothing.
 */
package com.mivorio.dev254572.app515672;

import android.media.MediaPlayer;

final class PlayerReleaser implements Runnable {

    private MediaPlayer mPlayer;

    PlayerReleaser(MediaPlayer player) {
        mPlayer = player;
    }

    @Override
    public final void run() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}

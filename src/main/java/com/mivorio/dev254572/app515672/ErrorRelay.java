/*
 * Forwards MediaPlayer errors: sets SafePlayer's state to ERROR, and reports the error as handled
 * only if a client error listener exists and returns true.
 */
package com.mivorio.dev254572.app515672;

import android.media.MediaPlayer;

final class ErrorRelay implements MediaPlayer.OnErrorListener {
    final SafePlayer safePlayer;

    ErrorRelay(SafePlayer player) {
        safePlayer = player;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        safePlayer.setState(MediaPlayerState.ERROR);
        return safePlayer.errorListener != null
                       && safePlayer.errorListener.onError(mediaPlayer, what, extra);
    }
}

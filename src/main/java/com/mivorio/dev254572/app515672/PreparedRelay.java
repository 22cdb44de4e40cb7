/*
 * Forwards MediaPlayer's prepared event: sets SafePlayer's state to PREPARED before calling the
 * client prepared listener, if any.
 */
package com.mivorio.dev254572.app515672;

import android.media.MediaPlayer;

final class PreparedRelay implements MediaPlayer.OnPreparedListener {
    final SafePlayer safePlayer;

    PreparedRelay(SafePlayer player) {
        safePlayer = player;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        safePlayer.setState(MediaPlayerState.PREPARED);
        if (safePlayer.preparedListener != null) {
            safePlayer.preparedListener.onPrepared(mediaPlayer);
        }
    }
}

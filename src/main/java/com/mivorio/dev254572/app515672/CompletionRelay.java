/*
 * Forwards MediaPlayer completion to SafePlayer: the state becomes PLAYBACK_COMPLETED first, then
 * the client completion listener runs if one is set.
 */
package com.mivorio.dev254572.app515672;

import android.media.MediaPlayer;

final class CompletionRelay implements MediaPlayer.OnCompletionListener {

    final SafePlayer safePlayer;

    CompletionRelay(SafePlayer player) {
        safePlayer = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        safePlayer.setState(MediaPlayerState.PLAYBACK_COMPLETED);
        if (safePlayer.completionListener != null) {
            safePlayer.completionListener.onCompletion(mediaPlayer);
        }
    }

}

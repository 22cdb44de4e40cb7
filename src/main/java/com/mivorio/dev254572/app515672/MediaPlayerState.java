/*
 * States SafePlayer records for its MediaPlayer, including transitional PREPARING and RELEASING.
 */
package com.mivorio.dev254572.app515672;

public enum MediaPlayerState {
    IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETED, PAUSED, RELEASING, RELEASED
}

/*
 * Wraps a MediaPlayer and mirrors its lifecycle in a MediaPlayerState, so calls not valid in the
 * current state throw IllegalStateException before reaching the player. Operations such as start,
 * pause and seekTo record the attempted action with updateAction, check it against the state
 * through PlayerAction.isAllowedIn, call the player and then move the state. Relay objects
 * attached to every new MediaPlayer update the state on prepared, completion and error before
 * passing the event to client listeners. For http, https and rtsp paths, position is estimated
 * from wall-clock time while the player still reports zero.
 */
package com.mivorio.dev254572.app515672;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class SafePlayer {

    /**
     * Kind of the current source; recreatePlayer sets it back to NONE.
     */
    DataSourceType sourceType = DataSourceType.NONE;
    /**
     * The path or URL for PATH_OR_URL sources, empty otherwise; isRemoteSource tests its scheme
     * prefix.
     */
    String dataSource = "";

    /**
     * Relays are created once per SafePlayer and reattached to each replacement MediaPlayer; they
     * read the client listener fields at callback time, so changing those fields takes effect
     * without re-registering.
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedRelay(this);

    private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionRelay(
            this);
    private MediaPlayer.OnErrorListener internalErrorListener = new ErrorRelay(this);

    MediaPlayer player;
    /**
     * The prepared, completion and error listeners are called by the relays; the other optional
     * listeners are attached directly to the player by recreatePlayer when non-null.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    MediaPlayer.OnErrorListener errorListener;

    MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;

    private PlayerStateListener stateListener;
    private PlayerListener dataListener;

    /**
     * Volatile so a write on one thread is visible to others; apart from the constructor it is
     * written only through setState.
     */
    volatile MediaPlayerState state;
    /**
     * Last action that PlayerAction.isTracked accepted.
     */
    volatile PlayerAction action;

    /**
     * Set from isRemoteSource by the path overload of setDataSource and to false for file
     * descriptors; while true, start, pause, stop, seekTo and reset maintain the two counters
     * below for the position estimate.
     */
    boolean looping;
    /**
     * Wall-clock time of the last start while estimating, or 0 when the clock is not running.
     */
    long playStartMillis;
    /**
     * Playback milliseconds accumulated before playStartMillis.
     */
    long positionOffsetMillis;

    PlayerHolder owner;

    /**
     * Starts in IDLE with the three relays attached and no client listeners.
     */
    SafePlayer() {
        player = new MediaPlayer();
        state = MediaPlayerState.IDLE;
        action = PlayerAction.NONE;
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
    }

    private boolean isPreparing() {
        return state == MediaPlayerState.PREPARING;
    }

    /**
     * Replaces the MediaPlayer with a fresh one in IDLE, clearing the source and reattaching the
     * relays. A player still preparing is released on a new thread rather than on the calling one;
     * a null player (after release) is simply replaced.
     */
    public final void recreatePlayer() {
        if (isPreparing()) {
            new Thread(new PlayerReleaser(player)).start();
        } else if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        setState(MediaPlayerState.IDLE);
        action = PlayerAction.NONE;
        if (dataListener != null) {
            PlayerListener l = dataListener;
            PlayerAction noAction = PlayerAction.NONE;
        }
        sourceType = DataSourceType.NONE;
        dataSource = "";
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
        // A new MediaPlayer has none of these, so each one that is set is attached again.
        if (bufferingUpdateListener != null) {
            player.setOnBufferingUpdateListener(bufferingUpdateListener);
        }
        if (infoListener != null) {
            player.setOnInfoListener(infoListener);
        }
        if (seekCompleteListener != null) {
            player.setOnSeekCompleteListener(seekCompleteListener);
        }
        if (videoSizeListener != null) {
            player.setOnVideoSizeChangedListener(videoSizeListener);
        }
    }

    public final void setVolume(float v, float v2) {
        // The action is recorded before the check, so a rejected call still updates action.
        updateAction(PlayerAction.SET_VOLUME);
        if (!isActionAllowed(PlayerAction.SET_VOLUME)) {
            throw new IllegalStateException();
        }
        player.setVolume(v, v2);
    }

    public final void seekTo(int msec) {
        updateAction(PlayerAction.SEEK_TO);
        if (!isActionAllowed(PlayerAction.SEEK_TO)) {
            throw new IllegalStateException();
        }
        player.seekTo(msec);
        // The seek target becomes the new base offset and the clock restarts only if playing, e.g.
        // seekTo(30000) while STARTED gives offset 30000 and a start time of now.
        if (looping) {
            positionOffsetMillis = msec;
            playStartMillis = (state == MediaPlayerState.STARTED) ? System.currentTimeMillis() : 0L;
        }
    }

    /**
     * Untracked actions leave the previous value of action in place.
     */
    final void updateAction(PlayerAction action) {
        if (action.isTracked()) {
            this.action = action;
        }
        if (dataListener != null) {
            PlayerListener l = dataListener;
        }
    }

    /**
     * Only a change is stored; setting the current state again does nothing.
     */
    final void setState(MediaPlayerState state) {
        if (state != this.state) {
            if (stateListener != null) {
                PlayerStateListener l = stateListener;
            }
            this.state = state;
        }
    }

    /**
     * Allowed only in IDLE; on success it records the path and moves to INITIALIZED, on failure it
     * moves to ERROR and rethrows the same exception.
     */
    public final void setDataSource(String s) throws IOException {
        updateAction(PlayerAction.SET_DATA_SOURCE);
        if (state != MediaPlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            player.setDataSource(s);
            sourceType = DataSourceType.PATH_OR_URL;
            dataSource = s;
            // Must come before isRemoteSource, which requires isActive, and INITIALIZED is one of
            // the states isActive accepts.
            setState(MediaPlayerState.INITIALIZED);
            looping = isRemoteSource();
        } catch (IllegalArgumentException e) {
            setState(MediaPlayerState.ERROR);
            throw e;
        } catch (IllegalStateException e) {
            setState(MediaPlayerState.ERROR);
            throw e;
        } catch (IOException e) {
            setState(MediaPlayerState.ERROR);
            throw e;
        }
    }

    /**
     * Same rules as the path overload, but dataSource is cleared and the position estimate is
     * turned off.
     */
    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        updateAction(PlayerAction.SET_DATA_SOURCE);
        if (state != MediaPlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            player.setDataSource(fd, offset, length);
            sourceType = DataSourceType.FILE_DESCRIPTOR;
            dataSource = "";
            setState(MediaPlayerState.INITIALIZED);
            looping = false;
        } catch (IllegalArgumentException e) {
            setState(MediaPlayerState.ERROR);
            throw e;
        } catch (IllegalStateException e) {
            setState(MediaPlayerState.ERROR);
            throw e;
        } catch (IOException e) {
            setState(MediaPlayerState.ERROR);
            throw e;
        }
    }

    /**
     * The state is PREPARING before the player is asked, so a prepared callback always finds it.
     */
    public final void prepareAsync() {
        updateAction(PlayerAction.PREPARE);
        if (!isActionAllowed(PlayerAction.PREPARE)) {
            throw new IllegalStateException();
        }
        setState(MediaPlayerState.PREPARING);
        player.prepareAsync();
    }

    public final void start() {
        updateAction(PlayerAction.START);
        if (!isActionAllowed(PlayerAction.START)) {
            throw new IllegalStateException();
        }
        player.start();
        if (looping) {
            playStartMillis = System.currentTimeMillis();
        }
        // Reached only after player.start returns, so a throwing start leaves the previous state.
        setState(MediaPlayerState.STARTED);
    }

    public final void stop() {
        updateAction(PlayerAction.STOP);
        if (!isActionAllowed(PlayerAction.STOP)) {
            throw new IllegalStateException();
        }
        player.stop();
        // The estimate is discarded, so positions after a later start count from zero again.
        if (looping) {
            playStartMillis = 0L;
            positionOffsetMillis = 0L;
        }
        setState(MediaPlayerState.STOPPED);
    }

    /**
     * Only the player's own looping setting changes; the looping field that drives the estimate is
     * left as it is.
     */
    public final void setLooping(boolean loop) {
        updateAction(PlayerAction.SET_LOOPING);
        if (!isActionAllowed(PlayerAction.SET_LOOPING)) {
            throw new IllegalStateException();
        }
        player.setLooping(loop);
    }

    /**
     * True when playing, paused, INITIALIZED, PREPARING, PREPARED or PLAYBACK_COMPLETED.
     * Evaluating it calls isPlaying, which records IS_PLAYING through updateAction.
     */
    public final boolean isActive() {
        return (isPlaying()
                || isPaused()
                        || (
                                state == MediaPlayerState.INITIALIZED
                                        || state == MediaPlayerState.PREPARING
                                        || state == MediaPlayerState.PREPARED
                                        || state == MediaPlayerState.PLAYBACK_COMPLETED
                        )
        );
    }

    public final boolean isActionAllowed(PlayerAction action) {
        return action.isAllowedIn(state);
    }

    /**
     * Case-insensitive scheme prefix test; the length checks keep substring in range, e.g. "http"
     * (4 chars) fails the first test instead of throwing.
     */
    public final boolean isRemoteSource() {
        return (isActive() && sourceType == DataSourceType.PATH_OR_URL && (dataSource != null && (
                (dataSource.length() > 4 && "http:".equalsIgnoreCase(dataSource.substring(0, 5))) ||
                        (dataSource.length() > 5 && "https:".equalsIgnoreCase(dataSource.substring(0, 6))) ||
                        (dataSource.length() > 4 && "rtsp:".equalsIgnoreCase(dataSource.substring(0, 5)))
        )));
    }

    public final boolean isPlaying() {
        updateAction(PlayerAction.IS_PLAYING);
        // The && stops at a false check, so player.isPlaying is reached only when the state allows
        // the query.
        return isActionAllowed(PlayerAction.IS_PLAYING) && player.isPlaying();
    }

    public final boolean isPaused() {
        return state == MediaPlayerState.PAUSED;
    }

    public final void pause() {
        updateAction(PlayerAction.PAUSE);
        if (!isActionAllowed(PlayerAction.PAUSE)) {
            throw new IllegalStateException();
        }
        player.pause();
        // Folds the running time into the offset and stops the clock, e.g. offset 5000 with 2000
        // ms since start gives 7000.
        if (looping && playStartMillis > 0) {
            positionOffsetMillis = positionOffsetMillis + (System.currentTimeMillis() - playStartMillis);
            playStartMillis = 0;
        }
        setState(MediaPlayerState.PAUSED);
    }

    /**
     * Not checked against the state; returns to IDLE after player.reset and clears the estimate
     * counters if estimating.
     */
    public final void reset() {
        updateAction(PlayerAction.RESET);
        player.reset();
        if (looping) {
            playStartMillis = 0L;
            positionOffsetMillis = 0L;
        }
        setState(MediaPlayerState.IDLE);
    }

    public synchronized final void release() {
        // Read before setState(RELEASING), which would otherwise make it false.
        final boolean isPreparing = isPreparing();
        updateAction(PlayerAction.RELEASE);
        setState(MediaPlayerState.RELEASING);
        if (isPreparing) {
            new Thread(new PlayerReleaser(player)).start();
        } else {
            player.release();
        }
        setState(MediaPlayerState.RELEASED);
        // From here only recreatePlayer gives this object a player again; it skips releasing the
        // null reference.
        player = null;
    }

    /**
     * Returns 0 when the state does not allow the query.
     */
    public final int getCurrentPosition() {
        updateAction(PlayerAction.GET_CURRENT_POSITION);
        if (isActionAllowed(PlayerAction.GET_CURRENT_POSITION)) {
            if (looping) {
                final int val = player.getCurrentPosition();
                // While the player still reports 0, estimate the position from elapsed time
                if (val == 0) {
                    // E.g. offset 7000 with a start 3000 ms ago gives 10000; paused with offset
                    // 7000 gives 7000; with neither set it gives 0.
                    return (positionOffsetMillis > 0 || playStartMillis > 0)
                            ? (int) (playStartMillis > 0
                            ? positionOffsetMillis + (System.currentTimeMillis() - playStartMillis)
                            : positionOffsetMillis) : 0;
                }
                // The first nonzero report ends estimation for this source: both counters reset
                // and looping turns false.
                positionOffsetMillis = 0L;
                playStartMillis = 0L;
                looping = false;
                return val;
            }
            return player.getCurrentPosition();
        }
        return 0;
    }
}

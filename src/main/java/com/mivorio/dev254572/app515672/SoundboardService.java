/*
 * A soundboard playback service built on AudioService that turns each incoming intent action into
 * the matching process call. Its behaviour differs from the base in three places. Play while
 * already playing rewinds to zero first. Focus is requested only when the service does not already
 * hold it. Playback starts as soon as the player reports it is prepared. The playback event hooks
 * do nothing here. The action getters return the same strings that onStartCommand compares
 * against.
 */
package com.mivorio.dev254572.app515672;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored. Returning START_NOT_STICKY here and at the end means the
        // system will not recreate the service after killing it unless intents are pending.
        if (intent == null) return START_NOT_STICKY;
        String action = intent.getAction();
        // The action is compared against each known string in turn. An action that matches none,
        // or a missing action, falls through with no effect.
        if ("com.mivorio.dev254572.app515672.soundboard.action.PLAY".equals(action)) {
            processPlay(intent);
        } else if ("com.mivorio.dev254572.app515672.soundboard.action.PAUSE".equals(action)) {
            processPause(true);
        } else if ("com.mivorio.dev254572.app515672.soundboard.action.SKIP".equals(action)) {
            processSkip();
        } else if ("com.mivorio.dev254572.app515672.soundboard.action.STOP".equals(action)) {
            processStop();
        } else if ("com.mivorio.dev254572.app515672.soundboard.action.REWIND".equals(action)) {
            processRewind();
        } else if ("com.mivorio.dev254572.app515672.soundboard.action.URL".equals(action)) {
            processUrl(intent);
        } else if ("com.mivorio.dev254572.app515672.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
        	processPauseIfPlaying();
        } else if ("com.mivorio.dev254572.app515672.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
        	processPlayIfPaused(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    final void processPlay(Intent playIntent) {
        // if already playing, just restart from the beginning
        if (playerState == PlayerState.Playing) {
            // Seeks to zero only when a controller exists and allows SEEK_TO. Otherwise the super
            // call runs on the player as it stands.
            if (playerController != null && playerController.isActionAllowed(PlayerAction.SEEK_TO)) playerController.seekTo(0);
        }
        super.processPlay(playIntent);
    }

    @Override
    final void requestAudioFocus() {
        // Skipped when focus is already held. If the helper is missing or the request is denied,
        // audioFocus keeps its current value.
        if (audioFocus != FocusState.Focused) {
            if (audioFocusHelper != null && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
                audioFocus = FocusState.Focused;
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The state is set to Playing before the notification is built. The notification text is
        // the now-playing text followed by the playing string in parentheses, and only then does
        // the media player start.
        setState(PlayerState.Playing);
        String msg = getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")";
        updateNotification(msg);
        startMediaPlayer();
    }
    
    @Override
    final int getServiceType() {
    	return 1;
    }

    @Override
    final int getNotificationId() {
        return 2;
    }

    /**
     * Each playback event hook is empty and final, so no subclass can react to these events.
     */
    @Override
    protected final void onPlaybackStarted(String url) {}

    @Override
    protected final void onPlaybackStopped() {}

    @Override
    protected final void onPlaybackCompleted() {}

    @Override
    protected final void onPlaybackPaused(String url, long playbackPosition) {}

    @Override
    protected final void onPlaybackSkipped() {}

    @Override
    protected final void onPlaybackRewound() {}

    @Override
    public final  String getPlayAction() {
        // Each getter must return exactly the string tested in onStartCommand. An intent carrying
        // a different string would fall through unhandled.
        return "com.mivorio.dev254572.app515672.soundboard.action.PLAY";
    }

    @Override
    public final String getPreviousAction() {
        return "com.mivorio.dev254572.app515672.soundboard.action.REWIND";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev254572.app515672.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev254572.app515672.soundboard.action.STOP";
    }
    
    @Override
    public final String getNextAction() {
    	return "com.mivorio.dev254572.app515672.soundboard.action.SKIP";
    }
}

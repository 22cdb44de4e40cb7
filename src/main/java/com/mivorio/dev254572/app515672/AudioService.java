package com.mivorio.dev254572.app515672;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * The playback service every station binds (action audio.action.START) and sends its controls
 * to. It plays the current item of its playlist through a SafePlayer, streams with prepareAsync
 * and assets through their file descriptor, keeps audio focus, runs in the foreground with the
 * now-playing text, polls a live stream's /7.html for the song title, and broadcasts its state,
 * now-playing text, position, track changes and errors.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener {

    static final String PREFIX = "com.mivorio.dev254572.app515672.";
    public static final String ACTION_START = PREFIX + "audio.action.START";
    public static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    public static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    public static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    public static final String ACTION_SKIP = PREFIX + "audio.action.SKIP";
    public static final String ACTION_REWIND = PREFIX + "audio.action.REWIND";
    public static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    public static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    public static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    public static final String EXTRA_STATE = PREFIX + "extra.STATE";
    public static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    public static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    public static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

    /** Delays before a live stream's status is fetched again, with and without a network. */
    static final long CONNECTED_POLL_DELAY = 20000L;
    static final long OFFLINE_POLL_DELAY = 60000L;
    /**
     * The position is broadcast once a second while playing.
     */
    static final long POSITION_INTERVAL = 1000L;
    /** The player type stations send and the service reports: the stream player. */
    static final int PLAYER_TYPE_STREAM = 3;
    /**
     * Volume while another app lets this one duck: 10%.
     */
    private static final float DUCK_VOLUME = 0.1f;
    private static final String CHANNEL_ID = "playback";

    /**
     * Changed only in setState, which also updates the playlist and broadcasts.
     */
    PlayerState playerState = PlayerState.Stopped;
    /**
     * No focus until requestAudioFocus succeeds; startMediaPlayer holds the player paused
     * meanwhile.
     */
    FocusState audioFocus = FocusState.NoFocusNoDuck;
    AudioFocusHelper audioFocusHelper;
    /**
     * Made on the first playItem; null before, and the pause and resume paths assume an item was
     * played.
     */
    SafePlayer playerController;

    Playlist playlist;
    /** The item in the player; ServiceResultListener rebuilds it when its stream moves. */
    AudioItem currentItem;
    /** The item whose stream status is polled (set when playback starts). */
    AudioItem lastItem;
    /** The stream whose /7.html could not be read; it is not polled again. */
    volatile String lastBad7Html;
    /** The last stream status, handed in by ServiceResultListener. */
    TrackMetadata metadata;

    private boolean autoPlay;
    private String nowPlayingText = "";
    /**
     * A start command with PLAYER_TYPE replaces it; one without keeps it.
     */
    private int playerType = PLAYER_TYPE_STREAM;
    /**
     * Tracks startForeground so stopForeground runs only once.
     */
    private boolean foreground;
    /**
     * At most one fetch runs; onMetadataRequestDone clears it.
     */
    private MetadataFetchTask metadataTask;
    private String metadataUrl;
    /**
     * The next scheduled fetch, kept so it can be removed.
     */
    private LoadItemRunnable pendingPoll;
    /**
     * Main looper: position updates and polls run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // The chain reposts itself only while Playing, so any other state ends it.
            if (playerState == PlayerState.Playing) {
                broadcastPosition();
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing to do without an intent; every path returns START_NOT_STICKY.
        if (intent == null) return START_NOT_STICKY;
        String action = intent.getAction();
        // Read before the action is matched, so even an unmatched action sets it.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        // Action names come from the getters, so a subclass can answer to its own.
        if (getPlayAction().equals(action)) {
            processPlay(intent);
        } else if (getPauseAction().equals(action)) {
            processPause(true);
        } else if (getStopAction().equals(action)) {
            processStop();
        } else if (getNextAction().equals(action)) {
            processSkip();
        } else if (getPreviousAction().equals(action)) {
            processRewind();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Position updates stop before the player is released, as they read its position.
        stopMetadata();
        handler.removeCallbacks(positionUpdater);
        releasePlayer();
        giveUpAudioFocus();
        stopForeground(true);
        super.onDestroy();
    }

    // ---- what stations call

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Called after setPlaylist: the handed-over playlist takes the service's player state. */
    public void updatePlaylist() {
        if (playlist != null) {
            playlist.setPlayerState(playerState);
        }
    }

    /** Whether a pause that focus loss caused ends when focus comes back. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Drops the current item and its player, so that the next play loads it afresh. */
    public void resetPlayer() {
        // Unlike relaxResources, audio focus is kept. Stopped is broadcast only when the state
        // really changes.
        stopMetadata();
        handler.removeCallbacks(positionUpdater);
        releasePlayer();
        currentItem = null;
        nowPlayingText = "";
        if (playerState != PlayerState.Stopped) {
            setState(PlayerState.Stopped);
        }
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public PlayerState getState() {
        return playerState;
    }

    public boolean isPlaying() {
        return playerState == PlayerState.Playing;
    }

    /** The item's title, with the stream's song title after " - " once known; "" for none. */
    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /** An item is in the player: preparing, playing or paused. */
    public boolean hasCurrentTrack() {
        return currentItem != null && playerState != PlayerState.Stopped;
    }

    /** The position in ms, or -1 with no track in the player. */
    public int getPosition() {
        if (!hasCurrentTrack() || playerController == null) {
            return -1;
        }
        return playerController.getCurrentPosition();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_SKIP;
    }

    public String getPreviousAction() {
        return ACTION_REWIND;
    }

    public PlaylistMode getPlaylistMode() {
        // Without a playlist, SEQUENTIAL.
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    /** The player holds a network source (not an asset). */
    public boolean isStreaming() {
        return playerController != null && playerController.isRemoteSource();
    }

    /** Stopped, with no item loaded since the service began or since resetPlayer. */
    public boolean isIdle() {
        return playerState == PlayerState.Stopped && currentItem == null;
    }

    public boolean isActive() {
        return playerState == PlayerState.Preparing || playerState == PlayerState.Playing
                || playerState == PlayerState.Paused;
    }

    public boolean isPaused() {
        return playerState == PlayerState.Paused;
    }

    public boolean isStopped() {
        return playerState == PlayerState.Stopped;
    }

    public boolean isPreparing() {
        return playerState == PlayerState.Preparing;
    }

    // ---- the actions

    /**
     * Plays the item at TRACK_INDEX (else the playlist's current one, else the first; without a
     * playlist the item in the player). The same item resumes when paused and goes on when
     * preparing or playing.
     */
    void processPlay(Intent intent) {
        AudioItem item = currentItem;
        if (playlist != null) {
            // An invalid index falls back to 0; if 0 is invalid too, as in an empty playlist, the
            // item in the player is kept.
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
            if (!playlist.isValidIndex(index)) {
                index = 0;
            }
            if (playlist.isValidIndex(index)) {
                playlist.setCurrentIndex(index);
                item = playlist.getItem(index);
            }
        }
        if (item == null) {
            processError(getString(playlist == null ? R.string.audio_error_no_playlist : R.string.audio_error_no_track));
            return;
        }
        // The same item, not stopped: paused resumes, preparing or playing goes on untouched.
        if (playerState != PlayerState.Stopped && AudioItem.isSame(item, currentItem)) {
            if (playerState == PlayerState.Paused) {
                resume();
            }
        } else {
            // Computed before playItem replaces currentItem.
            boolean changed = !AudioItem.isSame(item, currentItem);
            playItem(item);
            if (changed) {
                notifyTrackChanged();
            }
        }
    }

    /** @param userRequest false when focus loss pauses; focus coming back then resumes. */
    void processPause(boolean userRequest) {
        // Also pauses while preparing: pause is called only when the player allows it, the state
        // still becomes Paused, and onPrepared then stops short.
        if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
            if (playerController.isActionAllowed(PlayerAction.PAUSE)) {
                playerController.pause();
            }
            // A focus-loss pause (userRequest false) sets autoPlay, so onFocusGained resumes.
            autoPlay = !userRequest;
            setState(PlayerState.Paused);
            handler.removeCallbacks(positionUpdater);
            broadcastPosition();
            updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_paused) + ")");
            onPlaybackPaused(currentItem.getUri(), playerController.getCurrentPosition());
        }
    }

    void processPauseIfPlaying() {
        if (playerState == PlayerState.Playing) {
            processPause(true);
        }
    }

    void processPlayIfPaused(Intent intent) {
        if (playerState == PlayerState.Paused) {
            processPlay(intent);
        }
    }

    void processSkip() {
        if (playlist == null) return;
        playlist.moveToNext(AdvanceMode.MANUAL);
        // The track change is broadcast before the new item is loaded.
        onPlaybackSkipped();
        playCurrentOrStop();
    }

    void processRewind() {
        if (playlist == null) return;
        playlist.moveToPrevious();
        onPlaybackRewound();
        playCurrentOrStop();
    }

    void processStop() {
        autoPlay = false;
        // stopSelf ends the started service; it lives on while stations stay bound.
        relaxResources();
        setState(PlayerState.Stopped);
        onPlaybackStopped();
        stopSelf();
    }

    /** Plays the intent's data (a stream or file address) outside the playlist. */
    void processUrl(Intent intent) {
        Uri data = intent.getData();
        if (data == null) return;
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.uri = data.toString();
        builder.title = data.getLastPathSegment() != null ? data.getLastPathSegment() : builder.uri;
        AudioItem item = builder.build();
        // Not in the playlist, so when it completes onCompletion stops instead of moving on.
        playItem(item);
        notifyTrackChanged();
    }

    private void playCurrentOrStop() {
        // A null current item, when the playlist has nothing next, stops the service.
        AudioItem item = playlist.getCurrentItem();
        if (item != null) {
            playItem(item);
        } else {
            processStop();
        }
    }

    private void resume() {
        requestAudioFocus();
        // Cleared once resumed, so a later focus gain alone does not resume again.
        autoPlay = false;
        if (!playerController.isActionAllowed(PlayerAction.START)) {
            // Paused while still preparing: onPrepared starts it.
            setState(PlayerState.Preparing);
            return;
        }
        setState(PlayerState.Playing);
        updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
        startMediaPlayer();
        onPlaybackStarted(currentItem.getUri());
    }

    /** Loads the item into a fresh player and prepares it; onPrepared starts it. */
    private void playItem(AudioItem item) {
        // currentItem and metadata are set before createTrackInfo, which reads both.
        stopMetadata();
        handler.removeCallbacks(positionUpdater);
        currentItem = item;
        metadata = null;
        nowPlayingText = createTrackInfo();
        requestAudioFocus();
        // The first play creates the controller and wires its callbacks; later plays recreate its
        // player under the same callbacks.
        if (playerController == null) {
            playerController = new SafePlayer();
            playerController.preparedListener = this;
            playerController.completionListener = this;
            playerController.errorListener = this;
        } else {
            playerController.recreatePlayer();
        }
        try {
            if (item.isAsset()) {
                String folder = playlist != null ? playlist.getFolder() : "";
                // E.g. folder "rock" and URI "a.mp3" open asset "rock/a.mp3"; with no folder,
                // "a.mp3".
                String name = folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
                AssetFileDescriptor afd = getAssets().openFd(name);
                playerController.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                playerController.setDataSource(item.getUri());
            }
            // Preparing is set before prepareAsync, so onPrepared sees it unless a pause came in
            // between.
            setState(PlayerState.Preparing);
            publishTrackInfo(nowPlayingText);
            updateNotification(nowPlayingText + " (" + getString(R.string.audio_notification_loading) + ")");
            playerController.prepareAsync();
        } catch (IOException e) {
            processError(getString(R.string.audio_error_loading, item.getTitle()));
        } catch (IllegalArgumentException e) {
            processError(getString(R.string.audio_error_loading, item.getTitle()));
        } catch (IllegalStateException e) {
            processError(getString(R.string.audio_error_loading, item.getTitle()));
        }
    }

    /** Starts or goes on playing as audio focus allows: paused without it, ducked when it may. */
    void startMediaPlayer() {
        // Without focus the player is held paused while the state stays as it is.
        if (audioFocus == FocusState.NoFocusNoDuck) {
            if (playerController.isPlaying()) {
                playerController.pause();
            }
            return;
        }
        // Ducked volume is 0.1; the next call with focus puts it back to 1.0.
        float volume = audioFocus == FocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f;
        playerController.setVolume(volume, volume);
        if (!playerController.isPlaying()) {
            playerController.start();
        }
        // Removed before posting, so only one position chain runs.
        handler.removeCallbacks(positionUpdater);
        handler.post(positionUpdater);
    }

    void requestAudioFocus() {
        // A refused request leaves the focus state as it was.
        if (audioFocus != FocusState.Focused && audioFocusHelper != null
                && audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            audioFocus = FocusState.Focused;
        }
    }

    private void giveUpAudioFocus() {
        // A failed abandon leaves the state Focused.
        if (audioFocus == FocusState.Focused && audioFocusHelper != null && audioFocusHelper.abandonFocus()) {
            audioFocus = FocusState.NoFocusNoDuck;
        }
    }

    /** Releases the player once; a stopped player is already released. */
    private void releasePlayer() {
        // A released player is not released again.
        if (playerController != null && playerController.state != MediaPlayerState.RELEASED) {
            playerController.release();
        }
    }

    /** Stops the player, the polling, the position updates, the focus and the foreground. */
    private void relaxResources() {
        stopMetadata();
        handler.removeCallbacks(positionUpdater);
        releasePlayer();
        giveUpAudioFocus();
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

    /** Playback ends with the message broadcast as ERROR. */
    void processError(String message) {
        // Unlike processStop, the service is not stopped and onPlaybackStopped is not called.
        autoPlay = false;
        relaxResources();
        setState(PlayerState.Stopped);
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(intent);
    }

    // ---- player and focus callbacks

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Paused while preparing: it stays paused, and resume starts it later.
        if (playerState == PlayerState.Paused) {
            return;
        }
        setState(PlayerState.Playing);
        updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
        startMediaPlayer();
        onPlaybackStarted(currentItem.getUri());
    }

    /** A playlist item moves on by the repeat and playlist modes; anything else ends. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        onPlaybackCompleted();
        // Advances only when the playlist still points at the finished item; a URL play or a
        // changed playlist stops instead.
        if (playlist != null && AudioItem.isSame(playlist.getCurrentItem(), currentItem)) {
            // Kept before moveToNext changes the current item.
            AudioItem finished = currentItem;
            playlist.moveToNext(AdvanceMode.AUTOMATIC);
            playCurrentOrStop();
            // No track change when moveToNext keeps the same item, nor when it leaves none and
            // playback has stopped.
            if (!AudioItem.isSame(finished, playlist.getCurrentItem()) && playlist.getCurrentItem() != null) {
                notifyTrackChanged();
            }
        } else {
            processStop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String title = currentItem != null ? currentItem.getTitle() : "";
        processError(getString(R.string.audio_error_playing, title, what, extra));
        // True: the error is handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        // A duckable loss keeps playing at 0.1; otherwise it pauses as a focus loss, so focus
        // coming back resumes.
        audioFocus = canDuck ? FocusState.NoFocusCanDuck : FocusState.NoFocusNoDuck;
        if (playerState == PlayerState.Playing) {
            if (canDuck) {
                startMediaPlayer();
            } else {
                processPause(false);
            }
        }
    }

    @Override
    public void onFocusGained() {
        // Playing goes back to full volume; a focus-loss pause resumes, a user pause stays.
        audioFocus = FocusState.Focused;
        if (playerState == PlayerState.Playing) {
            startMediaPlayer();
        } else if (playerState == PlayerState.Paused && autoPlay) {
            resume();
        }
    }

    // ---- hooks SoundboardService overrides

    int getServiceType() {
        return playerType;
    }

    int getNotificationId() {
        return 1;
    }

    /** Playback began or resumed: the stream's status is polled. */
    protected void onPlaybackStarted(String url) {
        // lastItem is what onPlaybackStopped and onPlaybackCompleted later stop polling.
        lastItem = currentItem;
        handler.post(new LoadItemRunnable(this, currentItem.getMetadataUrl()));
    }

    protected void onPlaybackStopped() {
        if (lastItem != null) {
            // Runs at once, unlike the posted stops on completion and pause.
            stopItem(lastItem.getUri());
        }
    }

    /** The item ended; its stream (if any) is no longer polled. */
    protected void onPlaybackCompleted() {
        if (lastItem != null) {
            handler.post(new StopItemRunnable(this, lastItem.getUri()));
        }
    }

    protected void onPlaybackPaused(String url, long playbackPosition) {
        handler.post(new StopItemRunnable(this, url));
    }

    protected void onPlaybackSkipped() {
        notifyTrackChanged();
    }

    protected void onPlaybackRewound() {
        notifyTrackChanged();
    }

    // ---- state, broadcasts and notification

    void setState(PlayerState state) {
        // Even an unchanged state is mirrored and broadcast.
        playerState = state;
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATE, state.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, getServiceType());
        sendBroadcast(intent);
    }

    private void broadcastPosition() {
        Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // -1 once no track is in the player.
        intent.putExtra(EXTRA_SEEK_POSITION, getPosition());
        sendBroadcast(intent);
    }

    void notifyTrackChanged() {
        Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /** The now-playing text of the current item and its stream status. */
    String createTrackInfo() {
        if (currentItem == null) {
            return "";
        }
        // E.g. title "Jazz" with song title "Blue" gives "Jazz - Blue"; an empty title shows the
        // URI instead.
        String text = currentItem.getTitle().length() > 0 ? currentItem.getTitle() : currentItem.getUri();
        // empty() is matched by identity; its song title is never shown.
        if (metadata != null && metadata != TrackMetadata.empty() && metadata.getSongTitle().length() > 0) {
            text = text + " - " + metadata.getSongTitle();
        }
        return text;
    }

    /** Sets and broadcasts the now-playing text, and shows it in the notification while playing. */
    void publishTrackInfo(String text) {
        nowPlayingText = text;
        Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, text);
        sendBroadcast(intent);
        // Only while playing; the paused and loading texts are set by their own paths.
        if (playerState == PlayerState.Playing) {
            updateNotification(text + " (" + getString(R.string.audio_notification_playing) + ")");
        }
    }

    /** Runs the service in the foreground with the text (again with the same id: the text changes). */
    @SuppressWarnings("deprecation")
    void updateNotification(String text) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from API 26; creating the same id again does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_launcher_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true);
        // The activity class a tap opens; with none, the notification opens nothing.
        String owner = playlist != null ? playlist.getOwner() : "";
        if (owner != null && owner.length() > 0) {
            Intent open = new Intent().setComponent(new ComponentName(this, owner))
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT: every update replaces the same intent.
            // FLAG_IMMUTABLE is added from API 23.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));
        }
        // The same id replaces the shown notification instead of adding one.
        startForeground(getNotificationId(), builder.build());
        foreground = true;
    }

    // ---- stream status polling (ServiceResultListener, LoadItemRunnable, StopItemRunnable)

    boolean shouldPollMetadata(String url) {
        // Polls only a stream not marked bad, while playing or preparing, and only the current
        // item's status URL, so a stale poll for an earlier item is dropped.
        return url != null && url.length() > 0 && !url.equals(lastBad7Html)
                && (playerState == PlayerState.Playing || playerState == PlayerState.Preparing)
                && currentItem != null && url.equals(currentItem.getMetadataUrl());
    }

    /** Fetches the stream's status now, unless a fetch is running or the stream is not polled. */
    void loadItem(String url) {
        pendingPoll = null;
        // One fetch at a time; a call during a fetch is dropped.
        if (metadataTask == null && shouldPollMetadata(url)) {
            metadataUrl = url;
            metadataTask = new MetadataFetchTask(new ServiceResultListener(this));
            metadataTask.execute(url);
        }
    }

    void scheduleMetadataPoll(String url, long delay) {
        // Replaces any earlier scheduled poll, so at most one is pending.
        handler.removeCallbacks(pendingPoll);
        pendingPoll = new LoadItemRunnable(this, url);
        handler.postDelayed(pendingPoll, delay);
    }

    void onMetadataRequestDone() {
        metadataTask = null;
    }

    /** Ends the polling of this stream, if it is the one polled, and forgets its status. */
    void stopItem(String url) {
        // Another URL leaves the current polling running.
        if (url != null && url.equals(metadataUrl)) {
            stopMetadata();
        }
    }

    private void stopMetadata() {
        handler.removeCallbacks(pendingPoll);
        pendingPoll = null;
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        metadataUrl = null;
        // Cleared so createTrackInfo drops the old song title.
        metadata = null;
    }

    /** Publishes the now-playing text again when the stream status changed it. */
    void refreshMetadataState() {
        String text = createTrackInfo();
        // Published only on a change, so unchanged polls cause no broadcast or notification
        // rebuild.
        if (!text.equals(nowPlayingText)) {
            publishTrackInfo(text);
        }
    }
}

package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and brings its playlist together with this screen's playlist.
 */
final class PlaybackServiceConnection22 implements ServiceConnection {
    final Radio135584 radio;

    PlaybackServiceConnection22(Radio135584 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceBound = true;
        // syncSetup and refreshNowPlaying run before the paused check, so the screen already shows
        // the service state.
        Radio135584.syncSetup();
        this.radio.refreshNowPlaying();
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            Radio135584.resumeFromPause(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist asPlaylist = this.radio.audioService.getPlaylist();
            // A service with an empty or null playlist takes this screen's playlist and playing
            // index.
            if (asPlaylist == null || asPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.onPlaylistChanged();
                this.radio.audioService.setCurrentIndex(Radio135584.getPlayingIndex());
            } else if (this.radio.playlist.matches(asPlaylist)) {
                this.radio.playlist = asPlaylist;
                this.radio.audioService.onPlaylistChanged();
                this.radio.audioService.setCurrentIndex(Radio135584.getPlayingIndex());
                Radio135584.getPlayingIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(asPlaylist);
                }
            }
            Radio135584.getPlayingIndex();
            // Views are re-synced only when needsListRefresh was set before the bind.
            if (this.radio.needsListRefresh) {
                Radio135584.syncPlaylistViews(this.radio);
                Radio135584.syncCacheViews(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
    }
}

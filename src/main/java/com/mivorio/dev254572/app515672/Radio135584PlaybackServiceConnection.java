/*
 * Connects Radio135584 to the playback AudioService. On connection it keeps the service, marks it
 * bound, refreshes the now-playing display, and starts the progress indicator blinking when this
 * screen's playlist is paused there. It then aligns playlists. A service without one is given the
 * screen's playlist. A service whose playlist matches keeps it, and the screen and list adapter
 * switch to that same instance. Disconnection only clears serviceBound, and audioService keeps its
 * last value.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio135584PlaybackServiceConnection implements ServiceConnection {
    final Radio135584 radio;

    Radio135584PlaybackServiceConnection(Radio135584 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        // The cast expects a ServiceBinder; a binder of any other type throws ClassCastException
        // here.
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceBound = true;
        this.radio.refreshNowPlaying();
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            this.radio.progressIndicator.startBlinking();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist asPlaylist = this.radio.audioService.getPlaylist();
            // A service with an empty or null playlist takes this screen's playlist and repeat
            // mode.
            if (asPlaylist == null || asPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.updatePlaylist();
                this.radio.audioService.setRepeatMode(this.radio.playlist.getRepeatMode());
            } else if (this.radio.playlist.matches(asPlaylist)) {
                // Once replaced, the screen and adapter see the service's own playlist object, so
                // edits the service makes show up without copying.
                this.radio.playlist = asPlaylist;
                this.radio.audioService.updatePlaylist();
                this.radio.audioService.setRepeatMode(this.radio.playlist.getRepeatMode());
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(asPlaylist);
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
    }
}

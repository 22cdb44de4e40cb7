/*
 * Turns the playlist manager's result broadcasts into changes on one Radio131802 activity. For
 * LOADED and EXPANDED it computes, before swapping anything, whether the audio service should
 * follow. It then installs the manager's static current playlist with the stored repeat mode and
 * the activity's playlist mode, syncs it and redraws the list. LOADED also saves the list and
 * refreshes the now-playing display, while EXPANDED hides the refresh spinner. NOT_LOADED starts
 * an expansion, and an ERROR broadcast carrying ERROR_EXPANDING hides the spinner too.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio131802PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, audioService and views onReceive reads and writes; fixed at
     * construction.
     */
    final Radio131802 radio;

    public Radio131802PlaylistManagerReceiver(Radio131802 radio) {
        super();
        this.radio = radio;
    }

    /**
     * LOADED and EXPANDED both install the manager's playlist with repeat OFF and the current
     * mode, and hand it to the service. Only LOADED saves the playlist again. NOT_LOADED starts an
     * expansion.
     */
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Declared once and assigned only in the LOADED and EXPANDED branches.
        RepeatMode repeatMode;
        if("com.mivorio.dev254572.app515672.Radio131802.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean isPlaying = false;
            if(radio.audioService != null) {
                // isPlaying is computed before the playlist is replaced, so it reflects whether
                // the service was on the previous playlist.
                isPlaying = radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist);
            }
            // The stored REPEAT_MODE wins, and Radio131802.getDefaultRepeatMode() supplies the
            // name only when nothing is stored; a stored string that is not a RepeatMode name
            // makes valueOf throw.
            repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio131802.getDefaultRepeatMode().name()));
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio131802_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null) {
                // The reference is replaced first, so the settings and every call below act on the
                // new list.
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                radio.savePlaylist();
                if(isPlaying) {
                    // isPlaying is only true when audioService was non-null above, so this
                    // dereference follows that earlier check.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
                radio.updateNowPlayingUi();
                if(radio.audioService != null) {
                    if(radio.isPlayingThisPlaylist()) {
                        if(radio.audioService.getState() == PlayerState.Paused) {
                            // Blinking needs a bound service paused on this playlist and an
                            // existing progress indicator; if any of these is missing, the blink
                            // is skipped.
                            if(radio.progressIndicator != null) {
                                radio.progressIndicator.startBlinking();
                            }
                        }
                    }
                }
            }
        } else if("com.mivorio.dev254572.app515672.Radio131802.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Runs when nothing could be loaded.
            radio.expandPlaylist();
        } else if("com.mivorio.dev254572.app515672.Radio131802.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Computed before radio.playlist is replaced, as in the LOADED branch, so it still
            // compares against the old list.
            boolean isPlaying = false;
            if(radio.audioService != null) {
                isPlaying = radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist);
            }
            repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio131802.getDefaultRepeatMode().name()));
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio131802_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                // An expanded list is not saved here, unlike a loaded one.
                radio.updateList(radio.getListView());
                if(isPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
            }
            // Runs whether or not the manager had a playlist.
            radio.hideRefreshProgress();
        } else if(!"com.mivorio.dev254572.app515672.Radio131802.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev254572.app515672.Radio131802.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only an ERROR action reaches this block; SAVED and unknown actions fall through with
            // no effect. A missing STATUS extra is ignored.
            String statusString = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
            if(statusString != null) {
                // The status must be a PlaylistStatus name, or valueOf throws.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                // ERROR_EXPANDING is the only status that changes the UI.
                switch(status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

/*
 * Binds Radio132079 to the audio service. On connect it stores the service, marks it bound,
 * refreshes the now-playing display and reconciles the activity's playlist with the service's
 * playlist.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio132079AudioServiceConnection
  implements ServiceConnection
{
  final Radio132079 radio;

  Radio132079AudioServiceConnection(Radio132079 radio)
  {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName name, IBinder paramIBinder)
  {
    this.radio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.radio.audioBound = true;
    this.radio.updateNowPlaying();

    // A paused player on this playlist gets the blinking time display.
    if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused))
    {
      this.radio.startProgressBlink();
    }
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist newPlaylist = this.radio.audioService.getPlaylist();
      // A missing or empty service playlist is given the activity's one. A non-empty one replaces
      // the activity's only when they match, so a different playlist in the service is left in
      // place.
      if ((newPlaylist != null) && (newPlaylist.size() != 0))
      {
        if (this.radio.playlist.matches(newPlaylist))
        {
          this.radio.playlist = newPlaylist;
          this.radio.audioService.updatePlaylist();
          // Repeat is switched to OFF in both branches rather than taken from the playlist.
          this.radio.audioService.setRepeatMode(RepeatMode.OFF);
          PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(newPlaylist);
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.updatePlaylist();
        this.radio.audioService.setRepeatMode(RepeatMode.OFF);
      }
      // A pending restore redraws the list and now-playing text once the playlist is settled.
      if (this.radio.restorePending)
      {
        this.radio.refreshList(this.radio.getListView());
        this.radio.updateNowPlaying();
      }
    }
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the bound flag is cleared; audioService keeps its last value.
    this.radio.audioBound = false;
  }
}

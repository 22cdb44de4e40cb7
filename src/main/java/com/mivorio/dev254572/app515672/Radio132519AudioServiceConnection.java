package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Radio132519 to AudioService: adopts the service's playlist when it is the same, else
 * hands it the station's own, and shows what plays.
 */
final class Radio132519AudioServiceConnection
  implements ServiceConnection
{
  final Radio132519 radio;

  Radio132519AudioServiceConnection(Radio132519 radio)
  {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName name, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder whose service is an AudioService, or this cast throws.
    this.radio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.radio.serviceBound = true;
    this.radio.updateNowPlaying();

    // The time blinks while the service is paused on this same playlist.
    if ((this.radio.audioService != null) && (this.radio.isPlaylistPlaying()) && (this.radio.audioService.getState() == PlayerState.Paused))
      this.radio.progressIndicator.startBlinking();
    // Without a screen playlist, the service keeps whatever it holds, and only the title and blink
    // state are updated.
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist newPlaylist = this.radio.audioService.getPlaylist();
      if ((newPlaylist != null) && (newPlaylist.size() != 0))
      {
        // When the service already holds this playlist, the screen adopts the service's instance.
        if (this.radio.playlist.matches(newPlaylist))
        {
          this.radio.playlist = newPlaylist;
          this.radio.audioService.updatePlaylist();
          // Repeat is always OFF for this station and is applied after updatePlaylist in both
          // branches.
          this.radio.audioService.setRepeatMode(RepeatMode.OFF);
          PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(newPlaylist);
        }
      }
      else
      {
        // Reached only when the service has no playlist or an empty one. A different non-empty
        // playlist keeps playing.
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.updatePlaylist();
        this.radio.audioService.setRepeatMode(RepeatMode.OFF);
      }
      // The list refresh runs whether the playlist was adopted, handed over or left alone.
      if (this.radio.pendingRefresh)
        this.radio.refreshListView(this.radio.getListView());
    }
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    // audioService keeps its last reference after disconnect; only the bound flag changes.
    this.radio.serviceBound = false;
  }
}

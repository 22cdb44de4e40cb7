/*
 * Binding callback that hands Radio132080 the AudioService and reconciles their playlists. On
 * connect it stores the service, marks it bound, refreshes the now-playing display, and starts the
 * time blink when the service is paused on this playlist. It then either adopts the service's
 * matching playlist or gives the service the activity's own. Disconnect only clears serviceBound
 * and leaves audioService set.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio132080AudioServiceConnection
  implements ServiceConnection
{
  final Radio132080 radio;

  Radio132080AudioServiceConnection(Radio132080 radio)
  {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName name, IBinder paramIBinder)
  {
    this.radio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.radio.serviceBound = true;
    this.radio.updateNowPlaying();

    if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused))
    {
      this.radio.startTimeBlink();
    }
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist newPlaylist = this.radio.audioService.getPlaylist();
      // A null or empty service playlist means nothing is loaded there, so the activity's list is
      // pushed in; a non-empty playlist that does not match is left alone.
      if ((newPlaylist != null) && (newPlaylist.size() != 0))
      {
        if (this.radio.playlist.matches(newPlaylist))
        {
          this.radio.playlist = newPlaylist;
          this.radio.audioService.updatePlaylist();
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
      if (this.radio.needsSync)
      {
        this.radio.refreshList(this.radio.getListView());
        this.radio.updateNowPlaying();
      }
    }
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.serviceBound = false;
  }
}

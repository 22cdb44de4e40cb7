/*
 * On cancel it calls trackInfoTask.cancel(true), clears trackInfoTask and pendingTrack, and
 * removes dialog 3 so that it is rebuilt when next shown; with no task running it changes nothing.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Stops Radio132518's running track-info fetch when its progress dialog is cancelled.
 */
final class Radio132518ProgressCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio132518 radio;

  Radio132518ProgressCancelListener(Radio132518 radio)
  {
    this.radio = radio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    if (this.radio.trackInfoTask != null)
    {
      this.radio.trackInfoTask.cancel(true);
      this.radio.trackInfoTask = null;
      this.radio.pendingTrack = null;
      this.radio.removeDialog(3);
    }
  }
}

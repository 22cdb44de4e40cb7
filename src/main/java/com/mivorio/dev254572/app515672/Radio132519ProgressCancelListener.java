/*
 * Cancelling the track-info progress dialog cancels the running fetch task, forgets the item it
 * was for and removes dialog 3; when no task is set, the cancel does nothing further.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Stops Radio132519's running track-info fetch when its progress dialog is cancelled.
 */
final class Radio132519ProgressCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio132519 radio;

  Radio132519ProgressCancelListener(Radio132519 radio)
  {
    this.radio = radio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    if (this.radio.trackInfoTask != null)
    {
      this.radio.trackInfoTask.cancel(true);
      this.radio.trackInfoTask = null;
      this.radio.pendingTrackItem = null;
      this.radio.removeDialog(3);
    }
  }
}

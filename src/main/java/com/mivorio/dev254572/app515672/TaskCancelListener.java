/*
 * Handles cancelling a dialog by stopping the pending track-info task, clearing the radio's
 * references to it and its item, and removing dialog 3.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class TaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio132079 radio;

  TaskCancelListener(Radio132079 radio)
  {
    this.radio = radio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    // With no task pending, nothing is cleared or removed, so a repeated cancel has no effect.
    if (this.radio.trackInfoTask != null)
    {
      this.radio.trackInfoTask.cancel(true);
      this.radio.trackInfoItem = null;
      this.radio.trackInfoTask = null;
      this.radio.removeDialog(3);
    }
  }
}

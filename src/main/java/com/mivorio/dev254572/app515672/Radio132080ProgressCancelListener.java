/*
 * On cancel it calls pendingTask.cancel(true), clears pendingTask and pendingItem, and removes
 * dialog 3; when pendingTask is null nothing is changed.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Stops Radio132080's running track-info fetch when its progress dialog is cancelled.
 */
final class Radio132080ProgressCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio132080 radio;

  Radio132080ProgressCancelListener(Radio132080 radio)
  {
    this.radio = radio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    if (this.radio.pendingTask != null)
    {
      this.radio.pendingTask.cancel(true);
      this.radio.pendingTask = null;
      this.radio.pendingItem = null;
      this.radio.removeDialog(3);
    }
  }
}

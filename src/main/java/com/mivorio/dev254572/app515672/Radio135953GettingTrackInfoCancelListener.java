package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
* Cancels the running track info fetch when the "getting track info" dialog is cancelled.
*/
final class Radio135953GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {
  final Radio135953 radio;

  Radio135953GettingTrackInfoCancelListener(Radio135953 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // With no task set, nothing is cleared and removeDialog is not called.
    if (radio.trackInfoTask != null) {
      radio.trackInfoTask.cancel(true);
      radio.trackInfoTask = null;
      radio.trackInfoItem = null;
      // removeDialog also drops the cached dialog, so the next showDialog(3) builds a fresh one.
      radio.removeDialog(3);
    }
  }
}

package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
* Clears the track info flag when the track info dialog is cancelled.
*/
final class Radio135953TrackInfoCancelListener implements DialogInterface.OnCancelListener {
  final Radio135953 radio;

  Radio135953TrackInfoCancelListener(Radio135953 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // Cancel clears the flag just as the button listener does.
    radio.showingTrackInfo = false;
  }
}

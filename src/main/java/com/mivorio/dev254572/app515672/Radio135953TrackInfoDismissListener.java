package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
* Clears the track info flag when the track info button is clicked.
*/
final class Radio135953TrackInfoDismissListener implements DialogInterface.OnClickListener {
  final Radio135953 radio;

  Radio135953TrackInfoDismissListener(Radio135953 radio) {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Any button clears the flag, since which is not checked.
    radio.showingTrackInfo = false;
  }
}

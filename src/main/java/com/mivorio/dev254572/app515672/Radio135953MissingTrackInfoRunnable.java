package com.mivorio.dev254572.app515672;

import android.widget.Toast;

/**
* Posted when the track info dialog has no item to show: closes the progress dialog and says so.
*/
final class Radio135953MissingTrackInfoRunnable implements Runnable {
  final Radio135953 radio;

  Radio135953MissingTrackInfoRunnable(Radio135953 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    // A long toast is the only feedback; no track info dialog opens in this case.
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}

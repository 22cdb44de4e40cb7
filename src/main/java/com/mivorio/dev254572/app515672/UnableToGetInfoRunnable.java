/*
 * Closes dialog 3 on the radio and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev254572.app515672;

import android.widget.Toast;

final class UnableToGetInfoRunnable
  implements Runnable
{
  final Radio132079 radio;

  UnableToGetInfoRunnable(Radio132079 radio)
  {
    this.radio = radio;
  }

  public final void run()
  {
    // The dialog is removed first, then the toast is shown.
    this.radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}

package com.mivorio.dev254572.app515672;

import android.widget.Toast;

/**
 * Closes Radio132080's progress dialog and says that no track info can be had.
 */
final class NullItemRunnable
  implements Runnable
{
  final Radio132080 radio;

  NullItemRunnable(Radio132080 radio)
  {
    this.radio = radio;
  }

  public final void run()
  {
    // Dialog 3 is removed, and a long toast reports the missing info.
    this.radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}

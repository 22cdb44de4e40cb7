/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio132079DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio132079 radio;

  Radio132079DialogCancelListener(Radio132079 radio)
  {
    this.radio = radio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}

/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it listens to is
 * clicked, whatever which is.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio132079DialogClickListener
  implements DialogInterface.OnClickListener
{
  final Radio132079 radio;

  Radio132079DialogClickListener(Radio132079 radio)
  {
    this.radio = radio;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}

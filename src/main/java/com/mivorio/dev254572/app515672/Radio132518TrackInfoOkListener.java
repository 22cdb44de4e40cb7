package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Marks Radio132518's track-info dialog as closed when its OK button is pressed.
 */
final class Radio132518TrackInfoOkListener
  implements DialogInterface.OnClickListener
{
  final Radio132518 radio;

  Radio132518TrackInfoOkListener(Radio132518 paramRadio132518)
  {
    this.radio = paramRadio132518;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.radio.showingTrackInfo = false;
  }
}

package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Marks Radio132518's track-info dialog as closed when its OK button is pressed.
 */
final class Radio132518TrackInfoOkListener
  implements DialogInterface.OnClickListener
{
  final Radio132518 radio;

  Radio132518TrackInfoOkListener(Radio132518 radio)
  {
    this.radio = radio;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // The OK and cancel paths both clear the flag, one for each way the dialog closes.
    this.radio.showingTrackInfo = false;
  }
}

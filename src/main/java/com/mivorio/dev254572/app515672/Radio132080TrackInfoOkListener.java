package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Marks Radio132080's track-info dialog as closed when its OK button is pressed.
 */
final class Radio132080TrackInfoOkListener
  implements DialogInterface.OnClickListener
{
  final Radio132080 radio;

  Radio132080TrackInfoOkListener(Radio132080 radio)
  {
    this.radio = radio;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // The OK and cancel paths both clear the flag, one for each way the dialog closes.
    this.radio.showingTrackInfo = false;
  }
}

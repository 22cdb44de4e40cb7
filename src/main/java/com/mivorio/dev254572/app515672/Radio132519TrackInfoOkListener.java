package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Marks Radio132519's track-info dialog as closed when its OK button is pressed.
 */
final class Radio132519TrackInfoOkListener
  implements DialogInterface.OnClickListener
{
  final Radio132519 radio;

  Radio132519TrackInfoOkListener(Radio132519 radio)
  {
    this.radio = radio;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // Together with the cancel listener, this keeps showingTrackInfo false once the dialog is
    // closed.
    this.radio.showingTrackInfo = false;
  }
}

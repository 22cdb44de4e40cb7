package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Marks Radio132518's track-info dialog as closed when it is cancelled.
 */
final class Radio132518TrackInfoCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio132518 radio;

  Radio132518TrackInfoCancelListener(Radio132518 radio)
  {
    this.radio = radio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    // Cancelling, for example with Back, must clear the flag too, or it stays true after the
    // dialog closes.
    this.radio.showingTrackInfo = false;
  }
}

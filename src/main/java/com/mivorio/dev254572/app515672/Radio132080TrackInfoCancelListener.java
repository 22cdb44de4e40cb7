package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Marks Radio132080's track-info dialog as closed when it is cancelled.
 */
final class Radio132080TrackInfoCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio132080 radio;

  Radio132080TrackInfoCancelListener(Radio132080 radio)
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

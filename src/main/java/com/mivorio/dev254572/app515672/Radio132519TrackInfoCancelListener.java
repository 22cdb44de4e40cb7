package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Marks Radio132519's track-info dialog as closed when it is cancelled.
 */
final class Radio132519TrackInfoCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio132519 radio;

  Radio132519TrackInfoCancelListener(Radio132519 radio)
  {
    this.radio = radio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    // Cancel and the OK button both clear this flag.
    this.radio.showingTrackInfo = false;
  }
}

package com.mivorio.dev254572.app515672;

/**
 * Hands a live stream's metadata to Radio132518; a failed page (codes -1 and -3) is remembered so
 * it is not fetched again.
 */
final class UrlFetchCallback
  implements PlaybackListener
{
  final Radio132518 radio;
  final AudioItem item;

  UrlFetchCallback(Radio132518 paramRadio132518, AudioItem paramAudioItem)
  {
    this.radio = paramRadio132518;
    this.item = paramAudioItem;
  }

  public final void onResult(TrackMetadata paramTrackMetadata)
  {
    Radio132518.finishTrackInfoFor(this.radio, this.item, paramTrackMetadata);
  }

  public final void onError(String paramString, int paramInt)
  {
    switch (paramInt)
    {
    case MetadataFetchTask.ERROR_BAD_FIGURE:
    case MetadataFetchTask.ERROR_NO_STATUS_LINE:
      this.radio.lastLoadedUrl = paramString;
      break;
    default:
      break;
    }
  }
}

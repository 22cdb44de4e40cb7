package com.mivorio.dev254572.app515672;

/**
 * Hands a live stream's metadata to Radio132080; a failed page (codes -1 and -3) is remembered so
 * it is not fetched again.
 */
final class MetadataListenerA
  implements PlaybackListener
{
  final Radio132080 radio;
  final AudioItem item;

  MetadataListenerA(Radio132080 paramRadio132080, AudioItem paramAudioItem)
  {
    this.radio = paramRadio132080;
    this.item = paramAudioItem;
  }

  public final void onResult(TrackMetadata paramTrackMetadata)
  {
    this.radio.loadTrackMetadata(this.item, paramTrackMetadata);
  }

  public final void onError(String paramString, int paramInt)
  {
    switch (paramInt)
    {
    case MetadataFetchTask.ERROR_BAD_FIGURE:
    case MetadataFetchTask.ERROR_NO_STATUS_LINE:
      this.radio.lastBadHtml = paramString;
      break;
    default:
      break;
    }
  }
}

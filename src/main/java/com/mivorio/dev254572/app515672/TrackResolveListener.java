package com.mivorio.dev254572.app515672;

/**
 * Receives the result of resolving a track and records URLs that failed.
 */
final class TrackResolveListener
  implements PlaybackListener
{
  final Radio132079 radio;
  final AudioItem item;

  TrackResolveListener(Radio132079 paramRadio132079, AudioItem paramAudioItem)
  {
    this.radio = paramRadio132079;
    this.item = paramAudioItem;
  }

  public final void onResult(TrackMetadata paramTrackMetadata)
  {
    this.radio.showTrackInfo(this.item, paramTrackMetadata);
  }

  public final void onError(String paramString, int paramInt)
  {
    switch (paramInt)
    {
    // Only codes -3 and -1 mark the URL as bad; other codes are ignored.
    case MetadataFetchTask.ERROR_BAD_FIGURE:
    case MetadataFetchTask.ERROR_NO_STATUS_LINE:
      this.radio.lastHtml = paramString;
      break;
    default:
      break;
    }
  }
}

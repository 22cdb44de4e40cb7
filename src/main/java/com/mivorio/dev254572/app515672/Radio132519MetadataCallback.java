package com.mivorio.dev254572.app515672;

/**
 * Hands a live stream's metadata to Radio132519; a failed page (codes -1 and -3) is remembered so
 * it is not fetched again.
 */
final class Radio132519MetadataCallback
  implements PlaybackListener
{
  final Radio132519 radio;
  final AudioItem item;

  Radio132519MetadataCallback(Radio132519 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  public final void onResult(TrackMetadata metadata)
  {
    // Forwards the metadata together with the item this callback was created for.
    this.radio.postTrackInfo(this.item, metadata);
  }

  public final void onError(String url, int errorCode)
  {
    switch (errorCode)
    {
    case MetadataFetchTask.ERROR_BAD_FIGURE:
    case MetadataFetchTask.ERROR_NO_STATUS_LINE:
      // Only these two codes record the URL; any other error leaves lastHtml as it was.
      this.radio.lastHtml = url;
      break;
    default:
      break;
    }
  }
}

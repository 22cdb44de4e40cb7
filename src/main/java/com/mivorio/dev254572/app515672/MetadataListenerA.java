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

  MetadataListenerA(Radio132080 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  /**
   * This is also called after a failed fetch, then with an empty TrackMetadata.
   */
  public final void onResult(TrackMetadata metadata)
  {
    this.radio.loadTrackMetadata(this.item, metadata);
  }

  public final void onError(String url, int errorCode)
  {
    // Other codes, HTTP statuses and -2 included, leave lastBadHtml as it was.
    switch (errorCode)
    {
    case MetadataFetchTask.ERROR_BAD_FIGURE:
    case MetadataFetchTask.ERROR_NO_STATUS_LINE:
      this.radio.lastBadHtml = url;
      break;
    default:
      break;
    }
  }
}

/*
 * Receives the result of resolving one track. On success it passes the stored item and its
 * metadata to the radio's showTrackInfo. On failure it only records the URL.
 */
package com.mivorio.dev254572.app515672;

final class TrackResolveListener
  implements PlaybackListener
{
  final Radio132079 radio;
  final AudioItem item;

  TrackResolveListener(Radio132079 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  public final void onResult(TrackMetadata metadata)
  {
    this.radio.showTrackInfo(this.item, metadata);
  }

  public final void onError(String url, int errorCode)
  {
    switch (errorCode)
    {
    // Only these two error codes save the URL in lastHtml; any other code is ignored and the field
    // keeps its value.
    case MetadataFetchTask.ERROR_BAD_FIGURE:
    case MetadataFetchTask.ERROR_NO_STATUS_LINE:
      this.radio.lastHtml = url;
      break;
    default:
      break;
    }
  }
}

package com.mivorio.dev254572.app515672;

/**
* Receives the stream metadata of an item, or remembers the stream whose status page failed.
*/
final class ShoutcastInfoCallback implements PlaybackListener {
  final Radio135953 radio;
  final AudioItem item;

  ShoutcastInfoCallback(Radio135953 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onResult(TrackMetadata metadata) {
    Radio135953.dispatchTrackInfo(radio, item, metadata);
  }

  @Override
  public final void onError(String url, int errorCode) {
    // Only -1 and -3 (a page that is not a status page) record the url.
    if (errorCode == MetadataFetchTask.ERROR_NO_STATUS_LINE || errorCode == MetadataFetchTask.ERROR_BAD_FIGURE) {
      // Each bad page overwrites lastHtml, so only the most recent url is kept; other codes leave
      // it unchanged.
      radio.lastHtml = url;
    }
  }
}

/*
 * Runs once a file's tags have been read: it removes the progress dialog, clears the pending task
 * and item, fills the track-info fields and shows the info dialog. Null metadata gives empty
 * artist, album and year. Title and description always come from the item, and the Shoutcast field
 * is always cleared.
 */
package com.mivorio.dev254572.app515672;

/**
 * Fills Radio132519's track-info fields from a file's tags and replaces the progress dialog (3)
 * with the info dialog (2).
 */
final class Radio132519TrackInfoCallback
  implements MetadataListener
{
  final Radio132519 radio;
  final AudioItem item;

  Radio132519TrackInfoCallback(Radio132519 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  public final void onMetadataReady(FileMetadata metadata)
  {
    this.radio.removeDialog(3);
    // Once the task is cleared, a later cancel of the progress dialog does nothing.
    this.radio.trackInfoTask = null;
    this.radio.pendingTrackItem = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    if (metadata != null)
    {
      this.radio.trackInfoArtist = metadata.getArtist();
      this.radio.trackInfoAlbum = metadata.getAlbum();
      this.radio.trackInfoYear = metadata.getYear();
    }
    else
    {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}

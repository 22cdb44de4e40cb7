/*
 * Also drops trackInfoTask and pendingTrack and takes title and description from the AudioItem.
 * Artist, album and year fall back to empty strings when no FileMetadata was found,
 * trackInfoShoutcast is emptied on both paths, and a "MediaMetadata" analytics event is logged.
 */
package com.mivorio.dev254572.app515672;

/**
 * Fills Radio132518's track-info fields from a file's tags and replaces the progress dialog (3)
 * with the info dialog (2).
 */
final class Radio132518TrackInfoCallback
  implements MetadataListener
{
  final Radio132518 radio;
  final AudioItem item;

  Radio132518TrackInfoCallback(Radio132518 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  public final void onMetadataReady(FileMetadata metadata)
  {
    this.radio.removeDialog(3);
    this.radio.trackInfoTask = null;
    this.radio.pendingTrack = null;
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

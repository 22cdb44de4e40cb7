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

  Radio132519TrackInfoCallback(Radio132519 paramRadio132519, AudioItem paramAudioItem)
  {
    this.radio = paramRadio132519;
    this.item = paramAudioItem;
  }

  public final void onMetadataReady(FileMetadata paramFileMetadata)
  {
    this.radio.removeDialog(3);
    this.radio.trackInfoTask = null;
    this.radio.pendingTrackItem = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    if (paramFileMetadata != null)
    {
      this.radio.trackInfoArtist = paramFileMetadata.getArtist();
      this.radio.trackInfoAlbum = paramFileMetadata.getAlbum();
      this.radio.trackInfoYear = paramFileMetadata.getYear();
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

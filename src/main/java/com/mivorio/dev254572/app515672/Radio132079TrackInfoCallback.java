/*
 * Copies one AudioItem's tag metadata into Radio132079's track-info fields, clears trackInfoTask
 * and trackInfoItem, then removes dialog 3, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev254572.app515672;

final class Radio132079TrackInfoCallback
  implements MetadataListener
{
  final Radio132079 radio;
  final AudioItem item;

  Radio132079TrackInfoCallback(Radio132079 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  public final void onMetadataReady(FileMetadata fileMetadata)
  {
    this.radio.removeDialog(3);
    this.radio.trackInfoTask = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    // A null result still opens the dialog: artist, album and year become empty strings, while
    // title and description come from the item itself.
    if (fileMetadata != null)
    {
      this.radio.trackInfoArtist = fileMetadata.getArtist();
      this.radio.trackInfoAlbum = fileMetadata.getAlbum();
      this.radio.trackInfoYear = fileMetadata.getYear();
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
    this.radio.trackInfoItem = null;
    this.radio.showDialog(2);
    Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}

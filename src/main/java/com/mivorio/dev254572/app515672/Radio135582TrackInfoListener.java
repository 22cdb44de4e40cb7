/*
 * Passes a metadata result for one item straight to the activity's showTrackInfo. On error it
 * shows nothing, and only the string for two error codes is kept, in lastFetchedHtml.
 */
package com.mivorio.dev254572.app515672;

final class Radio135582TrackInfoListener
    implements PlaybackListener
{
    final Radio135582 radio;
    final AudioItem item;

    Radio135582TrackInfoListener(Radio135582 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    public final void onResult(TrackMetadata trackmetadata)
    {
        radio.showTrackInfo(item, trackmetadata);
    }

    public final void onError(String s, int i)
    {
        // Codes -3 and -1 store the reported string in lastFetchedHtml, and every other code is
        // ignored.
        switch (i)
        {
        case MetadataFetchTask.ERROR_BAD_FIGURE:
        case MetadataFetchTask.ERROR_NO_STATUS_LINE:
            radio.lastFetchedHtml = s;
            break;
        default:
            break;
        }
    }
}

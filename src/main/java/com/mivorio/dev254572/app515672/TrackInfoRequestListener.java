package com.mivorio.dev254572.app515672;

// Receives the track info of an item, or remembers the source that failed.
final class TrackInfoRequestListener implements PlaybackListener
{   final Radio135872 radio;
    final AudioItem item;

    TrackInfoRequestListener(Radio135872 radio, AudioItem item)
    {   this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResult(TrackMetadata info)
    {   this.radio.showTrackInfo(this.item, info);
    }

    @Override
    public final void onError(String muri, int httpStatus)
    {   // Only statuses -3 and -1 record the uri; other errors are dropped.
        switch(httpStatus)
        {   case MetadataFetchTask.ERROR_BAD_FIGURE:
            case MetadataFetchTask.ERROR_NO_STATUS_LINE:
            {   // Remember the uri that failed
                this.radio.lastBad7Html = muri;
                break;
            }
            default: break;
        }
    }
}

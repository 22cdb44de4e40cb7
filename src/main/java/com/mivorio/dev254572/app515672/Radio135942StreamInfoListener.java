package com.mivorio.dev254572.app515672;

// Receives the stream info of an item, or remembers the stream whose status page failed.
final class Radio135942StreamInfoListener implements PlaybackListener
{   final Radio135942 radio;
    final AudioItem item;

    Radio135942StreamInfoListener(Radio135942 radio, AudioItem item)
    {   this.radio = radio;
        this.item = item;
    }

    /**
     * The item captured at construction is passed on, so the result stays tied to the item that
     * was asked about.
     */
    @Override
    public final void onResult(TrackMetadata info)
    {   this.radio.showMetadata(this.item, info);
    }

    @Override
    public final void onError(String url, int errorCode)
    {   // Only -3 and -1 (a page that is not a status page) record the url.
        // Other codes are dropped with no message, and lastBadHtml keeps its previous value.
        switch(errorCode)
        {   case MetadataFetchTask.ERROR_BAD_FIGURE:
            case MetadataFetchTask.ERROR_NO_STATUS_LINE:
            {   this.radio.lastBadHtml = url;
                break;
            }
            default: break;
        }
    }
}

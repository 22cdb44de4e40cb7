/*
 * Reads tag metadata for a path or URL on a background thread and hands a FileMetadata to a
 * listener on the main thread. doInBackground runs the MediaMetadataRetriever extraction,
 * onPostExecute delivers the result unless the task was cancelled, and onCancelled drops the
 * listener so nothing is delivered afterwards.
 */
package com.mivorio.dev254572.app515672;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

public final class FileMetadataTask extends AsyncTask<String, Void, FileMetadata> implements Cancelable {

    private MetadataListener mListener;

    public FileMetadataTask(MetadataListener listener) {
        this.mListener = listener;
    }

    /**
     * Only the first argument is used; null or empty input, or a runtime exception from the
     * retriever, yields FileMetadata.empty().
     */
    private static FileMetadata extractMetadata(String... params) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        if (params[0] != null && params[0].length() > 0) {
            try {
                // From API 14 the overload taking a header map is used, with an empty map.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mmr.setDataSource(params[0], new HashMap<String, String>());
                } else {
                    mmr.setDataSource(params[0]);
                }
                // Artist falls back to the album artist when the artist tag is absent; missing
                // tags become empty strings in the builder.
                return new MetadataBuilder()
                    .setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                                          ? mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                          : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (RuntimeException re) {
                re.printStackTrace();
            } finally {
                // Runs after the result is built as well as after a caught failure, so the
                // retriever is released before returning.
                try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        return FileMetadata.empty();
    }

    @Override
    protected final FileMetadata doInBackground(String... params) {
        return extractMetadata(params);
    }

    @Override
    protected final void onPostExecute(FileMetadata result) {
        if (isCancelled()) {
            return;
        }
        if (mListener != null) {
            mListener.onMetadataReady(result);
        }
    }

    @Override
    protected final void onCancelled() {
        mListener = null;
    }

}

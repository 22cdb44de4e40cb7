/*
 * Runs off the UI thread to build the status page address from the stream's scheme, host and port,
 * fetch it with ten-second timeouts, and decode it in the charset the reply names. The line is
 * then split into six numbers and a title. Every failure returns TrackMetadata.empty() with
 * mErrorCode set; onPostExecute then calls onError before onResult, unless the task was cancelled.
 */
package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Fetches the SHOUTcast status page /7.html from the server of a stream (params[0], the stream's
 * address) and reads its one line "current,status,peak,max,unique,bitrate,song title", which the
 * server may wrap in html and body tags.
 */
public final class MetadataFetchTask extends AsyncTask<String, Void, TrackMetadata> implements Cancelable {

    /**
     * The negative codes cannot clash with HTTP statuses, which mErrorCode also carries when the
     * reply is not 200.
     */
    static final int ERROR_NO_STATUS_LINE = -1;
    static final int ERROR_UNREADABLE = -2;
    static final int ERROR_BAD_FIGURE = -3;

    private static final int TIMEOUT_MILLIS = 10000;

    private PlaybackListener mListener;
    private String mUrl;
    /**
     * Stays 0 on success; any non-zero value makes onPostExecute report an error.
     */
    private int mErrorCode;

    public MetadataFetchTask(PlaybackListener listener) {
        this.mListener = listener;
    }

    @Override
    protected final TrackMetadata doInBackground(String... params) {
        mUrl = params[0];
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(mUrl);
            String scheme = stream.getProtocol().toLowerCase(Locale.US);
            // Any scheme other than http or https cannot serve the page, so it counts as a missing
            // status line.
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                mErrorCode = ERROR_NO_STATUS_LINE;
                return TrackMetadata.empty();
            }
            // A port of -1 (none in the address) passes through, so the scheme's default port is
            // used; the stream's own path and query are dropped.
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // The server hands its status pages to browsers only; other clients get the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                mErrorCode = status;
                return TrackMetadata.empty();
            }
            return parse(read(connection));
        } catch (MalformedURLException e) {
            mErrorCode = ERROR_NO_STATUS_LINE;
        } catch (IOException e) {
            mErrorCode = ERROR_UNREADABLE;
        } finally {
            // The finally block runs on the early returns and on caught exceptions alike, so the
            // connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return TrackMetadata.empty();
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // Used when Content-Type names no charset; for example, text/html; charset="UTF-8" gives
        // UTF-8 once the quotes and spaces are stripped.
        String charset = "ISO-8859-1";
        String contentType = connection.getContentType();
        int at = contentType != null ? contentType.toLowerCase(Locale.US).indexOf("charset=") : -1;
        if (at != -1) {
            charset = contentType.substring(at + 8).replace("\"", "").trim();
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it ends as code -2.
            return out.toString(charset);
        } finally {
            in.close();
        }
    }

    /**
     * The song title is the rest of the line after the sixth comma, so commas in it stay.
     */
    private TrackMetadata parse(String page) {
        // Example: <html><body>5,1,9,100,4,128,Artist - Song, Live</body></html> loses its tags
        // and splits into 5, 1, 9, 100, 4, 128 and "Artist - Song, Live".
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            mErrorCode = ERROR_NO_STATUS_LINE;
            return TrackMetadata.empty();
        }
        int[] figures = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                figures[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            mErrorCode = ERROR_BAD_FIGURE;
            return TrackMetadata.empty();
        }
        return new TrackMetadata(mUrl, figures[0], figures[1], figures[2], figures[3], figures[4],
                figures[5], fields[6].trim());
    }

    @Override
    protected final void onPostExecute(TrackMetadata result) {
        // A cancelled task never reports.
        if (isCancelled() || mListener == null) {
            return;
        }
        if (mErrorCode != 0) {
            mListener.onError(mUrl, mErrorCode);
        }
        mListener.onResult(result);
    }

    @Override
    protected final void onCancelled() {
        mListener = null;
    }
}

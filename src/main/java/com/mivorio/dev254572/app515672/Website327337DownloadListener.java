package com.mivorio.dev254572.app515672;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download link to the system, which picks an app that can fetch or show it.
 */
final class Website327337DownloadListener implements DownloadListener {
    private final Website327337 activity;

    Website327337DownloadListener(Website327337 activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The server's mime type is passed along so the system can pick an app for that type; user
        // agent, disposition and length are unused.
        intent.setDataAndType(Uri.parse(url), mimetype);
        try {
            // Without the catch, a file no app can open would crash the activity; such a download
            // is dropped with nothing shown.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app takes this kind of file.
        }
    }
}

package com.mivorio.dev254572.app515672;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the WebView, and shows the refresh item's progress while a page loads.
 */
final class Website327337ViewClient extends WebViewClient {
    private final Website327337 activity;

    Website327337ViewClient(Website327337 activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the address here and returning true keeps every link, other sites included,
        // inside this WebView.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Before the menu exists, onCreateOptionsMenu shows the progress later.
        activity.showProgressOnCreate = true;
        activity.showProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Cleared so a menu built after the page finished does not show progress again.
        activity.showProgressOnCreate = false;
        activity.hideProgress();
    }
}

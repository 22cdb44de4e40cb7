package com.mivorio.dev254572.app515672;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Follows the page's load progress: the refresh item shows progress until the page is complete.
 */
final class Website327337ChromeClient extends WebChromeClient {
    private final Website327337 activity;

    Website327337ChromeClient(Website327337 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // showProgress is called on every update below 100, so it must tolerate repeated calls.
        if (newProgress < 100) {
            activity.showProgress();
        } else {
            activity.hideProgress();
        }
    }
}

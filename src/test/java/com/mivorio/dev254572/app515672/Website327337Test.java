/*
 * Drives the Website327337 screen under Robolectric: the asset page it loads at start or from the
 * page extra, its refresh menu item, back-key navigation, and keeping the page across recreation.
 * ShadowWebView records loads, and follow() supplies the history entries the tests step through.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Website327337Test {
    /**
     * Loaded when no page extra is given, and the page a refused extra falls back to.
     */
    private static final String START = "file:///android_asset/Website327337/index.html";
    /**
     * Intent extra key naming a page path under the screen's asset folder.
     */
    private static final String PAGE_EXTRA = "com.mivorio.dev254572.app515672.NAVIGATION_PAGE";

    private static ShadowWebView open(Intent intent) {
        Website327337 screen = Robolectric.buildActivity(Website327337.class, intent).setup().get();
        return shadowOf(screen.webView);
    }

    /** A tapped link: the client keeps it in the WebView, and the host's browser enters both pages in its history. */
    private static void follow(WebView webView, String url) {
        // True means the client handled the link itself, and the next line shows it loaded the
        // link into this same WebView.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, url));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // History is pushed by hand, start page first, so stepping back from the tapped page lands
        // on START.
        shadowOf(webView).pushEntryToHistory(START);
        shadowOf(webView).pushEntryToHistory(url);
    }

    @Test
    public void opensAndLoadsItsPage() {
        // open(null) builds the screen with no intent, so no page extra.
        assertEquals(START, open(null).getLastLoadedUrl());
    }

    @Test
    public void pageExtraOpensThatAssetAndRefusesOneOutside() {
        Intent intent = new Intent().putExtra(PAGE_EXTRA, "/about.html");
        assertEquals("file:///android_asset/Website327337/about.html", open(intent).getLastLoadedUrl());
        // A path climbing out of the asset folder with ../ segments, which must not be loaded.
        intent.putExtra(PAGE_EXTRA, "/../../../data/data/x/databases/x.db");
        assertEquals(START, open(intent).getLastLoadedUrl());
    }

    @Test
    public void refreshReloads() {
        Website327337 screen = Robolectric.buildActivity(Website327337.class).setup().get();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        // One counted reload shows the refresh item reached the WebView exactly once.
        assertEquals(1, shadowOf(screen.webView).getReloadInvocations());
    }

    @Test
    public void backWalksTheHistory() {
        Website327337 screen = Robolectric.buildActivity(Website327337.class).setup().get();
        WebView webView = screen.webView;
        follow(webView, "file:///android_asset/Website327337/about.html");
        // True means the back key was consumed by stepping the WebView back rather than leaving
        // the screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(START, webView.getUrl());
        // After one step back only START remains, so a further back press has nowhere to go.
        assertFalse(webView.canGoBack());
    }

    @Test
    public void keepsItsPageAcrossRotation() {
        ActivityController<Website327337> controller = Robolectric.buildActivity(Website327337.class).setup();
        follow(controller.get().webView, "file:///android_asset/Website327337/about.html");
        // recreate() rebuilds the activity from its saved state, so the new WebView must show
        // about.html again.
        controller.recreate();
        assertEquals("file:///android_asset/Website327337/about.html", controller.get().webView.getUrl());
    }
}

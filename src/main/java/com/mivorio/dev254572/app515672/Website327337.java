/*
 * An activity that shows a navigable WebView. On creation it loads one of three things: a page
 * named in the launch intent, resolved under this screen's asset folder; a WebView state saved
 * earlier; or a URL taken from a string resource. onCreate applies the theme, configures the
 * WebView settings and clients, and adds a banner ad. Later lifecycle callbacks forward pause and
 * resume to the WebView through reflection, toggle cookie syncing, and notify the ad and analytics
 * helpers. The back key walks the web history before leaving. The refresh menu item reloads the
 * page and can show a progress spinner. That spinner only works once onCreateOptionsMenu has
 * stored the item.
 */
package com.mivorio.dev254572.app515672;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * This class handles the presentation of a website that can be navigated.
 */
public class Website327337 extends SherlockActivity {

	/**
	 * Static, so one instance is shared by every instance of this activity.
	 */
	private static UpNavigation upNavigation = new UpNavigation();
    
	WebView webView;

	/**
	 * The value -1 means not yet resolved. onCreate replaces it with the theme id.
	 */
	int bannerPosition = -1;

	/**
	 * Null until onCreateOptionsMenu stores it. Until then showProgress and hideProgress do
	 * nothing.
	 */
	private MenuItem refreshItem;

	private int unusedCounter = -1;
	boolean unusedFlag = false;
	/**
	 * Read in onCreateOptionsMenu. When it is true, the spinner appears as soon as the refresh
	 * item exists.
	 */
	boolean showProgressOnCreate = false;
	
	/**
	 * Looks up a public no-argument WebView method by name and calls it on the view. A missing
	 * method, an access failure, or an exception thrown by the method is swallowed. Nothing
	 * happens before webView is assigned.
	 */
	private void invokeWebViewMethod(String name) {
		if (this.webView != null) {
			try {
				Method method = WebView.class.getMethod(name); 
				method.invoke(this.webView);
			} catch (NoSuchMethodException e) {	} catch (IllegalAccessException e) { } catch (InvocationTargetException e) { }
		}
	}
    
	boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    private static boolean isAssetUrl(String url) {
    	try {
    		URI uri = new URI(url).normalize();
    		String path = uri.getPath();
    		return "file".equals(uri.getScheme()) && uri.getRawAuthority() == null && path != null
    				&& path.startsWith("/android_asset/") && !path.contains("/../") && !path.endsWith("/..");
    	} catch (URISyntaxException e) {
    		return false;
    	}
    }

    protected final void showProgress() {
    	// Replaces the refresh icon with an indeterminate progress layout. hideProgress restores
    	// the icon by clearing the action view.
    	if (refreshItem != null) refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }
    
    protected final void hideProgress() {
    	if (refreshItem != null) refreshItem.setActionView(null);
    }    
    
    @Override
    public void onBackPressed() {
    	AdManager.onActivitySaveInstanceState(this);
    	super.onBackPressed();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website327337);
		Analytics.init(this);

		// The theme id is fetched only while the value is still -1.
		if (bannerPosition == -1) bannerPosition = ThemeHelper.getThemeId(this);
		
		final ActionBar actionBar = getSupportActionBar(); 
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
			ThemeHelper.applyTheme(this, actionBar, bannerPosition);
		}		

		// Creates the CookieSyncManager instance that onPause and onResume later obtain through
		// getInstance.
		CookieSyncManager.createInstance(this);
		this.webView = (WebView) findViewById(R.id.webView1);
		this.webView.setWebChromeClient(new Website327337ChromeClient(this));
		
		// Takes effect only if the flag is already true at creation time.
		if (geolocationEnabled) this.webView.getSettings().setGeolocationEnabled(true);
        
		this.webView.setWebViewClient(new Website327337ViewClient(this));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        
        this.webView.getSettings().setDatabaseEnabled(true);
        // For package name p, the database path becomes /data/data/p/databases/.
        String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
        this.webView.getSettings().setDatabasePath(databasePath);
        this.webView.getSettings().setDomStorageEnabled(true); 
        
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// Enable plugins on devices that support them
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        // The single zoomEnabled flag drives all four zoom and viewport settings together.
        this.webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        this.webView.getSettings().setSupportZoom(zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        this.webView.setDownloadListener(new Website327337DownloadListener(this));

        String page = "";
        Intent intent = getIntent();
    	// The extra may be absent, leaving page null. The null and empty check below handles that
    	// case.
    	if (intent != null) page = intent.getStringExtra("com.mivorio.dev254572.app515672.NAVIGATION_PAGE");
    	
    	// If our intent contains a specific page to access, then use that. Else use our main page.
    	if (page == null || page.equals("")) {
    		// Saved state is restored only when no page was requested, so a requested page takes
    		// precedence over it.
    		if (savedInstanceState != null) {
    			this.webView.restoreState(savedInstanceState);        			
    		} else {
            	String content = this.getString(R.string.Website327337_webview_content);
    			this.webView.loadUrl(content);
    		}
    		
    	} else {
    		String resolvedPage = "file:///android_asset/" + "Website327337" + page; 
    		if (isAssetUrl(resolvedPage)) {
    			this.webView.loadUrl(resolvedPage);
    		} else {
    			String content = this.getString(R.string.Website327337_webview_content);
    			this.webView.loadUrl(content);
    		}
    	}
    	
		AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout), AdRequest.NONE);
		ThemeApplier.apply(this);
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		final Dialog dialog;
		switch (id) {
		// Dialog id 0 builds the About dialog. Every other id is passed to the superclass.
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}	

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case 0:
				// Runs each time dialog 0 is shown, so the analytics notice is refreshed on every
				// display.
				AboutDialogs.updateAnalyticsNotice(dialog);
				break;
		}
        
	}	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        ThemeHelper.inflateCommonMenu(inflater, menu);
        
        refreshItem = menu.findItem(R.id.refresh);
        if (showProgressOnCreate) showProgress();
        
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the web history. The default handling runs only when the
		// WebView has no history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.refresh:
            // The event is reported as handled even when there is no WebView to reload.
            if (this.webView != null) this.webView.reload();
            return true;
        default:
            // If all else fails, handle the default ActionBar item selections
            return ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
    }

	@Override
	protected void onPause() {
		// Ads are paused before super. The WebView is then paused and cookie sync stopped, and
		// onResume undoes these steps in the reverse order.
		AdManager.onActivityPaused(this);
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		AdManager.onActivityResumed(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the WebView's history into the bundle. onCreate restores it when no page extra is
		// given.
		this.webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBar actionBar = getSupportActionBar();
		ThemeHelper.applyActionBarTheme(actionBar, bannerPosition);
		// Opens an analytics session on every start. onStop closes it.
		Analytics.startSession(this, "Website");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AdManager.onActivityStopped(this);
		Analytics.endSession(this);
	}	

}

/*
 * Builds the about dialog. It inflates a themed layout, fills each optional view it finds, wires
 * click listeners, sets the analytics notice's visibility and logs a shown event, then wraps the
 * layout in an AlertDialog with a single OK button. updateAnalyticsNotice can later sync that
 * notice on an existing dialog with the current tracking setting. Each view lookup is
 * null-checked, so a layout that lacks any of these ids still yields a working dialog.
 */
package com.mivorio.dev254572.app515672;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
	static AlertDialog createAboutDialog(Context context) {
		String title = context.getString(R.string.about_dialog_title, 
				context.getString(R.string.app_name));

		// The themed wrapper is used both to inflate the layout and to build the dialog, so both
		// share the AboutDialog style; strings still come from the plain context.
		ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
		View layout = View.inflate(themedContext, R.layout.about_dialog, null);
		TextView versionText = (TextView)layout.findViewById(R.id.app_version);
		if (versionText != null) {
			// Html.fromHtml lets the format string carry markup; getAppVersion gives an empty
			// string if the package lookup fails.
			versionText.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
		}
		TextView developerText = (TextView)layout.findViewById(R.id.app_developer);
		if (developerText != null) {
			// LinkMovementMethod must be set for the anchor in the HTML to respond to taps;
			// without it the link is drawn but does nothing.
			developerText.setMovementMethod(LinkMovementMethod.getInstance());
			developerText.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, 
					"<b><a href=\"http://www.acme-apps.example/profile\">Acme Apps</a></b>")));
			developerText.setVisibility(View.VISIBLE);
		}
		TextView buildVersionText = (TextView)layout.findViewById(R.id.build_version);
		if (buildVersionText != null) {
			buildVersionText.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
		}
		TextView copyrightText = (TextView)layout.findViewById(R.id.copyright);
		if (copyrightText != null) {
			copyrightText.setText(context.getString(R.string.about_dialog_copyright, "2016"));
		}
		// One listener instance is shared by the logo and banner views set up below.
		MivorioLinkListener listener = new MivorioLinkListener(context); 
		View sep = (View)layout.findViewById(R.id.about_separator);
		if (sep != null) {
			sep.setVisibility(View.GONE);
		}
		TextView mivorioTextView = (TextView)layout.findViewById(R.id.about_mivorio);
		if (mivorioTextView != null) {
			mivorioTextView.setMovementMethod(LinkMovementMethod.getInstance());
			mivorioTextView.setText(Html.fromHtml(
						context.getString(R.string.about_dialog_mivorio_blurb, "<b><a href=\"http://www.acme-apps.example/profile\">Mivorio</a></b>")));
		}
		View mivorioLogo = layout.findViewById(R.id.mivorio_logo);
		if (mivorioLogo != null) {
			mivorioLogo.setOnClickListener(listener);
		}
		View mivorioUpsell = layout.findViewById(R.id.mivorio_banner);
		if (mivorioUpsell != null) {
			mivorioUpsell.setOnClickListener(listener);
		}
		TextView attribution = (TextView)layout.findViewById(R.id.custom_text);
		if (attribution != null) {
			attribution.setVisibility(View.GONE);
		}
		// The notice is visible only while tracking is enabled; unlike updateAnalyticsNotice, this
		// path does not check Analytics.isAvailable first.
		View analyticsNotice = layout.findViewById(R.id.analytics_notice);
		if (analyticsNotice != null) {
			analyticsNotice.setVisibility(
					Analytics.isTrackingEnabled(context)
						? View.VISIBLE
						: View.GONE);
		}
		// The event is logged when the dialog is built, not when it is shown.
		Analytics.trackEvent("About Dialog", "Shown", null);
		// A null click listener on the positive button makes OK simply dismiss the dialog.
		return new AlertDialog.Builder(themedContext)
			.setTitle(title)
			.setView(layout)
			.setPositiveButton(android.R.string.ok, null)
			.setIcon(R.drawable.ic_launcher_icon)
			.create();
	}
	
	/**
	 * Does nothing if analytics is unavailable or no notice view is found; dialog.findViewById
	 * only finds views once the dialog's content is installed, so call it on a created or shown
	 * dialog.
	 */
	static void updateAnalyticsNotice(Dialog dialog) {
		if (Analytics.isAvailable()) {
			View analyticsNotice = dialog.findViewById(R.id.analytics_notice);
			if (analyticsNotice != null) {
				analyticsNotice.setVisibility(
						Analytics.isTrackingEnabled(dialog.getContext()) 
						? View.VISIBLE 
								: View.GONE);
			}
		}
	}
	
	/**
	 * Reads versionName for this package from PackageManager and falls back to the empty string
	 * when NameNotFoundException is thrown.
	 */
	private static String getAppVersion(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 
					PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Ignore
		}
		return version;
	}
}

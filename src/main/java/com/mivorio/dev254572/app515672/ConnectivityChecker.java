/*
 * Reports whether the device currently has an active network that is connected, using the platform
 * connectivity service.
 */
package com.mivorio.dev254572.app515672;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device has a network connection now. */
final class ConnectivityChecker {

	private ConnectivityChecker() {
	}

	@SuppressWarnings("deprecation")
	static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as not connected.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}

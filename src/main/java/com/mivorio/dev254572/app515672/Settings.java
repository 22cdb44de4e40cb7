package com.mivorio.dev254572.app515672;

import android.os.Environment;

/** The audio cache's preferences. */
public final class Settings {

	private Settings() {
	}

	/**
	 * Whether a downloaded file stays flagged (kept) while its playlist still refers to it. When
	 * off, the cache sync clears every flag.
	 */
	public static boolean isKeepAllEnabled() {
		// Always true; no stored preference is read.
		return true;
	}

	/** Whether the cache sync downloads the items it finds queued. */
	public static boolean isAutoDownloadEnabled() {
		return true;
	}

	/** Whether the shared storage, where the cache keeps its files, is mounted for writing. */
	public static boolean isStorageWritable() {
		// A read-only mount (MEDIA_MOUNTED_READ_ONLY) reports false, as does any other state.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

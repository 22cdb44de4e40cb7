/*
 * Runs on the IntentService worker thread, one intent at a time. The map is flattened into a
 * Parcel and written to a sibling file named with .part appended, which is then renamed over the
 * target. onDestroy raises stopped, which is checked only once, after the write. A stop during the
 * write therefore lets the write finish before the part file is deleted.
 */
package com.mivorio.dev254572.app515672;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app's file FILENAME and broadcasts SAVED, or ERROR, or
 * CANCELLED when the service is stopped before the file is in place. The old file stays until
 * the new one is whole.
 */
public class AudioCacheSaver extends IntentService {
	private static final String APP_PACKAGE = "com.mivorio.dev254572.app515672";

	public static final String EXTRA_AUDIO_CACHE   = APP_PACKAGE+".extra.AUDIO_CACHE";
	public static final String EXTRA_FILENAME      = APP_PACKAGE+".extra.FILENAME";

	public static final String BROADCAST_SAVED     = APP_PACKAGE+".AudioCacheSaver.broadcast.SAVED";
	public static final String BROADCAST_CANCELLED = APP_PACKAGE+".AudioCacheSaver.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR     = APP_PACKAGE+".AudioCacheSaver.broadcast.ERROR";

	/**
	 * Volatile because onDestroy sets it on the main thread while onHandleIntent reads it on the
	 * worker thread.
	 */
	private volatile boolean stopped;

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null == intent) return;
		String fileName = intent.getStringExtra(EXTRA_FILENAME);
		AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
		// The error broadcast still carries the file name, which may be null here.
		if (null == fileName || fileName.length() == 0 || null == cache) {
			broadcast(BROADCAST_ERROR, fileName);
			return;
		}
		Parcel parcel = Parcel.obtain();
		try {
			cache.writeToParcel(parcel, 0);
			File file = getFileStreamPath(fileName);
			File part = new File(file.getPath() + ".part");
			FileOutputStream out = new FileOutputStream(part);
			try {
				out.write(parcel.marshall());
			} finally {
				out.close();
			}
			if (stopped) {
				part.delete();
				broadcast(BROADCAST_CANCELLED, fileName);
			} else if (part.renameTo(file)) {
				broadcast(BROADCAST_SAVED, fileName);
			} else {
				part.delete();
				broadcast(BROADCAST_ERROR, fileName);
			}
		} catch (IOException e) {
			broadcast(BROADCAST_ERROR, fileName);
		} catch (IllegalArgumentException e) {
			// a file name holding a path separator
			broadcast(BROADCAST_ERROR, fileName);
		} finally {
			// Recycled on every path once obtained, failures included.
			parcel.recycle();
		}
	}

	@Override
	public void onDestroy() {
		stopped = true;
		super.onDestroy();
	}

	private void broadcast(String action, String fileName) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(intent);
	}
}

package com.mivorio.dev254572.app515672;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the cache map from the app's file FILENAME and broadcasts LOADED with it as AUDIO_CACHE,
 * or ERROR, or CANCELLED when the service is stopped before it is read. A file not written yet
 * gives an empty map, so the cache starts there and is saved to it later.
 */
public class AudioCacheLoader extends IntentService {
	private static final String APP_PACKAGE = "com.mivorio.dev254572.app515672";

	public static final String EXTRA_AUDIO_CACHE   = APP_PACKAGE+".extra.AUDIO_CACHE";
	public static final String EXTRA_FILENAME      = APP_PACKAGE+".extra.FILENAME";

	public static final String BROADCAST_LOADED    = APP_PACKAGE+".AudioCacheLoader.broadcast.LOADED";
	public static final String BROADCAST_CANCELLED = APP_PACKAGE+".AudioCacheLoader.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR     = APP_PACKAGE+".AudioCacheLoader.broadcast.ERROR";

	/**
	 * Volatile: onDestroy sets it on the main thread while onHandleIntent reads it on the worker
	 * thread.
	 */
	private volatile boolean stopped;

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null == intent) return;
		String fileName = intent.getStringExtra(EXTRA_FILENAME);
		if (null == fileName || fileName.length() == 0) {
			// The name is echoed back as given, null included, so the receiver can match the
			// result to its request.
			broadcast(BROADCAST_ERROR, fileName, null);
			return;
		}
		Parcel parcel = Parcel.obtain();
		try {
			File file = getFileStreamPath(fileName);
			AudioCacheMap cache;
			if (!file.exists()) {
				cache = new AudioCacheMap();
			} else {
				byte[] data = new byte[(int) file.length()];
				FileInputStream in = new FileInputStream(file);
				try {
					int n = 0;
					// A read may fill less than asked, so it loops; a file that ends early throws
					// and is reported as ERROR.
					while (n < data.length) {
						int r = in.read(data, n, data.length - n);
						if (r < 0) throw new IOException(fileName);
						n += r;
					}
				} finally {
					in.close();
				}
				parcel.unmarshall(data, 0, data.length);
				// unmarshall leaves the position at the end, so it is set back to 0 before
				// reading.
				parcel.setDataPosition(0);
				cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
			}
			// The stop is checked only after the whole map is read, so a late stop still costs the
			// full read.
			if (stopped) {
				broadcast(BROADCAST_CANCELLED, fileName, null);
			} else {
				broadcast(BROADCAST_LOADED, fileName, cache);
			}
		} catch (IOException e) {
			broadcast(BROADCAST_ERROR, fileName, null);
		} catch (RuntimeException e) {
			// a file that holds no cache map, or a file name holding a path separator
			broadcast(BROADCAST_ERROR, fileName, null);
		} finally {
			// Recycled on every path, errors included.
			parcel.recycle();
		}
	}

	@Override
	public void onDestroy() {
		stopped = true;
		super.onDestroy();
	}

	private void broadcast(String action, String fileName, AudioCacheMap cache) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		if (null != cache) {
			intent.putExtra(EXTRA_AUDIO_CACHE, cache);
		}
		sendBroadcast(intent);
	}
}

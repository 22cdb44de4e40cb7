/*
 * IntentService handles each request on one worker thread, in arrival order. CANCEL intents are
 * also seen on the main thread in onStartCommand, before they are queued. So the synchronized set
 * of cancelled URIs is visible to a download that is already running, or queued ahead of the
 * CANCEL, until onHandleIntent reaches that CANCEL and clears it. A download goes through several
 * steps: input checks, a connection with timeouts, a status check, MIME filtering, streaming into
 * a .part file with a cancel check per buffer, and finally a rename. Each result is reported by
 * broadcast.
 */
package com.mivorio.dev254572.app515672;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH, one file at a time, and broadcasts DOWNLOADING, DOWNLOADED,
 * CANCELLED or ERROR with FROM_URI, TO_PATH and AUTOPLAY. The file is written beside TO_PATH and
 * moved there once whole, so a file at TO_PATH is always complete: without OVERWRITE it counts as
 * downloaded. CANCEL stops the download of its FROM_URI at once, or skips it if still queued.
 */
public class FileDownloader extends IntentService {
	/**
	 * Prefix shared by every action, extra and broadcast name below.
	 */
	private static final String APP_PACKAGE = "com.mivorio.dev254572.app515672";

	public static final String ACTION_CANCEL                 = APP_PACKAGE+".FileDownloader.action.CANCEL";

	/**
	 * Extras are read from requests and echoed back in broadcasts; ERROR_MESSAGE is set only on
	 * ERROR broadcasts, the only ones given a message.
	 */
	public static final String EXTRA_FROM_URI                = APP_PACKAGE+".extra.FROM_URI";
	public static final String EXTRA_TO_PATH                 = APP_PACKAGE+".extra.TO_PATH";
	public static final String EXTRA_ACCEPT_HEADER           = APP_PACKAGE+".extra.ACCEPT_HEADER";
	public static final String EXTRA_AUTOPLAY                = APP_PACKAGE+".extra.AUTOPLAY";
	public static final String EXTRA_OVERWRITE               = APP_PACKAGE+".extra.OVERWRITE";
	/**
	 * A list of MIME types, compared case-insensitively with the response type stripped of
	 * parameters.
	 */
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = APP_PACKAGE+".extra.UNACCEPTABLE_MIME_TYPES";
	public static final String EXTRA_ERROR_MESSAGE           = APP_PACKAGE+".extra.ERROR_MESSAGE";

	/**
	 * DOWNLOADING is sent once the response passes the status and MIME checks, before any byte is
	 * written; the other three end a request.
	 */
	public static final String BROADCAST_DOWNLOADING         = APP_PACKAGE+".FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED          = APP_PACKAGE+".FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_CANCELLED           = APP_PACKAGE+".FileDownloader.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR               = APP_PACKAGE+".FileDownloader.broadcast.ERROR";

	/**
	 * Used for both the connect and the read timeout, 30 seconds each.
	 */
	private static final int TIMEOUT_MILLISECS = 30000;

	/** Remote paths whose CANCEL came in; each is cleared when its CANCEL leaves the queue. */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as the intent arrives, so the cancel flag is set at once and
		// does not wait for the downloads queued ahead of it.
		if (null != intent && ACTION_CANCEL.equals(intent.getAction())) {
			String from = intent.getStringExtra(EXTRA_FROM_URI);
			if (null != from) {
				cancelled.add(from);
			}
		}
		// The CANCEL is queued as well; when it is handled, its flag is removed, so a request for
		// the same URI queued after it runs normally.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is dropped without any broadcast.
		if (null == intent) return;
		String from = intent.getStringExtra(EXTRA_FROM_URI);
		// Every request for this URI queued ahead of the CANCEL has now stopped or been skipped,
		// so its flag can go; a null URI removes nothing.
		if (ACTION_CANCEL.equals(intent.getAction())) {
			cancelled.remove(from);
			return;
		}
		String to = intent.getStringExtra(EXTRA_TO_PATH);
		boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
		// A missing or empty URI or path fails at once with ERROR; the message may then contain a
		// null URI.
		if (null == from || from.length() == 0 || null == to || to.length() == 0) {
			broadcast(BROADCAST_ERROR, from, to, autoplay, getString(R.string.unable_to_download_file, from));
			return;
		}
		// A request queued before the CANCEL came in is skipped with CANCELLED, without any
		// network access.
		if (cancelled.contains(from)) {
			broadcast(BROADCAST_CANCELLED, from, to, autoplay, null);
			return;
		}
		File file = new File(to);
		// A file at TO_PATH can only come from a completed rename, so without OVERWRITE it is
		// reported as already downloaded.
		if (file.exists() && !intent.getBooleanExtra(EXTRA_OVERWRITE, false)) {
			broadcast(BROADCAST_DOWNLOADED, from, to, autoplay, null);
			return;
		}
		// Data goes to TO_PATH plus ".part", e.g. /music/a.mp3.part, and replaces TO_PATH only
		// when complete.
		File part = new File(to + ".part");
		URLConnection connection = null;
		try {
			// A malformed URI throws MalformedURLException, which is an IOException, so it ends in
			// an ERROR broadcast.
			connection = new URL(from).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLISECS);
			connection.setReadTimeout(TIMEOUT_MILLISECS);
			String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
			if (null != accept) {
				connection.setRequestProperty("Accept", accept);
			}
			connection.connect();
			if (connection instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) connection).getResponseCode();
				// Any status outside 200–299 fails, e.g. 404 gives 404/100 = 4; it becomes an
				// IOException and so an ERROR. Non-HTTP connections skip this check.
				if (code / 100 != 2) {
					throw new IOException("HTTP " + code);
				}
			}
			String type = connection.getContentType();
			ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
			if (null != type && null != refused) {
				// Drops the parameters and the case, so "Text/HTML; charset=UTF-8" becomes
				// "text/html" before the comparison.
				String mimeType = type.split(";")[0].trim().toLowerCase(Locale.US);
				for (String r : refused) {
					if (mimeType.equals(r.toLowerCase(Locale.US))) {
						broadcast(BROADCAST_ERROR, from, to, autoplay, getString(R.string.unacceptable_mime_type, from, mimeType));
						return;
					}
				}
			}
			broadcast(BROADCAST_DOWNLOADING, from, to, autoplay, null);
			// The result of mkdirs is not checked; a directory that cannot be made surfaces as
			// FileOutputStream's FileNotFoundException, an IOException.
			File dir = file.getParentFile();
			if (null != dir) {
				dir.mkdirs();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			boolean stopped = false;
			try {
				byte[] buffer = new byte[8192];
				int n;
				// The cancel flag is checked after each read, so a CANCEL takes effect once the
				// current read returns, with at most one more 8192-byte buffer read but not
				// written.
				while ((n = in.read(buffer)) != -1) {
					if (cancelled.contains(from)) {
						stopped = true;
						break;
					}
					out.write(buffer, 0, n);
				}
			} finally {
				// Both streams are closed before the .part file is deleted or renamed.
				out.close();
				in.close();
			}
			if (stopped) {
				part.delete();
				broadcast(BROADCAST_CANCELLED, from, to, autoplay, null);
				return;
			}
			// Removes the existing TO_PATH in the OVERWRITE case so the .part file can take its
			// name; a failed rename is turned into an ERROR below.
			file.delete();
			if (!part.renameTo(file)) {
				throw new IOException(to);
			}
			broadcast(BROADCAST_DOWNLOADED, from, to, autoplay, null);
		}
		catch (IOException e) {
			// Any IO failure, including a failed rename, deletes the partial file and appends the
			// exception message in parentheses.
			part.delete();
			broadcast(BROADCAST_ERROR, from, to, autoplay, getString(R.string.unable_to_download_file, from) + " (" + e.getMessage() + ")");
		}
		finally {
			// Releases the HTTP connection on every exit path from the try block, including the
			// early returns.
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}

	/**
	 * Echoes FROM_URI, TO_PATH and AUTOPLAY, so a receiver can tell which request a status belongs
	 * to; the DEFAULT category is always added.
	 */
	private void broadcast(String action, String from, String to, boolean autoplay, String message) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, from);
		intent.putExtra(EXTRA_TO_PATH, to);
		intent.putExtra(EXTRA_AUTOPLAY, autoplay);
		if (null != message) {
			intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		}
		sendBroadcast(intent);
	}
}

package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and tells the listener, on the main thread, whether the
 * file is gone.
 */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {

	private final DeleteResultListener listener;

	FileCheckTask(DeleteResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// Only paths[0] is read; executing with no path at all throws.
		File file = new File(paths[0]);
		// True when the file was deleted or was already absent, so a missing file counts as
		// success.
		return file.delete() || !file.exists();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		listener.onResult(result);
	}
}

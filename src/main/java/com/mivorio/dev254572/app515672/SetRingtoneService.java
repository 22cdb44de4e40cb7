/*
 * onHandleIntent checks the item, opens an input stream on its bytes and passes it to
 * addToMediaStore. That method copies the bytes into a MediaStore entry and returns the entry's
 * uri, which becomes the default sound before the success broadcast. An IOException or
 * SecurityException, like a missing item, ends in broadcastError with the item, type and a
 * message. onHandleIntent closes the input stream in a finally, while addToMediaStore closes only
 * the output it opens.
 */
package com.mivorio.dev254572.app515672;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Sets a track as the ringtone, notification or alarm sound (RINGTONE_TYPE, a RingtoneManager
 * type). The AUDIO_ITEM's track is a bundled asset under AUDIO_FOLDER or a file the audio cache
 * holds; it is copied to the shared storage's folder for its type, added to the MediaStore and
 * made the default sound. Broadcasts RINGTONE_SET, or ERROR (a live stream, a track not at hand, no
 * leave to change the system settings).
 */
public class SetRingtoneService extends IntentService {
	private static final String APP_PACKAGE = "com.mivorio.dev254572.app515672";

	public static final String EXTRA_AUDIO_ITEM    = APP_PACKAGE+".SetRingtoneService.AUDIO_ITEM";
	public static final String EXTRA_AUDIO_FOLDER  = APP_PACKAGE+".SetRingtoneService.AUDIO_FOLDER";
	public static final String EXTRA_RINGTONE_TYPE = APP_PACKAGE+".SetRingtoneService.RINGTONE_TYPE";
	public static final String EXTRA_ERROR_MESSAGE = APP_PACKAGE+".SetRingtoneService.ERROR_MESSAGE";

	public static final String BROADCAST_RINGTONE_SET = APP_PACKAGE+".SetRingtoneService.RINGTONE_SET";
	public static final String BROADCAST_ERROR        = APP_PACKAGE+".SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Without an intent there is nothing to set, and nothing is broadcast.
		if (null == intent) return;
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// With no type extra, the track is set as the phone ringtone.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		if (null == item || item.getTrackType().isLiveStream()) {
			// With no item, the message gets an empty uri and the error broadcast carries a null
			// item.
			broadcastError(item, type, getString(R.string.unable_to_set_sound, null == item ? "" : item.getUri()));
			return;
		}
		try {
			InputStream in;
			if (item.isAsset()) {
				String assetName = item.getUri();
				// Example: folder "tracks" and uri "song.mp3" open the asset "tracks/song.mp3"; a
				// null or empty folder opens the uri as it is.
				if (null != folder && folder.length() > 0) {
					assetName = folder + "/" + assetName;
				}
				in = getAssets().open(assetName);
			} else {
				in = new FileInputStream(new File(AudioCacheMap.EMPTY_CACHE.getDirectory(), AudioCacheMap.fileName(item.getUri())));
			}
			Uri sound;
			try {
				sound = addToMediaStore(item, type, in);
			} finally {
				// Runs whether or not the copy succeeds; the default sound is changed only after
				// the copy has finished.
				in.close();
			}
			// Changing the default sound needs leave to write system settings; without it the
			// SecurityException branch reports the error.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
			Intent done = new Intent(BROADCAST_RINGTONE_SET);
			done.putExtra(EXTRA_AUDIO_ITEM, item);
			done.putExtra(EXTRA_RINGTONE_TYPE, type);
			sendBroadcast(done);
		} catch (IOException e) {
			broadcastError(item, type, getString(R.string.unable_to_set_sound, item.getUri()) + " (" + e.getMessage() + ")");
		} catch (SecurityException e) {
			broadcastError(item, type, getString(R.string.unable_to_set_sound, item.getUri()) + " (" + e.getMessage() + ")");
		}
	}

	/** Copies the track into the shared folder for the sound type and returns its MediaStore entry. */
	private Uri addToMediaStore(AudioItem item, int type, InputStream in) throws IOException {
		String uri = item.getUri();
		// Example: uri "music/Song.MP3" gives name "Song.MP3" and extension "mp3"; a name without
		// a dot is taken whole as its extension.
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		// Notification and alarm each get their own folder; every other type, the ringtone
		// included, goes to the ringtones folder.
		String dir = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		// An empty title falls back to the file name.
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle().length() > 0 ? item.getTitle() : name);
		// An extension that maps to no known type is stored as audio/mpeg.
		values.put(MediaStore.MediaColumns.MIME_TYPE, null != mimeType ? mimeType : "audio/mpeg");
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

		ContentResolver resolver = getContentResolver();
		Uri table;
		String selection;
		String[] args;
		File file = null;
		// From Android 10 the entry is found and placed by relative path on the primary volume,
		// and MediaStore owns the file. Earlier versions write to the public folder directly and
		// record the absolute path in DATA.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			table = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
			selection = MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?";
			// The selection matches the same value that is put into RELATIVE_PATH below.
			args = new String[] { name, dir + "/" };
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir + "/");
		} else {
			File folder = Environment.getExternalStoragePublicDirectory(dir);
			// Makes the public folder if it does not exist yet.
			folder.mkdirs();
			file = new File(folder, name);
			table = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
			selection = MediaStore.MediaColumns.DATA + "=?";
			args = new String[] { file.getPath() };
			values.put(MediaStore.MediaColumns.DATA, file.getPath());
		}
		// A copy set before under the same name is written over, so the folder keeps one.
		Uri sound = null;
		// Looks for a row with the same name in the same folder; its id becomes the uri that is
		// updated and written.
		Cursor cursor = resolver.query(table, new String[] { BaseColumns._ID }, selection, args, null);
		if (null != cursor) {
			try {
				if (cursor.moveToFirst()) {
					sound = ContentUris.withAppendedId(table, cursor.getLong(0));
				}
			} finally {
				cursor.close();
			}
		}
		if (null == sound) {
			sound = resolver.insert(table, values);
			// A failed insert is reported as an IOException carrying the file name.
			if (null == sound) throw new IOException(name);
		} else {
			// Brings the existing row's title and type flags into line with the requested type.
			resolver.update(sound, values, null, null);
		}
		// Before Android 10 file is set and the bytes go straight to disk; otherwise mode "wt"
		// truncates any old content of the entry before the copy.
		OutputStream out = null != file ? new FileOutputStream(file) : resolver.openOutputStream(sound, "wt");
		if (null == out) throw new IOException(name);
		try {
			copy(in, out);
		} finally {
			out.close();
		}
		return sound;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read returns -1; neither stream is closed here.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * Each error path in onHandleIntent ends here; item is null when the intent carried none.
	 */
	private void broadcastError(AudioItem item, int type, String message) {
		Intent error = new Intent(BROADCAST_ERROR);
		error.putExtra(EXTRA_AUDIO_ITEM, item);
		error.putExtra(EXTRA_RINGTONE_TYPE, type);
		error.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(error);
	}
}

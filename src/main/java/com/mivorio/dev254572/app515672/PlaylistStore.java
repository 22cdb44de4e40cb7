/*
 * A store made with a playlist writes it with save(). A store made without one reads with load()
 * and then read(). Both paths share the state and timestamp fields. read() depends on the json
 * field, which only a load that parses fully sets.
 */
package com.mivorio.dev254572.app515672;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes a playlist as JSON in a file of the app's files folder (RadioN_playlist.json),
 * with the time it was saved. load() parses the file and sets timestamp; read() then builds the
 * playlist. Another thread may set state to CANCELLED to stop a load.
 */
public final class PlaylistStore {

	/**
	 * Volatile because cancel is set from another thread. Here it goes PENDING to RUNNING, then to
	 * FINISHED or FAILED.
	 */
	volatile TaskState state = TaskState.PENDING;
	/** When the loaded file was saved (ms since the epoch). */
	long timestamp;
	/**
	 * Null when the no-argument constructor was used; only save() reads it.
	 */
	private final Playlist playlist;
	/**
	 * Set only after the whole file parsed and held a timestamp, so a failed or cancelled load
	 * leaves it as it was.
	 */
	private JSONObject json;

	public PlaylistStore() {
		this(null);
	}

	public PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Opens and parses the file; FileNotFoundException when there is none. */
	public void load(Context context, String filename) throws IOException {
		// A store cancelled before it starts never opens the file.
		if (state == TaskState.CANCELLED) {
			return;
		}
		state = TaskState.RUNNING;
		try {
			FileInputStream in = context.openFileInput(filename);
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					// Cancellation is checked between 8192-byte chunks; the return leaves json
					// unset, and the finally block still closes the stream.
					if (state == TaskState.CANCELLED) {
						return;
					}
					text.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// Decoding happens once all bytes are in, so a multibyte UTF-8 character split across
			// two chunks still decodes whole.
			JSONObject parsed = new JSONObject(text.toString("UTF-8"));
			// A file without a timestamp throws JSONException here, before json is assigned.
			timestamp = parsed.getLong("timestamp");
			json = parsed;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Bad playlist file " + filename, e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
		// A cancel that arrives after the loop keeps the state CANCELLED rather than FINISHED.
		if (state == TaskState.RUNNING) {
			state = TaskState.FINISHED;
		}
	}

	/** The playlist of the loaded file, or null when none was loaded or it is malformed. */
	public Playlist read(Context context) {
		if (json == null) {
			return null;
		}
		try {
			// id, name, items, each item's uri and trackType, playlistMode and repeatMode are
			// required; any other key missing reads as "" or 0.
			Playlist result = new Playlist(json.getString("id"), json.getString("name"));
			JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject o = items.getJSONObject(i);
				AudioItemBuilder builder = new AudioItemBuilder();
				builder.uri = o.getString("uri");
				builder.title = o.optString("title");
				builder.description = o.optString("description");
				builder.artist = o.optString("artist");
				builder.album = o.optString("album");
				builder.year = o.optString("year");
				builder.genre = o.optString("genre");
				builder.artwork = o.optString("artwork");
				builder.duration = o.optInt("duration");
				// A missing sourceType means URI; an unknown name throws IllegalArgumentException
				// and read returns null.
				builder.sourceType = SourceType.valueOf(o.optString("sourceType", SourceType.URI.name()));
				builder.trackType = TrackType.valueOf(o.getString("trackType"));
				result.items.add(builder.build());
			}
			result.owner = json.optString("owner");
			result.title = json.optString("title");
			result.description = json.optString("description");
			result.author = json.optString("author");
			result.album = json.optString("album");
			result.imageUrl = json.optString("imageUrl");
			result.url = json.optString("url");
			result.category = json.optString("category");
			result.settings = json.optString("settings");
			result.options = json.optString("options");
			result.extras = json.optString("extras");
			// The time comes from load(), not from the JSON again.
			result.timestamp = timestamp;
			// Goes before setPlaylistMode, because switching to SHUFFLE draws an order that starts
			// at the current index; an index out of range becomes -1.
			result.setCurrentIndex(json.optInt("currentIndex", -1));
			result.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
			result.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
			return result;
		} catch (JSONException e) {
			// Unlike load, read reports a bad file by returning null and marking FAILED.
			state = TaskState.FAILED;
			return null;
		} catch (IllegalArgumentException e) {
			state = TaskState.FAILED;
			return null;
		}
	}

	/** Writes the playlist given to the constructor, stamped with the time now. */
	public void save(Context context, String filename) throws IOException {
		// save does not check for CANCELLED, and it ends FINISHED even if a cancel came meanwhile.
		state = TaskState.RUNNING;
		try {
			// The time is taken before writing, but stored in the field only after the file closed
			// without error.
			long now = System.currentTimeMillis();
			JSONObject out = new JSONObject();
			out.put("timestamp", now);
			out.put("id", playlist.getId());
			out.put("name", playlist.getName());
			out.put("owner", playlist.owner);
			out.put("title", playlist.title);
			out.put("description", playlist.description);
			out.put("author", playlist.author);
			out.put("album", playlist.album);
			out.put("imageUrl", playlist.imageUrl);
			out.put("url", playlist.url);
			out.put("category", playlist.category);
			out.put("settings", playlist.settings);
			out.put("options", playlist.options);
			out.put("extras", playlist.extras);
			// Written as -1 when no track is current, the same default read's optInt uses.
			out.put("currentIndex", playlist.getCurrentIndex());
			out.put("playlistMode", playlist.getPlaylistMode().name());
			out.put("repeatMode", playlist.getRepeatMode().name());
			JSONArray items = new JSONArray();
			for (AudioItem item : playlist.items) {
				JSONObject o = new JSONObject();
				o.put("uri", item.uri);
				o.put("title", item.title);
				o.put("description", item.description);
				o.put("artist", item.artist);
				o.put("album", item.album);
				o.put("year", item.year);
				o.put("genre", item.genre);
				o.put("artwork", item.artwork);
				o.put("duration", item.duration);
				o.put("sourceType", item.sourceType.name());
				o.put("trackType", item.trackType.name());
				items.put(o);
			}
			out.put("items", items);
			// MODE_PRIVATE replaces any earlier file of that name.
			FileOutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				stream.write(out.toString().getBytes("UTF-8"));
			} finally {
				stream.close();
			}
			timestamp = now;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Cannot write playlist " + filename, e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
		state = TaskState.FINISHED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}
}

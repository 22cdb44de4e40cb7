package com.mivorio.dev254572.app515672;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. An activity builds one from its id and its four track arrays (by resource
 * id), or an empty template to hand to its PlaylistManager; the manager's EXPAND builds the full
 * playlist from the template's id, name and metadata and the four arrays it read. build() may be
 * cancelled from another thread, and then returns null.
 */
public final class PlaylistExpander {

	/**
	 * volatile so a cancel() from another thread is seen by the checks inside build().
	 */
	private volatile TaskState state = TaskState.PENDING;
	private String id = "";
	private String name = "";
	private String owner = "";
	/**
	 * Null unless set; only AUTOMATIC fills in missing types.
	 */
	private ExpandMode expandMode;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private int currentIndex = -1;
	private String title = "";
	private String description = "";
	private String author = "";
	private String album = "";
	private String imageUrl = "";
	private String url = "";
	private String category = "";
	private String settings = "";
	private String options = "";
	private String extras = "";
	private long timestamp;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private final List<String[]> entries = new ArrayList<String[]>();

	/**
	 * The context is not used; setPath gives the playlist its id and name.
	 */
	public PlaylistExpander(Context context) {
	}

	public PlaylistExpander(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/** The playlist id, "RadioN/name"; the name is its last part. */
	public PlaylistExpander setPath(String path) {
		this.id = path;
		// Example: "Radio7/jazz" gives name "jazz"; a path without '/' is its own name.
		this.name = path.substring(path.lastIndexOf('/') + 1);
		return this;
	}

	/** Tracks from the station's files, titles, descriptions and track types arrays. */
	public PlaylistExpander setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources res = context.getResources();
		return withTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
	}

	/** Tracks from four parallel arrays: file[i], title[i], description[i], type[i]. */
	public PlaylistExpander withTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		// files sets the count; a missing title or description becomes "", a missing type null.
		for (int i = 0; i < files.length; i++) {
			entries.add(new String[] { files[i], i < titles.length ? titles[i] : "",
					i < descriptions.length ? descriptions[i] : "", i < types.length ? types[i] : null });
		}
		return this;
	}

	/** Tracks of a template, kept ahead of those from arrays. */
	public PlaylistExpander setTracks(List<AudioItem> tracks) {
		// The references are copied now, so later changes to the caller's list are not seen.
		this.tracks.addAll(tracks);
		return this;
	}

	public PlaylistExpander setExpandMode(ExpandMode mode) {
		this.expandMode = mode;
		return this;
	}

	public PlaylistExpander setPlaylistMode(PlaylistMode mode) {
		this.playlistMode = mode;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode mode) {
		this.repeatMode = mode;
		return this;
	}

	/** The class name of the activity the playlist belongs to. */
	public PlaylistExpander setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	public PlaylistExpander setCurrentIndex(int index) {
		this.currentIndex = index;
		return this;
	}

	public PlaylistExpander setTitle(String title) {
		this.title = title;
		return this;
	}

	public PlaylistExpander setDescription(String description) {
		this.description = description;
		return this;
	}

	public PlaylistExpander setAuthor(String author) {
		this.author = author;
		return this;
	}

	public PlaylistExpander setAlbum(String album) {
		this.album = album;
		return this;
	}

	public PlaylistExpander setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public PlaylistExpander setUrl(String url) {
		this.url = url;
		return this;
	}

	public PlaylistExpander setCategory(String category) {
		this.category = category;
		return this;
	}

	public PlaylistExpander setSettings(String settings) {
		this.settings = settings;
		return this;
	}

	public PlaylistExpander setOptions(String options) {
		this.options = options;
		return this;
	}

	public PlaylistExpander setExtras(String extras) {
		this.extras = extras;
		return this;
	}

	public PlaylistExpander setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	/**
	 * The playlist, or null when cancelled or when an entry is bad (a type no TrackType names).
	 * With ExpandMode.AUTOMATIC an entry without a type gets one from its file: an address with a
	 * scheme is a live stream, a plain path a bundled asset.
	 */
	public Playlist build() {
		if (state == TaskState.CANCELLED) {
			return null;
		}
		// Only CANCELLED blocks a build; after FINISHED or FAILED it runs again over the same
		// entries.
		state = TaskState.RUNNING;
		Playlist playlist = new Playlist(id, name);
		// Template tracks come first, then the entries in array order.
		playlist.items.addAll(tracks);
		try {
			for (String[] entry : entries) {
				// Checked per entry so a cancel stops a long expansion early.
				if (state == TaskState.CANCELLED) {
					return null;
				}
				AudioItemBuilder builder = new AudioItemBuilder();
				builder.uri = entry[0].trim();
				builder.title = entry[1];
				builder.description = entry[2];
				String type = entry[3] == null ? "" : entry[3].trim();
				if (type.length() == 0 && expandMode == ExpandMode.AUTOMATIC) {
					// Example: a file containing "://" becomes LIVE_STREAM, "music/a.mp3" becomes
					// ASSET.
					type = (builder.uri.contains("://") ? TrackType.LIVE_STREAM : TrackType.ASSET).name();
				}
				// An unknown name, or an empty one without AUTOMATIC, makes valueOf throw; the
				// catch turns that into FAILED and null.
				builder.trackType = TrackType.valueOf(type);
				playlist.items.add(builder.build());
			}
		} catch (RuntimeException e) {
			state = TaskState.FAILED;
			return null;
		}
		playlist.owner = owner;
		playlist.title = title;
		playlist.description = description;
		playlist.author = author;
		playlist.album = album;
		playlist.imageUrl = imageUrl;
		playlist.url = url;
		playlist.category = category;
		playlist.settings = settings;
		playlist.options = options;
		playlist.extras = extras;
		playlist.timestamp = timestamp;
		// The index is set once all items are in, so it is checked against the full list; the mode
		// follows, so a SHUFFLE order starts at that index.
		playlist.setCurrentIndex(currentIndex);
		playlist.setPlaylistMode(playlistMode);
		playlist.setRepeatMode(repeatMode);
		// A cancel during the copy still wins over the finished playlist.
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.FINISHED;
		return playlist;
	}

	public void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}
}

package com.mivorio.dev254572.app515672;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A station's ordered list of AudioItems with its identity (id "RadioN/name", whose first part is
 * the asset folder), its current index (-1 = none), playlist and repeat modes, the player state and
 * the metadata a PlaylistExpander copies from a template. Built by PlaylistExpander, stored by
 * PlaylistStore.
 */
public final class Playlist {

	/**
	 * One generator shared by the shuffles of all playlists.
	 */
	private static final Random RANDOM = new Random();

	final String id;
	final String name;
	final List<AudioItem> items = new ArrayList<AudioItem>();
	String owner = "";
	String title = "";
	String description = "";
	String author = "";
	String album = "";
	String imageUrl = "";
	String url = "";
	String category = "";
	String settings = "";
	String options = "";
	String extras = "";
	long timestamp;
	/**
	 * -1 means no current track; setCurrentIndex turns any out-of-range index into -1.
	 */
	private int currentIndex = -1;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;
	/** Play order while shuffling: a permutation of the indices, and the place in it. */
	private List<Integer> shuffleOrder;
	/**
	 * Place of the current track in shuffleOrder; it means something only while shuffleOrder is
	 * set.
	 */
	private int shufflePosition;

	Playlist(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * True when the station's track arrays name at least one remote track: such a playlist is
	 * expanded by its PlaylistManager and kept in a file, while one of bundled assets only is
	 * built at once from the arrays.
	 */
	public static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesResId);
		String[] files = res.getStringArray(filesResId);

		// Arrays of different lengths count as not expandable instead of failing.
		if (types.length != files.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			String type = types[i].trim();
			// A track without a type counts as remote when its file is an address.
			if (type.length() == 0 ? files[i].contains("://") : !TrackType.valueOf(type).isLocal()) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The activity class that built the playlist. */
	public String getOwner() {
		return owner;
	}

	/** The asset folder: the id up to its last '/'. */
	public String getFolder() {
		int slash = id.lastIndexOf('/');
		// Example: "Radio3/rock" gives "Radio3"; an id without '/' gives "".
		return slash < 0 ? "" : id.substring(0, slash);
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public String getAlbum() {
		return album;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getCategory() {
		return category;
	}

	public String getSettings() {
		return settings;
	}

	public String getOptions() {
		return options;
	}

	public String getExtras() {
		return extras;
	}

	/** When the playlist was saved (ms), 0 if never. */
	public long getTimestamp() {
		return timestamp;
	}

	public List<AudioItem> getTracks() {
		// Read-only view backed by items: it shows later changes but cannot make them.
		return Collections.unmodifiableList(items);
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public AudioItem getItem(int index) {
		// Throws IndexOutOfBoundsException on a bad index; getCurrentItem and getItemUri check
		// first.
		return items.get(index);
	}

	/** The URI (cache key) of the item at index, or null when there is none. */
	public String getItemUri(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	public int indexOf(AudioItem item) {
		return items.indexOf(item);
	}

	public int indexOf(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// When URIs repeat, the first match wins.
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
		if (shuffleOrder != null && currentIndex != -1) {
			// Keeps the shuffle place on the chosen track so next and previous go on from it;
			// indexOf gives -1 if the order lacks it.
			shufflePosition = shuffleOrder.indexOf(currentIndex);
		}
	}

	public boolean isCurrentIndex(int index) {
		// -1 never counts as current, even when no track is current.
		return index != -1 && index == currentIndex;
	}

	/** The current item, or null when no index is current. */
	public AudioItem getCurrentItem() {
		return isValidIndex(currentIndex) ? items.get(currentIndex) : null;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	/** Switching to SHUFFLE draws a new play order that starts at the current track. */
	public void setPlaylistMode(PlaylistMode mode) {
		// Asking for SHUFFLE again keeps the order; it is drawn only on entering shuffle or when
		// there is none.
		if (mode == PlaylistMode.SHUFFLE && (playlistMode != PlaylistMode.SHUFFLE || shuffleOrder == null)) {
			shuffle();
		} else if (mode != PlaylistMode.SHUFFLE) {
			shuffleOrder = null;
		}
		playlistMode = mode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState state) {
		playerState = state;
	}

	/**
	 * Moves to the next track. A track that ends (AUTOMATIC) under ONE_TRACK plays again. Past the
	 * last track the playlist starts over under ALL_TRACKS or when the user asked (MANUAL), and
	 * otherwise ends with no current index. Under SHUFFLE "next" follows the drawn play order; a
	 * new order is drawn when it starts over.
	 */
	public void moveToNext(AdvanceMode mode) {
		if (items.isEmpty()) {
			currentIndex = -1;
			return;
		}
		// Repeating one track needs a current one; with none the move goes on as usual.
		if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
			return;
		}
		// MANUAL wraps even under OFF, so a user's next always lands on a track when there are
		// items.
		boolean wrap = repeatMode == RepeatMode.ALL_TRACKS || mode == AdvanceMode.MANUAL;

		if (playlistMode == PlaylistMode.SHUFFLE) {
			// An order drawn before the item count changed is redrawn.
			if (shuffleOrder == null || shuffleOrder.size() != items.size()) {
				shuffle();
			}
			if (currentIndex == -1) {
				currentIndex = shuffleOrder.get(shufflePosition = 0);
			} else if (shufflePosition + 1 < shuffleOrder.size()) {
				currentIndex = shuffleOrder.get(++shufflePosition);
			} else if (wrap) {
				// Cleared first so the new order need not begin with the track that just ended.
				currentIndex = -1;
				shuffle();
				currentIndex = shuffleOrder.get(shufflePosition = 0);
			} else {
				currentIndex = -1;
			}
		} else if (currentIndex + 1 < items.size()) {
			currentIndex++;
		} else {
			// Example: 3 items at index 2 give 0 under ALL_TRACKS or MANUAL, otherwise -1.
			currentIndex = wrap ? 0 : -1;
		}
	}

	/**
	 * Moves to the previous track: in play order while shuffling, else by index. Before the first
	 * track it goes to the last under ALL_TRACKS and stays on the first otherwise.
	 */
	public void moveToPrevious() {
		if (items.isEmpty()) {
			currentIndex = -1;
			return;
		}
		if (playlistMode == PlaylistMode.SHUFFLE) {
			if (shuffleOrder == null || shuffleOrder.size() != items.size()) {
				shuffle();
			}
			// With no current track, previous goes to the end of the order under ALL_TRACKS, else
			// to its start.
			if (currentIndex != -1 && shufflePosition > 0) {
				currentIndex = shuffleOrder.get(--shufflePosition);
			} else if (repeatMode == RepeatMode.ALL_TRACKS) {
				currentIndex = shuffleOrder.get(shufflePosition = shuffleOrder.size() - 1);
			} else {
				currentIndex = shuffleOrder.get(shufflePosition = 0);
			}
		} else if (currentIndex > 0) {
			currentIndex--;
		} else {
			// Example: 4 items at index 0 (or -1) give 3 under ALL_TRACKS, else 0.
			currentIndex = repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0;
		}
	}

	/** Same playlist: the same id. */
	public boolean matches(Playlist other) {
		// Only ids are compared; tracks and modes may differ.
		return other != null && id.equals(other.id);
	}

	/** The very same object. */
	public boolean isSameInstance(Object other) {
		return this == other;
	}

	/** Draws a play order of all indices that begins with the current one, if any. */
	private void shuffle() {
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			if (i != currentIndex) {
				order.add(i);
			}
		}
		Collections.shuffle(order, RANDOM);
		if (isValidIndex(currentIndex)) {
			// The current index is held out of the shuffle and put first, e.g. 4 items with
			// current 2 may give [2, 3, 0, 1].
			order.add(0, currentIndex);
		}
		shuffleOrder = order;
		shufflePosition = 0;
	}
}

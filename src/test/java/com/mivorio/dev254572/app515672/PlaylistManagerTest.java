/*
 * Drives Radio131799_PlaylistManager through its LOAD, EXPAND, SAVE and CANCEL intents by calling
 * onHandleIntent directly on a freshly built service, then checks the broadcasts it sends and the
 * status it keeps. A receiver registered in setUp collects the broadcasts. broadcasts() runs the
 * main looper so queued deliveries arrive, reduces them to short names, and clears the list for
 * the next job. The manager's current playlist is static, so setUp clears it and tests set a
 * template where a job needs one. Saved files go to the app's files directory, where a test can
 * rewrite the JSON to make it stale or unreadable.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Radio131799's playlist manager, started with intents as its station starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * Broadcast actions are this prefix plus broadcast. plus a name, and job actions are this
	 * prefix plus action. plus a name; broadcasts() strips the first form to leave names such as
	 * PLAYLIST_LOADED.
	 */
	private static final String PREFIX = "com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.";
	/**
	 * Extra keys use a prefix without the station's name, unlike the actions.
	 */
	private static final String EXTRA = "com.mivorio.dev254572.app515672.PlaylistManager.extra.";
	private static final String FILE = "Radio131799_playlist.json";

	private Application app;
	/**
	 * Filled by the receiver and emptied by broadcasts(); it holds a job's intents only after the
	 * main looper has idled.
	 */
	private final List<Intent> received = new ArrayList<Intent>();
	/** The broadcasts of the last job. */
	private List<Intent> sent;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter();
		for (String b : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR" }) {
			filter.addAction(PREFIX + "broadcast." + b);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		// The current playlist is static on the manager, so it is cleared here to keep one test's
		// playlist out of the next.
		Radio131799_PlaylistManager.setCurrentPlaylist(null);
	}

	private Intent intent(String action) {
		// The explicit component lets Robolectric build the service for this intent, and the
		// action alone picks the job.
		return new Intent(PREFIX + "action." + action, null, app, Radio131799_PlaylistManager.class);
	}

	/** Runs one job on a new manager and returns the broadcasts it sent. */
	private List<String> run(Intent intent) {
		// The service is created but not started, and onHandleIntent runs on the test thread, so
		// the job finishes synchronously and its broadcasts are already queued when broadcasts()
		// runs.
		Radio131799_PlaylistManager manager = Robolectric.buildIntentService(Radio131799_PlaylistManager.class, intent).create().get();
		manager.onHandleIntent(intent);
		return broadcasts();
	}

	private List<String> broadcasts() {
		// Broadcasts to a registered receiver are delivered through the main looper, so it must
		// idle before received holds this job's intents.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<String>();
		for (Intent i : received) {
			names.add(i.getAction().substring(PREFIX.length() + "broadcast.".length()));
		}
		// The full intents are kept so that a test can read extras such as STATUS from the first
		// one.
		sent = new ArrayList<Intent>(received);
		received.clear();
		return names;
	}

	private Intent load(long maxAge) {
		Intent load = intent("LOAD");
		load.putExtra(EXTRA + "FILENAME", FILE);
		// The maximum age is in milliseconds, and 86400000 is one day: a file saved moments ago
		// loads, while one stamped two days back is stale.
		load.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
		return load;
	}

	/**
	 * A template with its path, modes and owner but no tracks; the EXPAND job fills it from the
	 * arrays, giving three tracks.
	 */
	private Playlist template() {
		return new PlaylistExpander(app).setPath("Radio131799/radio_playlist_515672_254572_131799")
				.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF).setOwner(Radio131799_PlaylistManager.class.getName()).build();
	}

	private Playlist expandedByManager(boolean save) {
		// EXPAND works from the current playlist; without one the job reports ERROR, as
		// expandWithoutTemplateIsAnError shows.
		Radio131799_PlaylistManager.setCurrentPlaylist(template());
		Intent expand = intent("EXPAND");
		expand.putExtra(EXTRA + "FILES_RES_ID", R.array.Radio131799_track_files);
		expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio131799_track_titles);
		expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio131799_track_descriptions);
		expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio131799_track_types);
		expand.putExtra(EXTRA + "FILENAME", FILE);
		// With saving on, one job sends two broadcasts, expanded then saved, and writes FILE; the
		// assertion below checks that order.
		expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", save);
		List<String> sent = run(expand);
		assertEquals(save ? "[PLAYLIST_EXPANDED, PLAYLIST_SAVED]" : "[PLAYLIST_EXPANDED]", sent.toString());
		return Radio131799_PlaylistManager.getCurrentPlaylist();
	}

	@Test
	public void expandBuildsTheTracksFromTheArraysAndSaves() {
		Playlist playlist = expandedByManager(true);
		assertEquals("Radio131799/radio_playlist_515672_254572_131799", playlist.getId());
		assertEquals(3, playlist.size());
		assertEquals("http://radio131799.example/stream", playlist.getItem(0).getUri());
		assertTrue(playlist.getItem(1).getTrackType().isLiveStream());
		assertTrue(new File(app.getFilesDir(), FILE).exists());
		assertEquals(PlaylistStatus.SAVED, Radio131799_PlaylistManager.readStatus(app));
	}

	@Test
	public void expandWithoutTemplateIsAnError() {
		Intent expand = intent("EXPAND");
		assertEquals("[ERROR]", run(expand).toString());
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Radio131799_PlaylistManager.readStatus(app));
	}

	@Test
	public void saveWritesTheCurrentPlaylist() {
		Radio131799_PlaylistManager.setCurrentPlaylist(template());
		Intent save = intent("SAVE");
		save.putExtra(EXTRA + "FILENAME", FILE);
		assertEquals("[PLAYLIST_SAVED]", run(save).toString());
		assertTrue(new File(app.getFilesDir(), FILE).exists());
	}

	@Test
	public void loadOfAFreshFileGivesThePlaylist() {
		Playlist expanded = expandedByManager(true);
		// Clearing the static playlist shows that the LOAD result came from the file and not from
		// memory.
		Radio131799_PlaylistManager.setCurrentPlaylist(null);
		assertEquals("[PLAYLIST_LOADED]", run(load(86400000L)).toString());
		Playlist loaded = Radio131799_PlaylistManager.getCurrentPlaylist();
		assertNotNull(loaded);
		assertTrue(loaded.matches(expanded));
		assertEquals(3, loaded.size());
		assertEquals(PlaylistStatus.FRESH, Radio131799_PlaylistManager.readStatus(app));
	}

	@Test
	public void loadOfAMissingOrStaleFileSaysWhy() throws Exception {
		// Nothing has been saved yet in this test, so the first load finds no file and names
		// NOT_FOUND in its STATUS extra.
		assertEquals("[PLAYLIST_NOT_LOADED]", run(load(86400000L)).toString());
		assertEquals("NOT_FOUND", sent.get(0).getStringExtra(EXTRA + "STATUS"));
		expandedByManager(true);
		File file = new File(app.getFilesDir(), FILE);
		JSONObject json = new JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
		// Backdating the stored timestamp by two days puts the file past the one-day limit, so the
		// next load reports STALE.
		json.put("timestamp", System.currentTimeMillis() - 2 * 86400000L);
		FileOutputStream out = new FileOutputStream(file);
		out.write(json.toString().getBytes("UTF-8"));
		out.close();

		assertEquals("[PLAYLIST_NOT_LOADED]", run(load(86400000L)).toString());
		assertEquals("STALE", sent.get(0).getStringExtra(EXTRA + "STATUS"));
		// A maximum age of zero or less never goes stale.
		assertEquals("[PLAYLIST_LOADED]", run(load(0L)).toString());
	}

	@Test
	public void loadOfAFileTheStoreCannotReadIsAnError() throws Exception {
		expandedByManager(true);
		File file = new File(app.getFilesDir(), FILE);
		JSONObject json = new JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
		// The file stays valid JSON with an unknown playlist mode, so the failure comes from
		// reading the data rather than parsing it, and it shows as ERROR_LOADING both in the
		// broadcast and in the kept status.
		json.put("playlistMode", "NO_SUCH_MODE");
		FileOutputStream out = new FileOutputStream(file);
		out.write(json.toString().getBytes("UTF-8"));
		out.close();

		assertEquals("[PLAYLIST_NOT_LOADED]", run(load(86400000L)).toString());
		assertEquals("ERROR_LOADING", sent.get(0).getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.ERROR_LOADING, Radio131799_PlaylistManager.readStatus(app));
	}

	@Test
	public void loadWithoutFilenameIsAnError() {
		// Without a FILENAME extra the job sends ERROR rather than PLAYLIST_NOT_LOADED, yet still
		// names ERROR_LOADING as its status.
		assertEquals("[ERROR]", run(intent("LOAD")).toString());
		assertEquals("ERROR_LOADING", sent.get(0).getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void cancelStopsTheJobsOfTheManager() {
		expandedByManager(true);
		// One instance receives CANCEL through onStartCommand and then handles LOAD itself, so
		// what the cancel records is seen by that same job.
		Radio131799_PlaylistManager manager = Robolectric.buildIntentService(Radio131799_PlaylistManager.class).create().get();
		manager.onStartCommand(intent("CANCEL"), 0, 1);
		manager.onHandleIntent(load(86400000L));
		assertEquals("[ERROR]", broadcasts().toString());
		assertEquals(PlaylistStatus.CANCELLED_LOADING, Radio131799_PlaylistManager.readStatus(app));
	}

	@Test
	public void expandAfterCancelReportsTheCancelOnce() {
		Radio131799_PlaylistManager.setCurrentPlaylist(template());
		Radio131799_PlaylistManager manager = Robolectric.buildIntentService(Radio131799_PlaylistManager.class).create().get();
		manager.onStartCommand(intent("CANCEL"), 0, 1);
		// This EXPAND carries no array extras, and the only broadcast is a single ERROR, with
		// CANCELLED_EXPANDING as the kept status.
		manager.onHandleIntent(intent("EXPAND"));
		assertEquals("[ERROR]", broadcasts().toString());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio131799_PlaylistManager.readStatus(app));
	}

	@Test
	public void statusIsKeptInSharedPreferences() {
		// The status is kept under the key STATUS in a private preferences file named after the
		// manager. Writing it directly sets the state that the query methods read.
		app.getSharedPreferences("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager", Context.MODE_PRIVATE)
				.edit().putString("STATUS", "EXPANDING").commit();
		assertTrue(Radio131799_PlaylistManager.isExpanding(app));
		assertTrue(Radio131799_PlaylistManager.isLoading(app));
		assertTrue(Radio131799_PlaylistManager.isSaving(app));
		app.getSharedPreferences("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager", Context.MODE_PRIVATE)
				.edit().putString("STATUS", "LOADING").commit();
		assertTrue(Radio131799_PlaylistManager.isLoading(app));
		// LOADING counts as loading but not as saving, whereas EXPANDING counted as expanding,
		// loading and saving.
		assertFalse(Radio131799_PlaylistManager.isSaving(app));
	}
}

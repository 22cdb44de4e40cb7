/*
 * Checks the playlist model apart from the manager. It covers a JSON save and load through
 * PlaylistStore and the failures for a missing or malformed file. It also covers an AudioItem
 * through a Parcel, how track types decide expansion and build failure, and how moveToNext and
 * moveToPrevious follow the repeat and playlist modes. The playlist(n) helper builds n remote
 * tracks titled by index, so every test starts from a known order.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/** The rules the playlist jobs rest on: the file, the parcel, the track types and moving on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistModelTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Playlist playlist(int tracks) {
		String[] files = new String[tracks];
		String[] titles = new String[tracks];
		String[] descriptions = new String[tracks];
		String[] types = new String[tracks];
		for (int i = 0; i < tracks; i++) {
			files[i] = "http://radio.example/" + i + ".mp3";
			titles[i] = "Track " + i;
			descriptions[i] = "";
			types[i] = "FILE";
		}
		// The first track gets a different type so that a round trip can show that each item keeps
		// its own type.
		types[0] = "LINK";
		return new PlaylistExpander("Radio1/radio_playlist_1", "radio_playlist_1").withTracks(files, titles, descriptions, types).build();
	}

	@Test
	public void jsonRoundTripKeepsItemsAndModes() throws IOException {
		Playlist saved = playlist(3);
		saved.setCurrentIndex(2);
		saved.setPlaylistMode(PlaylistMode.SHUFFLE);
		saved.setRepeatMode(RepeatMode.ALL_TRACKS);
		// The store stamps the file when it saves, so the timestamp read back must be no earlier
		// than this moment.
		long before = System.currentTimeMillis();
		new PlaylistStore(saved).save(app, "test_playlist.json");

		PlaylistStore store = new PlaylistStore();
		// Loading and reading are separate steps: load fills fields such as timestamp, then read
		// builds the Playlist with the context.
		store.load(app, "test_playlist.json");
		assertTrue(store.timestamp >= before);
		Playlist read = store.read(app);
		assertTrue(read.matches(saved));
		// The folder is the part of the id before the slash: Radio1 from Radio1/radio_playlist_1.
		assertEquals("Radio1", read.getFolder());
		assertEquals(3, read.size());
		assertEquals(2, read.getCurrentIndex());
		assertEquals(PlaylistMode.SHUFFLE, read.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, read.getRepeatMode());
		assertEquals("Track 1", read.getItem(1).getTitle());
		assertTrue(read.getItem(0).isLink());
		// A FILE track counts as downloadable, while the LINK track at index 0 counts as a link.
		assertTrue(read.getItem(1).isDownloadable());
		assertEquals(1, read.indexOf("http://radio.example/1.mp3"));
	}

	@Test
	public void missingOrMalformedFileFailsTheLoad() throws IOException {
		try {
			// A file that does not exist fails with FileNotFoundException specifically, not just
			// some IOException.
			new PlaylistStore().load(app, "none.json");
			fail();
		} catch (java.io.FileNotFoundException expected) {
		}
		FileOutputStream out = app.openFileOutput("bad.json", 0);
		// The JSON stops after its first key, so the load throws IOException and leaves the store
		// marked as failed.
		out.write("{\"id\":".getBytes("UTF-8"));
		out.close();
		PlaylistStore store = new PlaylistStore();
		try {
			store.load(app, "bad.json");
			fail();
		} catch (IOException expected) {
			assertTrue(store.isFailed());
		}
	}

	@Test
	public void audioItemSurvivesAParcel() {
		AudioItem item = playlist(2).getItem(0);
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		AudioItem back = (AudioItem) AudioItem.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertTrue(AudioItem.isSame(item, back));
		assertEquals("Track 0", back.getTitle());
		assertEquals(TrackType.LINK, back.getTrackType());
		// For this LINK item the metadata URL read back equals its URI.
		assertEquals("http://radio.example/0.mp3", back.getMetadataUrl());
	}

	@Test
	public void typesDecideWhatIsExpandableAndBadTypesFailTheBuild() {
		assertTrue(Playlist.isExpandable(app, R.array.Radio131799_track_types, R.array.Radio131799_track_files));
		PlaylistExpander expander = new PlaylistExpander("Radio1/p", "p");
		// An unknown type makes build return null rather than throw, and the expander is not left
		// running afterwards.
		assertNull(expander.withTracks(new String[] { "a.mp3" }, new String[] { "" }, new String[] { "" }, new String[] { "VIDEO" }).build());
		assertFalse(expander.isRunning());
		Playlist inferred = new PlaylistExpander("Radio1/p", "p").setExpandMode(ExpandMode.AUTOMATIC)
				.withTracks(new String[] { "a.mp3" }, new String[] { "" }, new String[] { "" }, new String[] { "" }).build();
		assertTrue(inferred.getItem(0).isAsset());
	}

	@Test
	public void sequentialNextAndPreviousFollowTheRepeatMode() {
		Playlist p = playlist(3);
		p.setCurrentIndex(2);
		// With repeat off, an automatic advance past the last track ends play at index -1. A
		// manual advance wraps from 2 to 0, and previous at 0 stays at 0.
		p.moveToNext(AdvanceMode.AUTOMATIC);
		assertEquals(-1, p.getCurrentIndex());
		p.setCurrentIndex(2);
		p.moveToNext(AdvanceMode.MANUAL);
		assertEquals(0, p.getCurrentIndex());
		p.moveToPrevious();
		assertEquals(0, p.getCurrentIndex());

		p.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK holds the track only on an automatic advance; a manual next still moves on,
		// from 0 to 1.
		p.moveToNext(AdvanceMode.AUTOMATIC);
		assertEquals(0, p.getCurrentIndex());
		p.moveToNext(AdvanceMode.MANUAL);
		assertEquals(1, p.getCurrentIndex());

		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		p.setCurrentIndex(0);
		// ALL_TRACKS wraps both ways: previous from 0 goes to 2, and the next automatic move from
		// 2 goes back to 0.
		p.moveToPrevious();
		assertEquals(2, p.getCurrentIndex());
		p.moveToNext(AdvanceMode.AUTOMATIC);
		assertEquals(0, p.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnceAndGoesBackInOrder() {
		Playlist p = playlist(5);
		p.setCurrentIndex(3);
		p.setPlaylistMode(PlaylistMode.SHUFFLE);
		Set<Integer> played = new HashSet<Integer>();
		played.add(p.getCurrentIndex());
		// Four moves from track 3 must visit the other four of the five indexes once each, since
		// add returns false for a repeat.
		for (int i = 0; i < 4; i++) {
			p.moveToNext(AdvanceMode.AUTOMATIC);
			assertTrue(played.add(p.getCurrentIndex()));
		}
		int last = p.getCurrentIndex();
		// Stepping back and then forward lands on the same track, so shuffle keeps its order of
		// play. Once all five have played, the next automatic move ends at -1.
		p.moveToPrevious();
		p.moveToNext(AdvanceMode.AUTOMATIC);
		assertEquals(last, p.getCurrentIndex());
		p.moveToNext(AdvanceMode.AUTOMATIC);
		assertEquals(-1, p.getCurrentIndex());
	}
}

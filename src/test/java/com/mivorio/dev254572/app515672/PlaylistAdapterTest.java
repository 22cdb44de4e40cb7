/*
 * Builds Radio131799's three-track playlist from its resource arrays and checks how
 * PlaylistAdapter turns it into rows. Each row must show its title, its description and an icon,
 * and only the current track gets a visible icon and a bold title. A recycled row handed back for
 * another playlist must have every field reset. A second test opens the playlist's asset track by
 * joining the playlist folder and the item's URI.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** A station's list rows: Radio131799's playlist from its arrays, shown in its row layout. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

	/**
	 * One set-up Activity per test instance supplies the resources, assets and inflation context
	 * that both the expander and the adapter use.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Each call builds a fresh playlist, so the current index set in one test cannot carry into
	 * the other.
	 */
	private Playlist stationPlaylist() {
		return new PlaylistExpander(activity).setPath("Radio131799/radio_playlist_515672_254572_131799")
				.setTracks(activity, R.array.Radio131799_track_files, R.array.Radio131799_track_titles,
						R.array.Radio131799_track_descriptions, R.array.Radio131799_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC).setRepeatMode(RepeatMode.OFF).build();
	}

	@Test
	public void rowsShowTheTracksAndMarkTheCurrentOne() {
		Playlist playlist = stationPlaylist();
		// Row 1 becomes current, so only that row should get the visible icon and the bold title.
		playlist.setCurrentIndex(1);
		PlaylistAdapter adapter = new PlaylistAdapter(activity, playlist, R.layout.audio_list_row_radio131799);
		FrameLayout parent = new FrameLayout(activity);

		assertEquals(3, adapter.getCount());
		assertSame(playlist.getItem(2), adapter.getItem(2));
		// A null convertView makes the adapter inflate a new row from the layout passed to its
		// constructor.
		View first = adapter.getView(0, null, parent);
		assertEquals("Radio 131799", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("The live stream.", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
		assertEquals(View.INVISIBLE, first.findViewById(android.R.id.icon).getVisibility());
		View current = adapter.getView(1, null, parent);
		assertEquals(View.VISIBLE, current.findViewById(android.R.id.icon).getVisibility());
		assertEquals(Typeface.BOLD, ((TextView) current.findViewById(android.R.id.text1)).getTypeface().getStyle());

		// A recycled row of another playlist: no title shows the URI, no description hides its line.
		adapter.setPlaylist(new PlaylistExpander("Radio1/radio_playlist_1", "radio_playlist_1")
				.withTracks(new String[] { "http://radio.example/live" }, new String[] { "" }, new String[] { "" },
						new String[] { "LIVE_STREAM" }).build());
		// The old row is passed back and must be returned as-is. Every field it set for the
		// previous item therefore has to be rewritten: the title falls back to the URI, the empty
		// description is hidden with GONE, and the icon goes back to INVISIBLE.
		assertSame(current, adapter.getView(0, current, parent));
		assertEquals("http://radio.example/live", ((TextView) current.findViewById(android.R.id.text1)).getText().toString());
		assertEquals(View.GONE, current.findViewById(android.R.id.text2).getVisibility());
		assertEquals(View.INVISIBLE, current.findViewById(android.R.id.icon).getVisibility());
	}

	@Test
	public void anAssetTrackOpensFromThePlaylistFolder() throws IOException {
		Playlist playlist = stationPlaylist();
		AudioItem item = playlist.getItem(2);
		assertTrue(item.isAsset());
		// The asset path is the playlist folder, a slash and the item's URI, so an asset item's
		// URI is a name relative to that folder in the assets.
		AssetFileDescriptor afd = activity.getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
		assertNotNull(afd);
		assertTrue(afd.getLength() > 44);
		afd.close();
	}
}

package com.mivorio.dev254572.app515672;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The rows of a station's playlist list: one per AudioItem, in the station's own row layout, which
 * holds @android:id/text1 (title), @android:id/text2 (description) and @android:id/icon. The row
 * of the playlist's current track shows a play marker and a bold title.
 */
public class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayoutResId;
	private Playlist playlist;

	public PlaylistAdapter(Activity activity, Playlist playlist, int rowLayoutResId) {
		this.inflater = activity.getLayoutInflater();
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	/** Shows another playlist (or the same one changed) in the list. */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist == null ? 0 : playlist.size();
	}

	/** The AudioItem at position. */
	@Override
	public Object getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// Each inflated row keeps its ItemViewHolder in its tag, so the three views are looked up
		// only once per row.
		if (convertView == null) {
			convertView = inflater.inflate(rowLayoutResId, parent, false);
			holder = new ItemViewHolder();
			holder.titleView = convertView.findViewById(android.R.id.text1);
			holder.subtitleView = convertView.findViewById(android.R.id.text2);
			holder.iconView = convertView.findViewById(android.R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		AudioItem item = playlist.getItem(position);
		boolean current = playlist.isCurrentIndex(position);
		String title = item.getTitle();
		// An untitled item shows its URI so the row is never blank.
		holder.titleView.setText(title == null || title.length() == 0 ? item.getUri() : title);
		holder.titleView.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);

		String description = item.getDescription();
		boolean hasDescription = description != null && description.length() > 0;
		holder.subtitleView.setText(hasDescription ? description : "");
		// GONE lets the title take the row's space when there is no description.
		holder.subtitleView.setVisibility(hasDescription ? View.VISIBLE : View.GONE);

		if (current) {
			// Paused shows the pause icon; every other state, Stopped included, shows play.
			holder.iconView.setImageResource(playlist.getPlayerState() == PlayerState.Paused
					? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
			holder.iconView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space, so rows do not shift when the current track
			// changes.
			holder.iconView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}

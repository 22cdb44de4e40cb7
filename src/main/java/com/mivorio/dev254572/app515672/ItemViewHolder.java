/*
 * Holds the title, subtitle and icon views of one item view so they need not be looked up again.
 */
package com.mivorio.dev254572.app515672;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
	TextView titleView;
	TextView subtitleView;
	ImageView iconView;
}

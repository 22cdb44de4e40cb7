/*
 * Callback that receives the drawable the icon loader delivers.
 */
package com.mivorio.dev254572.app515672;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
	public void onDrawableLoaded(Drawable dlb);
}

/*
 * Integer-keyed store of drawables that backs the icon loader's cache.
 */
package com.mivorio.dev254572.app515672;

import android.graphics.drawable.Drawable;

public interface DrawableCache {

	public boolean contains(int key);
	public void put(int key, Drawable value);
	public Drawable get(int key);
}

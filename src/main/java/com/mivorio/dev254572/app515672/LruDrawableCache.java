/*
 * Stores drawables as bitmaps in a Picasso LruCache keyed by the decimal string of the int key,
 * and wraps each hit in a new BitmapDrawable on read. Drawables that are not bitmaps are
 * rasterized once, on put. Reads need Resources from a weakly held context, so they can fail while
 * the bitmap is still cached.
 */
package com.mivorio.dev254572.app515672;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {

	private WeakReference contextRef = null;
	private final LruCache bitmapCache;
	
	public LruDrawableCache(Context context) {
		bitmapCache = new LruCache(context);
		this.contextRef = new WeakReference(context);
	}

	@Override
	public final Drawable get(int key) {
		// Key 42 looks up "42"; each hit produces a new BitmapDrawable that shares the cached
		// bitmap.
		Bitmap bitmap = bitmapCache.get(Integer.toString(key));
		Resources resources = null;
		Context context = null;
		if (contextRef != null) {
			context = (Context)contextRef.get();
			if (context != null) {
				resources = context.getResources();
			}
		}
		Drawable drawable = null;
		// Returns null when the bitmap is missing or when the context has been collected, so
		// contains can be true while get returns null.
		if (bitmap != null && resources != null) {
			drawable = new BitmapDrawable(resources, bitmap);
		}
		return drawable;
	}
	
	@Override
	public final void put(int key, Drawable value) {
		Bitmap bitmap = null;
		if (value instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable)value).getBitmap();
		} else {
			// Intrinsic sizes can be -1, for example for color drawables; clamping to 1 keeps
			// createBitmap from throwing on a non-positive dimension, so such a drawable becomes a
			// 1x1 bitmap.
			int width = value.getIntrinsicWidth();
			if (width <= 0) {
				width = 1;
			}
			int height = value.getIntrinsicHeight();
			if (height <= 0) {
				height = 1;
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// setBounds changes the bounds of the caller's drawable so that draw fills the whole
			// bitmap.
			value.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			value.draw(canvas);
		}
		if (bitmap != null) {
			bitmapCache.set(Integer.toString(key), bitmap);
		}
	}
	
	@Override
	public final boolean contains(int key) {
		// Checks the bitmap directly, so the result does not depend on the context being alive.
		return bitmapCache.get(Integer.toString(key)) != null;
	}

}

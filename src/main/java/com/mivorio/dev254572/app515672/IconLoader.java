/*
 * Holds the shared state for icon loading: a request queue, a drawable cache, a handler on the
 * constructing thread, and weak references to the context and the icon TypedArray. IconWorker
 * drains the queue on loaderThread and posts results back through the handler.
 */
package com.mivorio.dev254572.app515672;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {

	final IconWorker loader;
	final Handler handler;
	final DrawableCache cache;
	WeakReference contextRef;
	WeakReference iconsRef;
	private int iconsArrayId = 0;
	final ArrayList<IconRequest> queue;
	Thread loaderThread;

	IconLoader(DrawableCache cache, Context context) {
		loader = new IconWorker(this);		
		// A Handler built with no arguments binds to the constructing thread's Looper, so
		// deliveries run on that thread; constructing on a thread without a Looper throws.
		handler = new Handler();
		this.contextRef = null;
		this.iconsRef = null;
		this.loaderThread = new Thread(loader);
		this.cache = cache;
		queue = new ArrayList<IconRequest>();
		contextRef = null;
		iconsRef = null;
		iconsArrayId = R.array.activity_000_icons;
		contextRef = new WeakReference(context);
		Resources res = context.getResources();
		if (res != null) {
			iconsRef = new WeakReference(res.obtainTypedArray(R.array.activity_000_icons));
		}
	}

	/**
	 * Returns the TypedArray to the framework if the weak reference still holds it; the reference
	 * itself is left in place.
	 */
	public final void recycleIcons() {
		if (iconsRef != null) {
			TypedArray icons = (TypedArray)iconsRef.get();
			if (icons != null) {
				icons.recycle();
			}
		}
	}

	/**
	 * Recycles the old array before obtaining a new one from iconsArrayId, so only one array from
	 * this loader is in use at a time.
	 */
	public final void reloadIcons(Resources res) {
		recycleIcons();
		if (res != null) {
			iconsRef = new WeakReference(res.obtainTypedArray(iconsArrayId));
		}
	}
}

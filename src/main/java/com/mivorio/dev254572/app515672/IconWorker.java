/*
 * Runnable that drains the loader's request queue. Each request is served from the cache when
 * possible; otherwise its drawable is read from the icon TypedArray, cached, and delivered by
 * posting to the loader's handler.
 */
package com.mivorio.dev254572.app515672;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconWorker implements Runnable {
	
	final IconLoader loader;
	
	IconWorker(IconLoader loader) {
		this.loader = loader;
	}
	
	@Override
	public final void run() {
		// Synchronizing on the worker serializes concurrent runs of this worker; it does not lock
		// the queue list.
		synchronized (this) {
			IconRequest request;
			while (loader.queue.size() > 0) {
				request = (IconRequest)loader.queue.remove(0);
				if (request != null) {
					// Both checks are needed because get can be null even when contains is true,
					// as LruDrawableCache returns null once its context has been collected.
					if (loader.cache.contains(request.iconIndex) && loader.cache.get(request.iconIndex) != null) {
						loader.handler.post(new CachedDelivery(this, request));
					} else {
						Context context = null;
						if (loader.contextRef != null) {
							context = (Context)loader.contextRef.get();
						}
						TypedArray icons = null;
						if (loader.iconsRef != null) {
							icons = (TypedArray)loader.iconsRef.get();
						}
						// If the weakly held array was collected, it is rebuilt from the context's
						// resources; with no context, the request is dropped without a delivery.
						if (icons == null && context != null) {
							loader.reloadIcons(context.getResources());
							if (loader.iconsRef != null) {
								icons = (TypedArray) loader.iconsRef.get();
							}
						}
						if (context != null && icons != null && request != null) {
							// Indices outside the array are skipped and the target gets nothing;
							// for example, index 20 on a 16-entry array posts no delivery.
							if (request.iconIndex >= 0 && request.iconIndex < 16777215 && request.iconIndex < icons.length()) {
								try {
									Drawable drawable = icons.getDrawable(request.iconIndex);
									if (drawable != null) {
										loader.cache.put(request.iconIndex, drawable);
										loader.handler.post(new DrawableDelivery(this, request, drawable));
									}
								} catch (Resources.NotFoundException e) {
									// The icon is left blank in this case
								}
							}
						}
					}
				}
			}
		}
	}
}

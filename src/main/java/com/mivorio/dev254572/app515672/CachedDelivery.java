/*
 * Runnable posted to the loader's handler that reads a cached icon by index and hands it to the
 * request's target; delivery is skipped when the target is null or the cache returns no drawable.
 */
package com.mivorio.dev254572.app515672;

import android.graphics.drawable.Drawable;

final class CachedDelivery implements Runnable {
	final IconWorker worker;
	final IconRequest request;

	
	CachedDelivery(IconWorker loader, IconRequest request) {
		this.worker = loader;
		this.request = request;
	}
	
	@Override
	public final void run() {
		if (request.target != null) {
			Drawable drawable = worker.loader.cache.get(request.iconIndex);
			if (drawable != null) {
				request.target.onDrawableLoaded(drawable);
			}
		}
	}
}

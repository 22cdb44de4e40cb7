/*
 * Runnable posted to the loader's handler that passes an already decoded drawable to the request's
 * target, doing nothing if the target is null when it runs.
 */
package com.mivorio.dev254572.app515672;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
	final IconWorker worker;
	final IconRequest request;
	final Drawable drawable;

	
	DrawableDelivery(IconWorker loader, IconRequest request, Drawable drawable) {
		this.worker = loader;
		this.request = request;
		this.drawable = drawable;
	}
	
	@Override
	public final void run() {
		if (request.target != null) {
			request.target.onDrawableLoaded(drawable);
		}
	}
}

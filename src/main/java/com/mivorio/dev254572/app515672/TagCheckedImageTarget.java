/*
 * Delivers a drawable into an ImageView only while the view's tag is still the Integer given at
 * creation, so a view retagged since the request ignores the late result.
 */
package com.mivorio.dev254572.app515672;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TagCheckedImageTarget implements DrawableTarget {

	private final int tag;
	private final SoftReference viewRef;
	
	public TagCheckedImageTarget(ImageView imageView, int tag) {
		// The soft reference lets the view be collected under memory pressure, in which case
		// delivery does nothing.
		viewRef = new SoftReference(imageView);
		this.tag = tag;
	}
	
	@Override
	public final void onDrawableLoaded(Drawable drawable) {
		ImageView imageView = (ImageView)viewRef.get();
		if (imageView != null) {
			Object obj = imageView.getTag();
			if (obj != null && obj instanceof Integer && ((Integer)obj).intValue() == tag) {
				// Clearing the tag makes delivery one-shot: a second drawable for the same tag is
				// ignored.
				imageView.setTag(null);
				imageView.setImageDrawable(drawable);
			}
		}
	}
}

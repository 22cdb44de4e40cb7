package com.mivorio.dev254572.app515672;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the panel when its fade ends, so it does not spring back into view once the animation
 * stops.
 */
final class SlidingPanelAnimationListener implements Animation.AnimationListener {

	final SlidingPanel panel;

	SlidingPanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// GONE rather than INVISIBLE, so the panel also gives up its layout space.
		panel.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}

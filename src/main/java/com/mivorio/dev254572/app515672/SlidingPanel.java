/*
 * A LinearLayout subclass that, at construction, reads its animation duration from styled
 * attributes and loads the fade animation. It keeps an open flag, closed at first, and an
 * animation listener that is built with a reference to this panel.
 */
package com.mivorio.dev254572.app515672;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

	private int animationDuration = 300;
	private boolean isOpen = false;

	private Animation animation = null;
	Animation.AnimationListener animationListener = new SlidingPanelAnimationListener(this);

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // Reads attribute index 0 of the SlidingPanel styleable. It falls back to 300 when the
        // attribute is not set.
        this.animationDuration = a.getInt(0, 300);
        a.recycle();

        animation = AnimationUtils.loadAnimation(context, R.anim.fade);

    	String message = "SlidingPanel construct isOpen: " + this.isOpen;
	}
}

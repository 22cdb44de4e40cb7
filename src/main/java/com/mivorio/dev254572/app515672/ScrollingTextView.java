/*
 * A TextView that reports focus at all times and passes only focus gains to its superclass,
 * dropping losses, so focus-dependent behaviour such as marquee scrolling keeps running.
 */
package com.mivorio.dev254572.app515672;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * This implementation of TextView always reports that it has focus.
 */
public class ScrollingTextView extends TextView {
    public ScrollingTextView(Context context)
    {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Returns true even when another view holds focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // A loss is swallowed, so the superclass never handles this view or its window losing
        // focus.
        if (focused) super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused) super.onWindowFocusChanged(focused);
    }
}

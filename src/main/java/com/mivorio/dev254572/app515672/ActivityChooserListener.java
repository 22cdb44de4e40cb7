/*
 * Routes click, long-click, list-item-click and dismiss callbacks from an ActivityChooserView into
 * that view's fields and its data model. A click on h starts the intent found at the default
 * activity's index. A click on f clears the flag o, and a long-click on h sets it. Item clicks
 * then read o: when it is set they choose a new default, and when it is clear they start the
 * clicked item.
 */
package com.mivorio.dev254572.app515672;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * Listener for the activity chooser view. Handles button clicks,
 * item selection, and popup dismissal. Manages the logic for
 * selecting the default activity and launching activities from
 * the overflow list.
 */
final class ActivityChooserListener implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    final ActivityChooserView chooserView;

    /**
     * Every callback reads and writes state only through this final reference, so one listener
     * instance is tied to one chooser view.
     */
    private ActivityChooserListener(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    ActivityChooserListener(ActivityChooserView chooserView, byte b) {
        this(chooserView);
    }

    // Button click: launches default activity or expands popup
    @Override
    public final void onClick(View v) {
        // Views are matched by identity. Any view other than h or f throws
        // IllegalArgumentException, so this listener must only be attached to those two.
        if (v == chooserView.h) {
            chooserView.b();
            ResolveInfo defaultActivity = chooserView.b.getDefaultActivity();
            // The default activity is turned into a data-model index and then into an intent. A
            // null intent starts nothing.
            final int index = chooserView.b.getDataModel()
                    .getIndexOfActivity(defaultActivity);
            Intent launchIntent = chooserView.b.getDataModel()
                    .getIntentForIndex(index);
            if (launchIntent != null) {
                chooserView.s.startActivity(launchIntent);
            }
        } else if (v == chooserView.f) {
            // Clearing o here makes later onItemClick calls start the clicked item instead of
            // changing the default.
            chooserView.o = false;
            ActivityChooserView.access$2500(chooserView, chooserView.p);
        } else {
            throw new IllegalArgumentException();
        }
    }

    // Popup dismissed: notifies listener and callback
    @Override
    public final void onDismiss() {
        // Both n and a are null-checked, so either callback may be left unset.
        if (chooserView.n != null) {
            chooserView.n.onDismiss();
        }
        if (chooserView.a != null) {
            chooserView.a.subUiVisibilityChanged(false);
        }
    }

    // List item click: selects default or launches activity
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ActivityChooserAdapter adapter = (ActivityChooserAdapter) adapterView.getAdapter();
        // Type 1 calls access$2500 with Integer.MAX_VALUE, type 0 is handled below, and any other
        // type throws.
        final int itemViewType = adapter.getItemViewType(position);
        switch (itemViewType) {
            case 1: {
                ActivityChooserView.access$2500(chooserView, Integer.MAX_VALUE);
            } break;
            case 0: {
                chooserView.b();
                if (chooserView.o) {
                    // In default-choosing mode, row 0 is ignored and only a row above 0 becomes
                    // the new default.
                    if (position > 0) {
                        chooserView.b.getDataModel().setDefaultActivity(position);
                    }
                } else {
                    // When the default activity is not listed, rows sit one place before
                    // data-model indices, so row 0 launches index 1.
                    if (!chooserView.b.isShowDefaultActivity()) {
                        position++;
                    }
                    Intent launchIntent = chooserView.b.getDataModel()
                            .getIntentForIndex(position);
                    if (launchIntent != null) {
                        chooserView.s.startActivity(launchIntent);
                    }
                }
            } break;
            default: {
                throw new IllegalArgumentException();
            }
        }
    }

    // Button long-click: shows popup for choosing default
    @Override
    public final boolean onLongClick(View v) {
        if (v == chooserView.h) {
            // Nothing happens when b.getCount() is 0, yet true is still returned, so the
            // long-click is consumed either way.
            if (chooserView.b.getCount() > 0) {
                chooserView.o = true;
                ActivityChooserView.access$2500(chooserView, chooserView.p);
            }
        } else {
            throw new IllegalArgumentException();
        }
        return true;
    }
}

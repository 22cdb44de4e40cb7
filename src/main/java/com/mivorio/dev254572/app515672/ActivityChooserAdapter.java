/*
 * Supplies the rows of an activity chooser list from a ResolveList model, showing at most
 * mMaxActivityCount activities plus an optional trailing "see all" footer row. getCount,
 * getItemViewType, getItem and getView share one position scheme: when the default activity is
 * hidden, each activity row reads the next model index, and when mShowFooter is set the last
 * position is the footer. Each setter calls notifyDataSetChanged only when a value actually
 * changes. setDataModel moves the chooser view's observer from the old model to the new one, but
 * only while the view is shown.
 */
package com.mivorio.dev254572.app515672;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter for the activity chooser view.
 */
final class ActivityChooserAdapter extends BaseAdapter {

    /**
     * Owning view; supplies the context, the model observer and the adapter whose model
     * setDataModel treats as the old one.
     */
    final ActivityChooserView mChooserView;

    /**
     * Read by getCount, getItem and getDefaultActivity without a null check, so a model must be
     * set before the list asks for rows.
     */
    private ResolveList mDataModel;

    /**
     * Cap on activity rows; the footer row is added on top of it.
     */
    private int mMaxActivityCount = 4;

    /**
     * When false and the model has a default, that default is left out of the rows and the count.
     */
    private boolean mShowDefaultActivity = true;
    private boolean mHighlightDefaultActivity;
    private boolean mShowFooter;

    private ActivityChooserAdapter(ActivityChooserView chooserView) {
        mChooserView = chooserView;
    }

    // Package-visible entry point for the private constructor.
    ActivityChooserAdapter(ActivityChooserView chooserView, byte unused) {
        this(chooserView);
    }

    /**
     * Measures the width of the activity chooser view as if
     * it contains the biggest cell.
     *
     * @return The measured width.
     */
    public int measureContentWidth() {
        // Lift the activity limit while measuring so every item is considered.
        final int oldMaxActivityCount = mMaxActivityCount;
        // getCount now reports every model activity plus any footer; the old cap is put back
        // before returning, and no change notification is sent either way.
        mMaxActivityCount = Integer.MAX_VALUE;
        int contentWidth = 0;
        // Unspecified specs let each row report its natural width instead of one bounded by a
        // parent.
        final int widthMeics = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeics = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View itemView = null;
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            // One view is reused through convertView for every position, so only a single row is
            // inflated per view type met.
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeics, heightMeics);
            // Keeps the widest row, e.g. rows measuring 120, 180 and 150 give 180.
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }
        mMaxActivityCount = oldMaxActivityCount;
        return contentWidth;
    }

    public void setMaxActivityCount(int maxActivityCount) {
        if (mMaxActivityCount != maxActivityCount) {
            mMaxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    public void setDataModel(ResolveList dataModel) {
        ResolveList oldDataModel = mChooserView.mAdapter.mDataModel;

        // The observer is only registered while the view is shown, so it is only removed then; an
        // IllegalStateException from removal is ignored so the new model is still installed.
        if (oldDataModel != null && mChooserView.isShown()) {
	        try {
	        	oldDataModel.unregisterObserver(mChooserView.mModelDataSetObserver);
	        } catch (IllegalStateException e) {
	        	
	        }
        }

        mDataModel = dataModel;
        if (dataModel != null && mChooserView.isShown()) {
        	dataModel.registerObserver(mChooserView.mModelDataSetObserver);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer, when enabled, is always the last position.
        if (mShowFooter && position == getCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    public int getCount() {
        // Example: 6 activities with a hidden default give 5, the cap of 4 gives 4, and a footer
        // makes 5 rows.
        int modelActivityCount = mDataModel.getActivityCount();
        if (!mShowDefaultActivity && mDataModel.getDefaultActivity() != null) {
            modelActivityCount--;
        }
        int count = Math.min(modelActivityCount, mMaxActivityCount);
        if (mShowFooter) {
            count++;
        }
        return count;
    }

    public Object getItem(int position) {
        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                // With the default hidden, row 0 reads model index 1, row 1 reads index 2, and so
                // on.
                if (!mShowDefaultActivity && mDataModel.getDefaultActivity() != null) {
                    position++;
                }
                return mDataModel.getActivity(position);
            case 1:
                // The footer row has no backing activity.
                return null;
            default:
                throw new IllegalArgumentException();
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                // A recycled footer carries id 1 (set below), so it fails this check and a fresh
                // activity row is inflated instead.
                if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                    convertView = LayoutInflater.from(mChooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                }
                PackageManager packageManager = mChooserView.mContext.getPackageManager();
                // Set the icon
                ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                ResolveInfo activity = (ResolveInfo) getItem(position);
                iconView.setImageDrawable(activity.loadIcon(packageManager));
                // Set the title.
                TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);

                CharSequence label = activity.loadLabel(packageManager);
                titleView.setText(label);

                // Highlight the default.
                if (ActivityChooserView.IS_HONEYCOMB) {
                    if (mShowDefaultActivity && position == 0 && mHighlightDefaultActivity) {
                        convertView.setActivated(true);
                    } else {
                        convertView.setActivated(false);
                    }
                }
                break;
            case 1:
                // The footer is tagged with id 1 so later recycling can recognise it; its title is
                // set only on inflation because the text never changes.
                if (convertView == null || convertView.getId() != 1) {
                    convertView = LayoutInflater.from(mChooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                    convertView.setId(1);
                    TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                    titleView.setText(mChooserView.mContext.getString(
                            R.string.activity_chooser_view_see_all));
                }
                break;
            default:
                throw new IllegalArgumentException();
        }
        return convertView;
    }

    /**
     * Sets whether to show the default activity.
     *
     * @param showDefaultActivity
     *            True to show the default activity, false
     *            otherwise.
     * @param highlightDefaultActivity
     *            True to highlight the default activity, false
     *            otherwise.
     */
    public void setDefaultActivityFlags(
        boolean showDefaultActivity, boolean highlightDefaultActivity) {
        // Notifies once even when both flags change together, and not at all when neither changes.
        if (mShowDefaultActivity != showDefaultActivity ||
            mHighlightDefaultActivity != highlightDefaultActivity) {
            mShowDefaultActivity = showDefaultActivity;
            mHighlightDefaultActivity = highlightDefaultActivity;
            notifyDataSetChanged();
        }
    }

    public boolean isShowDefaultActivity() {
        return mShowDefaultActivity;
    }

    /**
     * Returns the default activity of the data model.
     *
     * @return The default activity.
     */
    public ResolveInfo getDefaultActivity() {
        // Returns the model's default whether or not mShowDefaultActivity hides it from the rows.
        return mDataModel.getDefaultActivity();
    }

    /**
     * Sets whether to display the activity chooser footer view.
     *
     * @param showFooter True to show the footer.
     */
    public void setShowFooter(boolean showFooter) {
        if (mShowFooter != showFooter) {
            mShowFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    /**
     * Gets the number of activities in the data model.
     */
    public int getActivityCount() {
        // Counts all model activities, ignoring the cap, a hidden default and the footer.
        return mDataModel.getActivityCount();
    }

    /**
     * Gets the maximal number of activities shown in the activity chooser.
     */
    public int getMaxActivityCount() {
        return mMaxActivityCount;
    }

    public ResolveList getDataModel() {
        return mDataModel;
    }
}

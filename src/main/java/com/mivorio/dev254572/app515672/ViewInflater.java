/*
 * Replaces a view with a newly inflated layout at the same child index in its parent and returns
 * the new view, or returns null and changes nothing when the view, the inflater or the parent is
 * null.
 */
package com.mivorio.dev254572.app515672;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewInflater
{
	public static View replaceWithLayout(View view, int layout)
	{
		if (view != null)
		{
			LayoutInflater inflater = (LayoutInflater)view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null)
			{
				ViewGroup group = (ViewGroup)view.getParent();
				if (group != null)
				{
					int index = group.indexOfChild(view);
					group.removeView(view);
					// Passing false applies the parent's layout params without attaching the view,
					// so addView can then insert it at the old index.
					View newView = inflater.inflate(layout, group, false);
					group.addView(newView, index);
					return newView;
				}
			}
		}
		return null;
	}	
}

package com.obsarix.bdcodehelper.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter interface
 */
public interface WheelViewAdapter {
	/**
	 * Gets the wheel item view. Does not have to be layout-based.
	 * This will only be invoked once for each item,
	 * so there is no need to implement additional recycling here.
	 *
	 * @param index the item index
	 * @param cachedView the old view or null
	 * @param parent the parent view that is using this adapter, if you want to use
	 *               the parent for inflating layout
	 * @return the item's view
	 */
	View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Gets items count
	 *
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Gets a cached view, for use as the base layer of an empty item
	 *
	 * Useful if you have multiple kinds of views in your list.
	 *
	 * @param convertView - a recycled view, or null
	 * @param parent - the parent that the view will eventually be attached to
	 * 
	 * @return an empty view that can be used
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the
	 * data used by this adapter.
	 * @param observer the object that gets notified when the data changes
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * @param observer the observer to be unregistered
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}

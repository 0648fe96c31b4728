package com.handmark.pulltorefresh.library.internals;

import android.view.View;

/**
 * A class which describes a class used to proxy access of the following methods
 * to a Wrapped AdapterView instance.
 * <ul>
 * <li>{@link android.widget.AdapterView#setEmptyView(android.view.View)
 * AdapterView.setEmptyView(View)}</li>
 * </ul>
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Proxies a call to {@link android.widget.AdapterView#setEmptyView(View)
	 * AdapterView.setEmptyView(View)}. Note: The {@link View} set must not be
	 * in the View's hierarchy
	 * 
	 * @param emptyView
	 *            - View to set as Empty View
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Proxies a call to {@link android.widget.AdapterView#setEmptyView(View)
	 * AdapterView.setEmptyView(View)} in such a way that makes sure the view
	 * will always go to the AdapterViews being wrapped. Note: Make sure the
	 * View is inside the AdapterView's hierarchy before calling this method.
	 * 
	 * @param emptyView
	 *            - View to set as Empty View
	 */
	public void setEmptyViewInternal(View emptyView);

}

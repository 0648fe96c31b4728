/*
 * Stand-in for PullToRefreshAdapterViewBase of the Handmark pull-to-refresh library (served by no
 * registry); own code written from the app's calls. It wraps a list and passes setAdapter and
 * setOnItemClickListener on to it. The list gets one empty header row, so item positions count
 * it (the callers subtract 1).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((ListView) getRefreshableView()).addHeaderView(new View(context), null, false);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}

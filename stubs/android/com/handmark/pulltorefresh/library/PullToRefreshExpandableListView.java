/*
 * Stand-in for PullToRefreshExpandableListView of the Handmark pull-to-refresh library (served by
 * no registry); own code written from the app's calls: a pull-to-refresh wrapper around an
 * ExpandableListView, which the callers reach through getRefreshableView().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context) {
        return new ExpandableListView(context);
    }
}

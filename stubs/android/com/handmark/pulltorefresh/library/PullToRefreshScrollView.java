/*
 * Stand-in for PullToRefreshScrollView of the Handmark pull-to-refresh library (served by no
 * registry); own code written from the app's calls: a pull-to-refresh wrapper around a ScrollView
 * (the layout's child goes into it). OnScrollViewListener hears the ScrollView's scroll position
 * (onScrollViewChanged) and the pull distance as a negative y (onScrollChanged, 0 when closed).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public static interface OnScrollViewListener {
        void onScrollViewChanged(int scrollY);

        void onScrollChanged(int y);
    }

    private OnScrollViewListener mOnScrollViewListener;

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollViewListener listener) {
        mOnScrollViewListener = listener;
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (mOnScrollViewListener != null) {
                    mOnScrollViewListener.onScrollViewChanged(t);
                }
            }
        };
    }

    @Override
    protected void onPullChanged(int pull) {
        if (mOnScrollViewListener != null) {
            mOnScrollViewListener.onScrollChanged(-pull);
        }
    }
}

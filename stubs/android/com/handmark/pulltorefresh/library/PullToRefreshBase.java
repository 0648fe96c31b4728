/*
 * Stand-in for PullToRefreshBase of the Handmark pull-to-refresh library, which no registry
 * serves: a small own replacement written from the app's calls. A vertical LinearLayout holds a
 * pull indicator above the wrapped (refreshable) view. Dragging down while the wrapped view is at
 * its top and letting go past a threshold runs the OnRefreshListener; onRefreshComplete() closes
 * the indicator again. Views nested in the layout XML go into the wrapped view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView mHeader;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mRefreshHeight;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the wrapped view; called once from the constructor. */
    protected abstract T createRefreshableView(Context context);

    /** Called whenever the pull distance changes (0 when the indicator is closed). */
    protected void onPullChanged(int pull) {
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mPulling = false;
        setPull(0);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkPull(ev);
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkPull(ev);
                if (mPulling) {
                    setPull(Math.max(0, (int) (ev.getY() - mDownY) / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && mHeader.getLayoutParams().height >= mRefreshHeight) {
                        mRefreshing = true;
                        setPull(mRefreshHeight);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh(this);
                        }
                    } else {
                        setPull(0);
                    }
                }
                break;
        }
        return true;
    }

    private void checkPull(MotionEvent ev) {
        if (!mPulling && !mRefreshing && ev.getY() - mDownY > mTouchSlop
                && !mRefreshableView.canScrollVertically(-1)) {
            mPulling = true;
        }
    }

    private void setPull(int pull) {
        mHeader.setText(mRefreshing ? "正在刷新..." : pull >= mRefreshHeight ? "松开刷新" : "下拉刷新");
        mHeader.getLayoutParams().height = pull;
        mHeader.requestLayout();
        onPullChanged(pull);
    }
}

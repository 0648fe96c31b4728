/*
 * Passes each change of the scroll position to one optional listener, along with the view itself
 * and the new x and y offsets.
 */
package com.jalbeno.kpmarket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 描述：可以监听滚动位置的 ScrollView
 */
public class MyScrollView extends ScrollView {

    /**
     * This stays null until setScrollViewListener is called. Only one listener is held, and a
     * later call replaces it.
     */
    private ScrollViewListener scrollViewListener = null;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The super call runs first, so ScrollView finishes its own handling before the listener
        // sees the new offsets. The old offsets are not passed on.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(MyScrollView scrollView, int x, int y);
    }
}

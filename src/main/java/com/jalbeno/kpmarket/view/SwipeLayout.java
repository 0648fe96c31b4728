/*
 * Places two children side by side, with an action view to the right of the content, and lets a
 * ViewDragHelper drag either child horizontally, by at most the action view's width. Touch events
 * are fed to the helper. On release it settles the row fully open or fully closed, frame by frame
 * through computeScroll. Each move works out the status from the content's left edge and reports
 * changes to an optional listener. onFinishInflate picks up both children before layout, and
 * onLayout sets range and puts back the saved offset.
 */
package com.jalbeno.kpmarket.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 描述：侧滑删除的条目布局
 * 第一个子控件为后面的操作区（如删除按钮），第二个子控件为前面的内容区；
 * 向左拖动内容区时，操作区从右边跟着滑出。
 */
public class SwipeLayout extends FrameLayout {

    /**
     * These are the values of status. DRAGING covers any offset strictly between closed (0) and
     * fully open (-range).
     */
    private static final int CLOSE = 0;
    private static final int OPEN = 1;
    private static final int DRAGING = 2;

    private View backView;
    private View frontView;
    /**
     * This is the back view's width, set on each layout. The content's left edge may run from 0
     * down to -range.
     */
    private int range;
    /**
     * The content's left edge is kept across layouts, so a row that is open stays open after a
     * re-layout.
     */
    private int frontLeft;
    private int status = CLOSE;
    private ViewDragHelper dragHelper;
    private OnSwipeLayoutListener swipeLayoutListener;

    /**
     * A finger must move more than this many pixels before the gesture counts as movement rather
     * than a tap.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean moved;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initialisers run after super() and before the rest of the constructor body, so
        // callback is already set when the helper is created.
        dragHelper = ViewDragHelper.create(this, callback);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeLayoutListener(OnSwipeLayoutListener swipeLayoutListener) {
        this.swipeLayoutListener = swipeLayoutListener;
    }

    private ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == frontView || child == backView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return range;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child == frontView) {
                // The content is kept between -range and 0. With a range of 200, a requested left
                // of -250 becomes -200 and +30 becomes 0.
                return Math.max(-range, Math.min(0, left));
            }
            // The back view sits to the right of the content, so its left edge is kept between
            // width - range and width. With a width of 1080 and a range of 200, that is 880 to
            // 1080.
            int width = getWidth();
            return Math.max(width - range, Math.min(width, left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView == frontView) {
                // The other child moves by the same dx, so the two stay joined whichever one the
                // finger grabbed.
                backView.offsetLeftAndRight(dx);
            } else if (changedView == backView) {
                frontView.offsetLeftAndRight(dx);
            }
            frontLeft = frontView.getLeft();
            dispatchSwipeEvent();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any leftward fling opens the row and any rightward fling closes it. With no
            // horizontal speed, the row opens only past halfway: with a range of 200, a left of
            // -120 opens and -80 closes.
            if (xvel < 0 || (xvel == 0 && frontView.getLeft() < -range / 2)) {
                open();
            } else {
                close();
            }
        }
    };

    private void dispatchSwipeEvent() {
        int preStatus = status;
        if (frontLeft == 0) {
            status = CLOSE;
        } else if (frontLeft == -range) {
            status = OPEN;
        } else {
            status = DRAGING;
        }
        if (swipeLayoutListener == null) {
            return;
        }
        // onDraging fires on every position change, even at either end. The calls below fire only
        // when the status changes.
        swipeLayoutListener.onDraging(this);
        if (preStatus == status) {
            return;
        }
        if (status == CLOSE) {
            swipeLayoutListener.onClose(this);
        } else if (status == OPEN) {
            swipeLayoutListener.onOpen(this);
        } else if (preStatus == CLOSE) {
            swipeLayoutListener.onStartOpen(this);
        } else {
            swipeLayoutListener.onStartClose(this);
        }
    }

    /**
     * 平滑地关闭；状态回调在动画过程中到达
     */
    public void close() {
        // smoothSlideViewTo returns true while motion remains, so an invalidate is posted to start
        // the settle loop in computeScroll. The back view follows through onViewPositionChanged.
        if (frontView != null && dragHelper.smoothSlideViewTo(frontView, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void open() {
        if (frontView != null && dragHelper.smoothSlideViewTo(frontView, -range, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame moves the settle animation one step on, and posts again until the helper
        // reports that it has stopped.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child order is fixed: index 0 is the back view and index 1 the content. If a child
        // is missing it stays null, and onLayout then skips the offset logic.
        backView = getChildAt(0);
        frontView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (backView == null || frontView == null) {
            return;
        }
        range = backView.getMeasuredWidth();
        // If the back view has become narrower since the last layout, the saved offset is clipped
        // to the new range.
        if (frontLeft < -range) {
            frontLeft = -range;
        }
        // FrameLayout has just placed the content at the left again, so it is moved by the
        // difference back to the saved offset. The back view is then laid out against the
        // content's right edge.
        frontView.offsetLeftAndRight(frontLeft - frontView.getLeft());
        int backLeft = frontView.getRight();
        backView.layout(backLeft, backView.getTop(), backLeft + range, backView.getBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getRawX() - downX);
                float dy = Math.abs(event.getRawY() - downY);
                // moved stays true until the next down, so a finger that drifts past the slop and
                // comes back still does not count as a tap.
                if (dx > touchSlop || dy > touchSlop) {
                    moved = true;
                }
                // A mostly horizontal move asks the parent to stop intercepting, so the row keeps
                // the gesture.
                if (dx > dy) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
            default:
                break;
        }
        dragHelper.processTouchEvent(event);
        // Returning true for every event keeps the later move and up events coming to this layout.
        return true;
    }

    public interface OnSwipeLayoutListener {
        void onClose(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onDraging(SwipeLayout layout);

        void onStartOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);
    }
}

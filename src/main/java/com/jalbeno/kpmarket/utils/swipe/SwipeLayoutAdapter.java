/*
 * Builds list rows that slide sideways to reveal an action area. Each row is a horizontal scroll
 * view holding a content view as wide as the list and an action view beside it, so the action area
 * starts off-screen and scrolling the row brings it into view. Subclasses fill both views through
 * the two abstract methods, which are called on every getView.
 */
package com.jalbeno.kpmarket.utils.swipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 可侧滑显示操作区的ListView Adapter
 * 每一行为 HorizontalScrollView，内含横向 LinearLayout：第0个子控件为内容区（与列表同宽），
 * 第1个子控件为操作区。
 */
public abstract class SwipeLayoutAdapter<T extends Object> extends ArrayAdapter<T> {
    /**
     * The content layout id is also passed to ArrayAdapter, but getView is overridden, so row
     * building never relies on ArrayAdapter's own inflation.
     */
    private int contentViewResourceId;
    private int actionViewResourceId;
    private LayoutInflater inflater;

    public SwipeLayoutAdapter(Context context, int contentViewResourceId,
                              int actionViewResourceId, List<T> objects) {
        super(context, contentViewResourceId, objects);
        this.contentViewResourceId = contentViewResourceId;
        this.actionViewResourceId = actionViewResourceId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeViewHolder holder;
        // Rows are built only when no recycled view is offered; the holder is stored as the scroll
        // view's tag so a recycled row can find its child views again.
        if (convertView == null) {
            holder = new SwipeViewHolder();
            holder.hSView = new HorizontalScrollView(getContext());
            holder.hSView.setHorizontalScrollBarEnabled(false);
            holder.viewContainer = new LinearLayout(getContext());
            holder.viewContainer.setOrientation(LinearLayout.HORIZONTAL);
            // The scroll view gets a single horizontal container, and both parts go inside it,
            // side by side.
            holder.hSView.addView(holder.viewContainer);
            // Inflating with the container as parent but without attaching gives the views
            // LinearLayout layout params, which the width assignment below needs to be non-null.
            View contentView = inflater.inflate(contentViewResourceId, holder.viewContainer, false);
            View actionView = inflater.inflate(actionViewResourceId, holder.viewContainer, false);
            holder.viewContainer.addView(contentView);
            holder.viewContainer.addView(actionView);
            holder.hSView.setTag(holder);
            holder.hSView.setOnTouchListener(new SwipeOnTouchListener());
            convertView = holder.hSView;
        } else {
            holder = (SwipeViewHolder) convertView.getTag();
            // A recycled row may have been left swiped open, so it is scrolled back to show only
            // its content.
            holder.hSView.scrollTo(0, 0);
        }
        int width = parent.getWidth();
        // Before the list is measured its width is 0, so the screen width is used instead.
        if (width <= 0) {
            width = getContext().getResources().getDisplayMetrics().widthPixels;
        }
        View contentView = holder.viewContainer.getChildAt(0);
        // Making the content exactly as wide as the list is what pushes the action view past the
        // right edge.
        contentView.getLayoutParams().width = width;
        // Both callbacks also get the scroll view, so a subclass can scroll the row itself, for
        // example to close it after an action.
        setContentView(contentView, position, holder.hSView);
        setActionView(holder.viewContainer.getChildAt(1), position, holder.hSView);
        return convertView;
    }

    public abstract void setContentView(View contentView, int position, HorizontalScrollView parent);

    public abstract void setActionView(View actionView, int position, HorizontalScrollView parent);
}

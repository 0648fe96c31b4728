/*
 * Holds one row's container and its scroll view; SwipeOnTouchListener reads it from the row's tag.
 */
package com.jalbeno.kpmarket.utils.swipe;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 自定义SwipeListViewItem ViewHolder
 * 
 */
public class SwipeViewHolder 
{
	LinearLayout viewContainer;
	HorizontalScrollView hSView;
}

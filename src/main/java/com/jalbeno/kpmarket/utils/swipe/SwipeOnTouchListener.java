/*
 * Implements swipe-to-reveal for list rows: each row's HorizontalScrollView can be slid left to
 * show an action area. One static field tracks the only row left open. A touch on any other row
 * first scrolls the open row shut and consumes the event. Otherwise, on finger-up the row snaps
 * open or closed depending on how far it was dragged. Other actions return false, so the scroll
 * view still handles the drag itself.
 */
package com.jalbeno.kpmarket.utils.swipe;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * ListView Item滑动手势监听
 * 
 */
public class SwipeOnTouchListener implements View.OnTouchListener
{
	/**
	 * Shared by all rows. It holds the scroll view currently snapped open, or null when none is
	 * open.
	 */
	private static HorizontalScrollView _currentActiveHSV = null;

	/** 
	 * 通过判断手指抬起时滑动距离决定弹回操作区或是隐藏操作区
	 * 1. MotionEvent.ACTION_DOWN表示按下;
	 * 2. MotionEvent.ACTION_UP表示抬起;
	 * 3. MotionEvent.ACTION_MOVE表示滑动;
	 * 4. getScrollX是滑动时的计算点，初 始为0，滑动后相对了初始的滑动量，向右滑为正，向左滑为负;
	 * 5. getChildAt(1).getWidth()是操作区内容的宽度;
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean result = true;
		// The row view's tag must be a SwipeViewHolder.
		SwipeViewHolder holder = (SwipeViewHolder) v.getTag();

		if (_currentActiveHSV != null && _currentActiveHSV != holder.hSView)
		{
			_currentActiveHSV.smoothScrollTo(0, 0);
			_currentActiveHSV = null;
		}
		else
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_UP:
				{
					int scrollX = holder.hSView.getScrollX();
					int actionW = holder.viewContainer.getChildAt(1).getWidth();
					// Half the action width is the threshold. With actionW 200, a scrollX of 99
					// closes the row and 100 opens it.
					if (scrollX < actionW / 2)
					{
						holder.hSView.smoothScrollTo(0, 0);
					}
					else
					{
						holder.hSView.smoothScrollTo(actionW, 0);
						_currentActiveHSV = holder.hSView;
					}
					break;
				}
				default:
				{
					// Returning false leaves DOWN and MOVE events to the scroll view, so dragging
					// still works.
					result = false;
					break;
				}
			}
		}

		return result;
	}
}

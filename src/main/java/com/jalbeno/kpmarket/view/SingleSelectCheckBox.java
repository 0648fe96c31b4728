/*
 * Shows a grid of checkboxes built from a map of position to label, and lets at most one of them
 * be checked. setData inflates the layout and creates one item per entry. It measures each item to
 * find the widest, then divides the screen width less 16dp by that width to get the number of
 * items per row. addItem then fills horizontal rows with items of equal width. A click reports the
 * checked position, or -1, to the listener. Only the two-argument constructor sets the inflater
 * and screen width that setData relies on.
 */
package com.jalbeno.kpmarket.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jalbeno.kpmarket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：单选 checkbox
 * 
 */
public class SingleSelectCheckBox extends LinearLayout {

    @SuppressLint("UseSparseArrays")
    private Map<Integer, String> mData = new HashMap<Integer, String>();
    private List<View> mItemViews = new ArrayList<View>();
    private Context mContext;
    /**
     * -1 means nothing is selected.
     */
    private Integer mSelectPosition = -1;

    private LinearLayout mLlRoot;
    private LayoutInflater mLayoutInflater;
    /**
     * Set in initView from the widest item, then clamped to at least 1.
     */
    private int maxOneRowItemCount = -1;// 一行最多放置item 的个数
    private int maxItemW;

    private WindowManager windowManager;
    private int mScreenWidth;

    /**
     * ********************************external********************************
     **/
    public interface OnSelectListener {
        void onSelect(int position);
    }

    public OnSelectListener mOnSelectListener;

    public SingleSelectCheckBox(Context context) {
        super(context);
    }

    public SingleSelectCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Full display width in pixels; 16dp is subtracted from it before it is split across a
        // row.
        mScreenWidth = windowManager.getDefaultDisplay().getWidth();
    }

    public void setData(Map<Integer, String> data) {
        // Keys are read as 0 through size-1, so labels must use exactly those positions.
        mData = data;
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout to this view.
        LinearLayout mLayoutRoot = (LinearLayout) mLayoutInflater.inflate(
                R.layout.layout_single_select_checkbox, this);
        mLlRoot = (LinearLayout) mLayoutRoot.findViewById(R.id.single_select_root);

        // A null or empty map, or a single entry, shows no checkboxes at all.
        if (mData == null || mData.size() <= 1) {
            return;
        }

        for (int i = 0; i < mData.size(); i++) {
            View item_select_view = mLayoutInflater.inflate(R.layout.item_single_select, null);
            CheckBox cb_single_select = (CheckBox) item_select_view.findViewById(R.id.cb_single_select);
            cb_single_select.setOnClickListener(new OnCheckClickEvent());
            cb_single_select.setText(mData.get(i));
            // The tag carries the position; click handling and unchecking rely on it.
            cb_single_select.setTag(i);
            mItemViews.add(item_select_view);

            measureView(item_select_view);
            int itemW = item_select_view.getMeasuredWidth();
            if (itemW > maxItemW) maxItemW = itemW;

        }
        // Example: a 1080px screen at density 3 leaves 1080-48=1032px; with the widest item at
        // 300px, 3 items fit per row. The result is 0 when one item is wider than the space, hence
        // the clamp.
        maxOneRowItemCount = (mScreenWidth - dp2px(mContext, 16)) / maxItemW;
        if (maxOneRowItemCount == 0) {
            maxOneRowItemCount = 1;
        }
        addItem(); // 向view 里 添加 行
    }

    private void addItem() {
        // Example: 7 items at 3 per row give 2 full rows and 1 leftover item.
        int rowCount = mItemViews.size() / maxOneRowItemCount;// 完整的行数
        int lastRowItemCount = mItemViews.size() % maxOneRowItemCount;
        LinearLayout llRow;

        // Every cell gets the same share of the width, e.g. 1032/3=344px, whatever its measured
        // size.
        int itemW = (mScreenWidth - dp2px(mContext, 16)) / maxOneRowItemCount;

        for (int i = 0; i < rowCount; i++) {
            llRow = getNewRow();
            for (int j = 0; j < maxOneRowItemCount; j++) {
                View itemView = mItemViews.get(maxOneRowItemCount * i + j);
                resetItemWidth(itemView, itemW);
                llRow.addView(itemView);
            }
            mLlRoot.addView(llRow);
        }

        // The leftover row keeps the full-row cell width, so its items line up under the rows
        // above.
        if (lastRowItemCount != 0 && rowCount > 0) {
            llRow = getNewRow();
            for (int i = 0; i < lastRowItemCount; i++) {
                View itemView = mItemViews.get(maxOneRowItemCount * rowCount + i);
                resetItemWidth(itemView, itemW);
                llRow.addView(itemView);
            }
            mLlRoot.addView(llRow);
        } else if (rowCount == 0) {
            // 只有一行 并且 不足以填充满一行
            llRow = getNewRow();
            for (int i = 0; i < mData.size(); i++) {
                View itemView = mItemViews.get(i);
                // When there are fewer items than fit in one row, they are spread over the whole
                // width instead; e.g. 2 items get 516px each.
                itemW = (mScreenWidth - dp2px(mContext, 16)) / mData.size();
                resetItemWidth(itemView, itemW);
                llRow.addView(itemView);
            }
            mLlRoot.addView(llRow);
        }
    }

    private void resetItemWidth(View itemView, int w) {
        // The width goes on the item's inner ll_single_select layout, and its height fills the
        // row.
        LinearLayout llParent = (LinearLayout) itemView.findViewById(R.id.ll_single_select);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,
                LayoutParams.MATCH_PARENT);
        llParent.setLayoutParams(lp);
    }

    private LinearLayout getNewRow() {
        LinearLayout llRow = new LinearLayout(mContext);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llRow.setOrientation(LinearLayout.HORIZONTAL);
        llRow.setLayoutParams(lp);
        return llRow;
    }

    private void notifyAllItemView(int currentPosition) {
        for (View view : mItemViews) {
            CheckBox cb_single_select = (CheckBox) view.findViewById(R.id.cb_single_select);
            // The Integer tag is unboxed and compared as an int.
            if ((Integer) cb_single_select.getTag() != currentPosition) {
                cb_single_select.setChecked(false);
            }
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }


    private class OnCheckClickEvent implements OnClickListener {
        @Override
        public void onClick(View v) {
            CheckBox cb_single_select = (CheckBox) v;
            // isChecked already reflects the new state after the click toggled it.
            if (cb_single_select.isChecked()) {
                mSelectPosition = (Integer) cb_single_select.getTag();
                notifyAllItemView(mSelectPosition);
            } else {
                mSelectPosition = -1;
            }
            // A listener must be set through setOnSelectListener before any click arrives here.
            mOnSelectListener.onSelect(mSelectPosition);
        }
    }

    public void measureView(View v) {
        if (v == null) {
            return;
        }
        int widthSpec = 0;
        int heightSpec = 0;

        // UNSPECIFIED specs let the item report its natural width, before any row sizing is
        // applied.
        widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);
    }

    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 5dp at density 1.5 gives 7.5+0.5, which
        // truncates to 8.
        return (int) (dpValue * scale + 0.5f);
    }

}

/*
 * Shows the user's orders as five swipeable tabs, each backed by its own order fragment, with a
 * thin indicator bar under the tab labels. onCreate wires the back button and then runs initView,
 * initBar and InitViewPager in that order. Tab clicks and swipes both go through the ViewPager.
 * MyOnPageChangeListener slides the bar while a swipe is in progress. It uses currIndex, shared
 * with onCreate, as the page the swipe started from.
 */
package com.jalbeno.kpmarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.adapter.MyFragmentPagerAdapter;
import com.jalbeno.kpmarket.fragment.OrderAllFragment;
import com.jalbeno.kpmarket.fragment.OrderCancelPayFragment;
import com.jalbeno.kpmarket.fragment.OrderCompletedFragment;
import com.jalbeno.kpmarket.fragment.OrderGoodsWaitFragment;
import com.jalbeno.kpmarket.fragment.OrderPayMentFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class OrderGoodsActivity extends FragmentActivity {

	private ViewPager mviewpager;
	private ArrayList<Fragment> fragmentlist;
	private View viewbar;
	/**
	 * Page selected before the current swipe; it starts from the "index" intent extra and
	 * afterwards changes only in onPageSelected.
	 */
	private int currIndex;// 当前page索引（切换之前）
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_goods);
		TextView  title_center_text=(TextView)findViewById(R.id.title_center_text);
		// The title stays the same whichever tab the screen opens on.
		title_center_text.setText("全部订单");
		Intent intent = getIntent();
		// The value is a position in fragmentlist; the default 0 opens the first fragment added in
		// InitViewPager.
		currIndex= intent.getIntExtra("index",0);
		RelativeLayout  title_left_img=(RelativeLayout)findViewById(R.id.title_left_img);
		title_left_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// initBar must run before InitViewPager, because the page-change listener installed there
		// reads and rewrites viewbar's layout params.
		initView();
		initBar();
		InitViewPager();
	}
	private void initView() {
		TextView pager1 = (TextView) findViewById(R.id.id_page1_order);
		TextView pager2 = (TextView) findViewById(R.id.id_page2_order);
		TextView pager3 = (TextView) findViewById(R.id.id_page3_order);
		TextView pager4 = (TextView) findViewById(R.id.id_page4_order);
		TextView pager5 = (TextView) findViewById(R.id.id_page5_order);

		// Tab label i jumps to fragmentlist position i, so the layout's label order must match the
		// order fragments are added in InitViewPager.
		pager1.setOnClickListener(new txListner(0));
		pager2.setOnClickListener(new txListner(1));
		pager3.setOnClickListener(new txListner(2));
		pager4.setOnClickListener(new txListner(3));
		pager5.setOnClickListener(new txListner(4));
	}
	//将底部的bar设为同样的长度，都是屏幕的五分之一  
    public void initBar() {  
        viewbar =  super.findViewById(R.id.id_bar_order);  
        Display display =  this.getWindow().getWindowManager()  
                .getDefaultDisplay(); 
  
        DisplayMetrics metrics = new DisplayMetrics();  
        display.getMetrics(metrics);     
        int screenWidth = metrics.widthPixels;  
        int tabLineLength = screenWidth / 5; //为整个屏幕的五分之一  
        // The cast requires the bar's parent to be a LinearLayout; on a 1080-pixel-wide screen the
        // bar becomes 1080 / 5 = 216 pixels wide.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewbar  
                .getLayoutParams();  
        lp.width = tabLineLength;  
        viewbar.setLayoutParams(lp);  
    }  
  
	   /** 
     * 初始化viewpager，将五个子fragment通过适配器调用 
     */  
    public void InitViewPager() {  
        mviewpager = (ViewPager)findViewById(R.id.id_viewpager);  
        fragmentlist = new ArrayList<Fragment>();  
        Fragment OneFragment = new OrderPayMentFragment();  
        Fragment TwoFragment = new OrderGoodsWaitFragment();  
        Fragment ThreeFragment = new OrderCancelPayFragment();  
        Fragment FourFragment = new OrderCompletedFragment();
        Fragment fiveFragment = new OrderAllFragment();
  
        // The add order fixes the page positions 0 to 4 that the tab labels and the "index" extra
        // refer to.
        fragmentlist.add(OneFragment);  
        fragmentlist.add(TwoFragment);  
        fragmentlist.add(ThreeFragment);
        fragmentlist.add(FourFragment);
        fragmentlist.add(fiveFragment);
        
        mviewpager.setAdapter(new MyFragmentPagerAdapter(super.getSupportFragmentManager(), fragmentlist));
        /**设置初始页面*/
        mviewpager.setCurrentItem(currIndex);
        mviewpager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器  
    }
  
    /** 
     * 默认每个页面点击事件处理 加入了跳转的页面 
     */  
    private class txListner implements View.OnClickListener {  
        private int index = 0;  
  
        public txListner(int i) {  
            // Fixed per label when the listener is built in initView.
            index = i;  
        }  
  
        @Override  
        public void onClick(View v) {  
            mviewpager.setCurrentItem(index);
           
        }  
    }  
  
  
    /** 
     * 页卡切换监听器 主要加了动画效果 
     */  
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {  
        @Override  
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
        	LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) viewbar.getLayoutParams(); 
            // position is the leftmost visible page, so currIndex == position means the user is
            // dragging toward the next page; with a 216-pixel bar, currIndex 1 and offset 0.5 give
            // a margin of 216 + 108 = 324.
            if (currIndex==position)//positionOffset是下一个页面偏移的百分比，positionOffsetPixels偏移的像素
            {
                ll.leftMargin = (int) (currIndex *viewbar.getWidth()+viewbar.getWidth() * positionOffset);  
            }
            else if (currIndex>position)
            {
            	// Dragging back to the previous page makes position currIndex - 1, with the offset
            	// falling from 1 to 0; currIndex 2 and offset 0.25 give 432 - 0.75 * 216 = 270.
            	ll.leftMargin = (int) (currIndex * viewbar.getWidth()- (1-positionOffset)*viewbar.getWidth());
            }
            // When position is greater than currIndex, neither branch runs, and the existing
            // margin is reapplied unchanged.
            viewbar.setLayoutParams(ll); 
         
        }  
  
        @Override  
        public void onPageScrollStateChanged(int state) {  
        }  
  
        @Override  
        public void onPageSelected(int position) {  
            // Resets the base page that later onPageScrolled calls measure the bar's offset from.
            currIndex=position;
        }  
    }

	public void onResume() {
		super.onResume();
		// Umeng session statistics need onResume and onPause paired in every activity that is
		// tracked.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

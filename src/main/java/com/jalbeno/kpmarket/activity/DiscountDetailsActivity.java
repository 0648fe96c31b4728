/*
 * Shows one discounted order's details with a day/hour/minute countdown, loaded by posting the
 * user's name and token to the order-detail URL plus the order id from the intent. A successful
 * response stores the order and posts message 2 to myhandler, which derives day, hour and min from
 * the discount time, fills the views and, while time remains and the page is not stopped, starts a
 * Timer. Each tick posts message 1, which decrements the shared fields through countDown and
 * redraws them through setTexts. When the countdown ends, the timer is cancelled and the apply
 * button becomes clickable.
 */
package com.jalbeno.kpmarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.adapter.DiscountDetailsAdapter;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.OrderListBean;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DiscountDetailsActivity extends AppCompatActivity {
	/**
	 * Order id from the "order" intent extra, appended directly to ORDER_DETAIL to form the
	 * request URL.
	 */
	String order;
	private TextView discount_vouchers;//凭证号
	private TextView generate_time;//订单生成时间
	private TextView discount_time;//进入贴现时间
	private TextView discount_price;//贴现总金额
	private TextView discount_account;//贴现账户-----手机号
	private TextView apply_for_subsidy;//马上申请补账
	/**
	 * Set only from a successful response; onRestart checks it for null so a countdown is
	 * recomputed only after data has loaded.
	 */
	OrderListBean orders;
	private ListView tex;

	private TextView dis_det_day0;
	private TextView dis_det_day1;
	private TextView dis_det_day2;
	private TextView dis_det_hour0;
	private TextView dis_det_hour1;
	private TextView dis_det_min0;
	private TextView dis_det_min1;
	private Timer timer;
	/**
	 * Result of Util.getMisTiming: indexes 0 to 2 become day, hour and min, and index 3 is treated
	 * as seconds to align the first timer tick.
	 */
	long[] misTiming;
	/**
	 * Remaining time shared by the handler, countDown and setTexts, all of which run on the main
	 * thread through myhandler.
	 */
	long day,hour,min;
	private boolean stopped;//页面已停止时不启动倒计时

	/**
	 * Keeps view updates on the main thread: message 1 comes each minute from the Timer's
	 * background thread, and message 2 comes from the network response and from onRestart.
	 */
	Handler myhandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// countDown returns false once only the last minute is left, and every digit view
				// is then forced to 0.
				boolean counting = countDown();
				if(counting){
					setTexts();
				}else{
					dis_det_day0.setText("0");
					dis_det_day1.setText("0");
					dis_det_day2.setText("0");
					dis_det_hour1.setText("0");
					dis_det_hour0.setText("0");
					dis_det_min0.setText("0");
					dis_det_min1.setText("0");
					timer.cancel();
					apply_for_subsidy.setBackgroundResource(R.color.colorPrimary);
					apply_for_subsidy.setClickable(true);
				}
				break;
			case 2:
				misTiming = Util.getMisTiming(orders.getDiscountTime());
				if(!"".equals(misTiming)&&misTiming!=null){
					 day =misTiming[0];
					 hour =misTiming[1];
					 min = misTiming[2];
					// A zero remainder means the wait is over, so the apply button is enabled at
					// once and no timer starts.
					if(day==0&&hour==0&&min==0){
						apply_for_subsidy.setBackgroundResource(R.color.colorPrimary);
						apply_for_subsidy.setClickable(true);
					}else{
						apply_for_subsidy.setBackgroundResource(R.color.bg_gray1);
						apply_for_subsidy.setClickable(false);
                        // Skips the timer if onStop has already run, for example when the response
                        // arrives after the page was left; onRestart posts message 2 again to
                        // start it.
                        if(!stopped){
                            runtimer();
                        }
					}
					setTexts();
				}else{
					apply_for_subsidy.setBackgroundResource(R.color.colorPrimary);
					apply_for_subsidy.setClickable(true);
					day = 0;
					hour = 0;
					min = 0;
					setTexts();
				}
				// The order fields are refilled on every message 2, including the one posted again
				// from onRestart.
				tex.setAdapter(new DiscountDetailsAdapter(DiscountDetailsActivity.this, orders.getOrderItems()));
				discount_vouchers.setText(orders.getOrderSn());
				generate_time.setText(Util.getDatesToString(orders.getFinnshedTime()));
				discount_time.setText(Util.getDatesToString(orders.getDiscountTime()));
				discount_price.setText("￥"+orders.getOrderTotalprice());
				discount_account.setText(Util.PhoneToString(MyApp.getUserName()));
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_details);
		((TextView)findViewById(R.id.title_center_text)).setText("贴现详情");
		 order=getIntent().getStringExtra("order");
		Map<String,String> map = new HashMap<>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        String uri = URLUtil.ORDER_DETAIL+order;
	    postvolley(uri, map);
	    dis_det_day0 = (TextView) findViewById(R.id.dis_det_day0);
		dis_det_day1 = (TextView) findViewById(R.id.dis_det_day1);
		dis_det_day2 = (TextView) findViewById(R.id.dis_det_day2);
		dis_det_hour0 = (TextView) findViewById(R.id.dis_det_hour0);
		dis_det_hour1 = (TextView) findViewById(R.id.dis_det_hour1);
		dis_det_min1 = (TextView) findViewById(R.id.dis_det_min1);
		dis_det_min0 = (TextView) findViewById(R.id.dis_det_min0);
	    discount_vouchers = (TextView) findViewById(R.id.discount_vouchers);
		generate_time = (TextView) findViewById(R.id.generate_time);
		discount_time = (TextView) findViewById(R.id.discount_time);
		discount_price = (TextView) findViewById(R.id.discount_price);
		discount_account = (TextView) findViewById(R.id.discount_account);
		tex= (ListView) findViewById(R.id.tex);
		ScrollView sv = (ScrollView) findViewById(R.id.scrollview_discount_details);
		sv.smoothScrollTo(0, 0);
		 RelativeLayout title_left_img = (RelativeLayout) findViewById(R.id.title_left_img);
	        title_left_img.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	finish();

	            }
	        });
	        apply_for_subsidy = (TextView) findViewById(R.id.apply_for_subsidy);

	}
	/**
	 * Subtracts one minute from day, hour and min, borrowing across units: day=1, hour=0, min=0
	 * becomes day=0, hour=23, min=59, and day=0, hour=2, min=0 becomes hour=1, min=59. With day=0,
	 * hour=0, min=1 it returns false and changes nothing.
	 */
	private boolean countDown() {
		if(day == 0 && hour == 0){
			if (min == 1) {
				return false;
			}
			min -= 1;
		} else if(day == 0 && hour != 0){
			if (min == 0) {
				min = 59;
				hour -= 1;
			} else {
				min -= 1;
			}
		} else if(day != 0){
			if (min == 0) {
				min = 59;
				if (hour == 0) {
					hour = 23;
					day -= 1;
				} else {
					hour -= 1;
				}
			} else {
				min -= 1;
			}
		}
		return true;
	}
	/**
	 * Daemon Timer whose first tick comes 60000 - misTiming[3]*1000 ms later and then every 60000
	 * ms; misTiming[3]=20 gives a first tick after 40000 ms. The TimerTask runs off the main
	 * thread, so each tick only posts message 1.
	 */
	private void runtimer(){
		timer = new Timer(true);  
        timer.schedule(new TimerTask(){  
            public void run() {  
            	Message message = new Message();
				message.what = 1;
				myhandler.sendMessage(message);  
            }  
        }, (60*1000-misTiming[3]* 1000), 60*1000);
	}
	/**
	 * Writes each value as zero-padded digits into separate views: day into three (7 gives 0,0,7
	 * and 45 gives 0,4,5), and hour and min into two (9 gives 0,9). A value with more digits than
	 * it has views leaves those views unchanged.
	 */
	private void setTexts() {
		String dayText= String.valueOf(day);
		String hourText= String.valueOf(hour);
		String minText=String.valueOf(min);
		if(dayText.length()==1){
			dis_det_day0.setText("0");
			dis_det_day1.setText("0");
			dis_det_day2.setText(dayText);
		}else if(dayText.length()==2){
			dis_det_day0.setText("0");
			dis_det_day1.setText(dayText.substring(0,1));
			dis_det_day2.setText(dayText.substring(1));
		}else if(dayText.length()==3){
			dis_det_day0.setText(dayText.substring(0,1));
			dis_det_day1.setText(dayText.substring(1,2));
			dis_det_day2.setText(dayText.substring(2));
		}
		if(hourText.length()==1){
			dis_det_hour0.setText("0");
			dis_det_hour1.setText(hourText);
		}else if(hourText.length()==2){
			dis_det_hour0.setText(hourText.substring(0,1));
			dis_det_hour1.setText(hourText.substring(1));
		}
		if(minText.length()==1){
			dis_det_min1.setText(minText);
			dis_det_min0.setText("0");
		}else if(minText.length()==2){
			dis_det_min1.setText(minText.substring(1));
			dis_det_min0.setText(minText.substring(0,1));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Recorded so that a message 2 still in flight does not start a timer on a stopped page.
		stopped = true;
		if(timer!=null){
			timer.cancel();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		stopped = false;
		if(orders!=null){
			// Recomputing from the order's discount time, rather than resuming the old fields,
			// accounts for the time that passed while the page was stopped.
			myhandler.sendEmptyMessage(2);//回到页面时重新计算并启动倒计时
		}
	}

	private void postvolley(String url, Map<String, String> map) {
		//使用Volley
		HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.d("Error", "连接失败---");
				Util.showTextToast(DiscountDetailsActivity.this, "网络连接失败");
			}

			@Override
			public void onResponse(String response) {
				// Code 0 stores the order and hands off to message 2, 10002 means the login
				// expired and opens LoginActivity, and 10003 shows a server-busy toast; any other
				// code is ignored.
				final ResultBean reg = (ResultBean) JsonUtils.parseJsonArray(response, ResultBean.class);
				 if (reg.code == 0) {
					 orders=reg.data.getOrder();
					 Message msg = new Message();
						msg.what=2;
					 myhandler.sendMessage(msg);
				 }else if (reg.code==10002){
					 Util.showTextToast(DiscountDetailsActivity.this,"账户过期请重新登陆");
					 Intent intent=new Intent(DiscountDetailsActivity.this,LoginActivity.class);
					 startActivity(intent);
				 }else if (reg.code==10003){
					 Util.showTextToast(DiscountDetailsActivity.this, "服务器繁忙，请稍后再试");
				 }
				 
			}
		});
	}
}

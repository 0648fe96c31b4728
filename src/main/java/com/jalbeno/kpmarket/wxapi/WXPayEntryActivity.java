/*
 * Receives the WeChat payment result that the SDK delivers through the launching intent, then,
 * after a short delay, asks the server for the order's state or sends the user back to the order
 * screen. onCreate hands the intent to the IWXAPI, which calls back onReq or onResp. For a pay
 * response, error codes 0 and -2 post MyApp.orderSn to URLUtil.wxorder through postvolley, whose
 * reply picks PayFinishActivity or OrderGoodsActivity. Every other code opens OrderGoodsActivity
 * directly. The tim field holds the scheduled Timer so that onDestroy can cancel it.
 */
package com.jalbeno.kpmarket.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.activity.OrderGoodsActivity;
import com.jalbeno.kpmarket.activity.PayFinishActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.OrderFinishBean;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    private LinearLayout pay_finish_order_li;
    private TextView pay_finish_date;
    private TextView pay_finish_ordersn;
    private TextView pay_finish_name;
    private TextView pay_finish_price;
    private TextView pay_finish_address;
    OrderFinishBean orderFinishBean;
    /***倒计时**/
 	Timer tim;
 	
 	Handler myhandler = new Handler(){
 		public void handleMessage(Message msg) {
 			super.handleMessage(msg);
 			if(msg.what==1){
 				
 			}
 			
 		};
 	};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
    	// handleIntent needs the api created first, and it dispatches the intent's request or
    	// response to this activity's onReq or onResp.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("TAG", "onPayFinish, errCode = " + req.toString());
	}

	@Override
    public void onResp(BaseResp resp) {
        Log.d("TAG", "onPayFinish, errCode = " + resp.errCode);

        // 5: WeChat pay response
        if(resp.getType() == 5){
			if (resp.errCode == 0) {
	                      // The delay is 0.3f * 1000, which is 300 ms. The task runs on the
	                      // Timer's own thread, not on the main thread.
	                      tim=new Timer();    	
	                  	  tim.schedule(new TimerTask() {
	              			@Override
	              			public void run(){
	              				Map<String, String> map = new HashMap<String, String>();  												
	              				map.put("orderSn", MyApp.orderSn);
	              				postvolley(URLUtil.wxorder, map);	              					
	          					
	              			}	              		        	
	                  	  }, (long) (0.3f * 1000));
			}
			else if(resp.errCode == -2){
				tim=new Timer();      	
            	tim.schedule(new TimerTask() {
        			@Override
        			public void run(){
        				if(Util.checkConnection(WXPayEntryActivity.this)){
    						Map<String, String> map = new HashMap<String, String>();  												
    						map.put("orderSn", MyApp.orderSn);
    						postvolley(URLUtil.wxorder, map);
            				
    					}else {
    						Util.showTextToast(WXPayEntryActivity.this, "网络异常");
    					}
        			}	              		        	
            	}, (long) (0.3f * 1000));
				}
			else {
				// Any other error code skips the server query, shows a failure toast and opens the
				// order list. This activity is not finished on this path.
				tim=new Timer();      	
            	tim.schedule(new TimerTask() {
        			@Override
        			public void run(){
        				Util.showTextToast(WXPayEntryActivity.this, "支付失败");
        	    		Intent intent = new Intent(WXPayEntryActivity.this,OrderGoodsActivity.class);
        	    		startActivity(intent);
        			}	              		        	
            	}, (long) (0.3f * 1000));
			}
			
        }
    }
	
	 /**
	  * Posts the form map with HttpUtils. A failed request shows a network toast and closes this
	  * screen. A reply is parsed into OrderFinishBean, and only a trade state equal to "SUCCESS"
	  * leads to PayFinishActivity.
	  */
	 private void postvolley(String url,Map<String, String> map) {

			HttpUtils.postVolley(MyApp.getMyContext(),url, map, new VolleyListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.d("Error", "连接失败---");
					Util.showTextToast(WXPayEntryActivity.this, "网络异常");
					finish();
				}

				@Override
				public void onResponse(String response) {
					Util.showTextToast(WXPayEntryActivity.this, response);
					orderFinishBean=	JsonUtils.parseJson(response, OrderFinishBean.class);
					if(orderFinishBean.getStrade_state().equals("SUCCESS")){
				    		Intent intent = new Intent(WXPayEntryActivity.this,PayFinishActivity.class);
				    		// PayFinishActivity reads the payment time from the "finishTime"
				    		// extra.
				    		intent.putExtra("finishTime", orderFinishBean.finishTime);
				    		startActivity(intent);
					}else{
						Util.showTextToast(WXPayEntryActivity.this, "支付失败");
			    		Intent intent = new Intent(WXPayEntryActivity.this,OrderGoodsActivity.class);
			    		startActivity(intent);
					}
					// Runs after either branch, so this screen closes once the next one is
					// started.
					finish();
				}
			});
		}
	 
	 @Override
	protected void onDestroy() {
			super.onDestroy();
			// Only the most recent Timer is cancelled, because each onResp branch overwrites tim.
			if(tim!=null)
				tim.cancel();
	}
	 
}

/*
 * Verifies a phone number by SMS code, then either moves on to entering a new mobile or submits
 * this number as the account's new mobile. onCreate reads the mobile and flag from the launching
 * intent and requests a code straight away. A timer counts down on a background thread and posts
 * each value to myhandler, which updates the resend label on the main thread. Tapping confirm
 * registers eh and submits the typed code. On success, flag 0 opens NewMobileActivity, while flag
 * 1 posts the update and, on a zero result code, clears saved credentials and returns to login.
 */
package com.jalbeno.kpmarket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.MyActivityManage;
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

/*
 * 忘记密码
 */
public class ForgetPassActivity extends Activity implements View.OnClickListener {

		    Button register_phone_next_up;
		    TextView band_bank_explain1;
		    TextView band_bank_explain2;
		    TextView forget_password_reg_up;
		    ImageView forget_password_cancel_up;
		    EditText forget_password_edit_up;
	        private SharedPreferences sp;
	        private SharedPreferences.Editor editor;
	        private String mobile;
	        /**
	         * Picks the step after verification: 0 (also the default when the intent lacks the
	         * extra) opens NewMobileActivity, 1 posts the mobile update, and any other value does
	         * nothing once the code is verified.
	         */
	        private int flag;
	        /**
	         * Replaced on every code request; myhandler cancels the current one when the count
	         * drops below zero.
	         */
	        Timer timer;
	        /**
	         * Seconds left on the resend countdown; set to 60 per request, decremented on the
	         * timer thread and read by myhandler for the label.
	         */
	        private int time;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_forget_pass);
	        mobile = getIntent().getStringExtra("mobile");
	        flag = getIntent().getIntExtra("flag",0);
	        MyActivityManage.pushOneActivity(this);

	        sp = getSharedPreferences("kpmarket", Context.MODE_PRIVATE);
	        editor = sp.edit();

	        band_bank_explain1 = (TextView) this.findViewById(R.id.band_bank_explain1);
	        band_bank_explain2 = (TextView) this.findViewById(R.id.band_bank_explain2);
	        band_bank_explain1.setText("");
	        band_bank_explain2.setText("验证码已发送至手机："+Util.PhoneToString(mobile)+"，请注意查收");


	        forget_password_reg_up=(TextView) this.findViewById(R.id.forget_password_reg_up);
	        forget_password_edit_up=(EditText) this.findViewById(R.id.forget_password_edit_up);
	        register_phone_next_up=(Button) this.findViewById(R.id.register_phone_next_up);
	        forget_password_cancel_up=(ImageView) this.findViewById(R.id.forget_password_cancel_up);

	        register_phone_next_up.setOnClickListener(this);
	        forget_password_reg_up.setOnClickListener(this);
	        forget_password_cancel_up.setOnClickListener(this);


	        // Requesting the first code here also starts the countdown and disables the resend
	        // label before the user can tap it.
	        getForgetPassWord(mobile);

	    }

	    @Override
	    public void onClick(View v) {
	        switch (v.getId()){
	            case R.id.forget_password_cancel_up://取消
	            	// Only clears the typed code; the screen stays open.
	            	forget_password_edit_up.setText("");//清空输入
	                break;
	            case R.id.forget_password_reg_up://点击重新获取验证码
	            	getForgetPassWord(mobile);//获取验证码
	                break;
	            case R.id.register_phone_next_up://确认点击事件

	            	getNext();
	                break;
	            default:
	                break;
	        }
	    }

		/*
	    	SMSEventHandler处理异步消息
	     */
	    EventHandler eh=new EventHandler(){
	        @Override
	        public void afterEvent(int event, int result, Object data) {

	            // For any other result, data is cast to Throwable and its stack trace printed;
	            // nothing changes on screen.
	            if (result == SMSSDK.RESULT_COMPLETE) {
	                //回调完成
	                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
	                    //提交验证码成功,进行下一步操作
	                    //flag为0时跳转至NewMobileActivity，为1时提交新手机号
	                	if(flag == 0){
	            			Intent intent = new Intent(ForgetPassActivity.this,NewMobileActivity.class);
	                        startActivity(intent);
	                        finish();
	                	}
	                	else if(flag == 1){
	                		 // The request carries the verified mobile plus the token and username
	                		 // currently held in MyApp.
	                		 Map<String,String> map = new HashMap<String,String>();
	                         map.put("mobile",mobile);
	                         map.put("token",MyApp.getUserToken());
	                         map.put("username", MyApp.getUserName());
	                		 Log.e("查看信息","mobile=" + mobile + ", username=" + MyApp.getUserName());
	                		 postvolley(URLUtil.updatamobile,map);
	                	}

	                }

	            } else {
	                ((Throwable)data).printStackTrace();
	            }
		
		}
		};
		
		//倒计时期间更新验证码按钮，结束后恢复可点击
		Handler myhandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				case 1://收到消息
					int num=(Integer)msg.obj;
					// The first tick fires at once, so after requesting at 60 the label reads 59,
					// then 58 and so on down to 0. The next tick gives -1, which restores the
					// label. The label shows the field time, which equals num unless the timer has
					// ticked again before this message is handled.
					if(num>=0){
						forget_password_reg_up.setText(time+"秒后重新获取验证码");
					}else{
						forget_password_reg_up.setText("重新获取验证码");
						forget_password_reg_up.setClickable(true);
						forget_password_reg_up.setTextColor(Color.parseColor("#ff6d15"));
						// Stops this timer so no further ticks arrive; the next request creates a
						// fresh one.
						timer.cancel();
					}
					break;
				}
			}
		};



	
	    @Override
	    public void onResume() {
	        super.onResume();
	        //友盟统计
	        MobclickAgent.onResume(this);
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        //友盟统计
	        MobclickAgent.onPause(this);
	    }

	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Removes the SMS callback so it no longer fires for this finished activity.
	        SMSSDK.unregisterEventHandler(eh);
	    }
	    
	    /*
	     * 获得手机的验证码
	     */
	    private void getForgetPassWord(String mobile){
	        // Without a connection nothing happens: no SMS is sent, no countdown starts, and the
	        // label stays clickable.
	        if (Util.checkConnection(this)) {
	        		forget_password_reg_up.setClickable(false);
	        		forget_password_reg_up.setTextColor(Color.GRAY);
	        		// eh reacts only to the submit-verification event, so the outcome of this
	        		// request is not handled here.
	        		SMSSDK.getVerificationCode("86",mobile);
	                time = 60;
	        		// true makes the timer thread a daemon; with delay 0 and a 1000 ms period,
	        		// ticks run every second starting immediately.
	        		timer = new Timer(true);
	        		timer.schedule(new TimerTask(){
	    				public void run(){
	    					time--;
	    					Message message = new Message();
	    					message.what = 1;
	    					message.obj = time;
	    					myhandler.sendMessage(message);
	    				}
	        		},0, 1000);
	        }
	    }

	    
	    /*
	     * 下一步按钮
	     */
	    private void getNext(){
	        if (Util.checkConnection(this)) {
                String code = forget_password_edit_up.getText().toString().trim();
                SMSSDK.unregisterEventHandler(eh);//先移除，避免重复注册
                SMSSDK.registerEventHandler(eh);
                // The outcome arrives later in eh.afterEvent; an empty code is still submitted.
                SMSSDK.submitVerificationCode("86",mobile, code);
	        }
	        else{
	            Util.showTextToast(this, "当前无网络");
	        }
	    }

	    /*
	     * 提交网络请求
	     * 成功后清除登录信息并返回登录页
	     * */
	    private void postvolley(String url, Map<String, String> map) {

	        HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {
	            @Override
	            public void onErrorResponse(VolleyError volleyError) {
	                // Failures are only logged, so the user stays on this screen.
	                Log.d("Error", "连接失败---");
	            }

	            @Override
	            public void onResponse(String response) {
	                Log.e("TAG", response + "+++++++++++++++");
	                ResultBean reg = JsonUtils.parseJson(response, ResultBean.class);
	                Log.e("TAG", reg + "+++++++++++++++");

	                // Code 0 is success: the username becomes the string "null", the nickname is
	                // cleared, LoginActivity is started, the saved username and password are
	                // removed from the kpmarket preferences, and then
	                // MyActivityManage.finishAllActivity is called.
	                if (reg.getCode() == 0) {
	                    MyApp.setUserName("null");
	                    MyApp.setUserNikeName("");
	                    startActivity(new Intent(ForgetPassActivity.this,LoginActivity.class));
	                    //清除登录的用户名和密码
	                    editor.remove("username");
	                    editor.remove("password");
	                    // commit writes synchronously, so the removals are stored before the
	                    // activity stack is finished.
	                    editor.commit();
	                    MyActivityManage.finishAllActivity();
	                } else {
	                    // Any non-zero code only logs the server message and leaves the screen as
	                    // it is.
	                    Log.d("TAG", reg.getMessage());
	                }
	            }

	        });

	    }
}

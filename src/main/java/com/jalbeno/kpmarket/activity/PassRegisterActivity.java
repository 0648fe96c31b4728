/*
 * Handles the password step of account registration. It validates two password entries and posts
 * them, together with the "user_name" intent extra, to URLUtil.register through Volley. A response
 * code of 0 stores the returned user, token, nickname and pay-password flag in MyApp and in the
 * "kpmarket" preferences. It then records an Umeng profile sign-in and closes every activity
 * tracked by MyActivityManage, a list this activity joins in onCreate. Code 10005 reports that the
 * user name already exists. The back button asks for confirmation before leaving.
 */
package com.jalbeno.kpmarket.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ResultDataBean;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.HttpUtilsServer;
import com.jalbeno.kpmarket.utils.MyActivityManage;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PassRegisterActivity extends Activity implements View.OnClickListener {

	private EditText register_pass_edit, register_pass_again_edit;
	private ImageView register_pass_cancel, register_pass_again_cancel;
	private ProgressBar progressBar;
	/**
	 * Trimmed contents of the two password fields, refreshed on each tap of the complete button.
	 */
	String pass,pass2;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_register);

		// This is the same preferences file and editor that onResponse writes the login data into
		// after a successful registration.
		sp =getSharedPreferences("kpmarket", Context.MODE_PRIVATE);
		editor = sp.edit();
		TextView title_center_text=(TextView)findViewById(R.id.title_center_text);
		title_center_text.setText("账户注册");
		// Registering here lets finishAllActivity close this screen together with the earlier
		// registration screens once the account is created.
		MyActivityManage.pushOneActivity(PassRegisterActivity.this);
		register_pass_edit = (EditText) findViewById(R.id.register_pass_edit);
		register_pass_again_edit = (EditText) findViewById(R.id.register_pass_again_edit);
		register_pass_cancel = (ImageView) findViewById(R.id.register_pass_cancel);
		register_pass_again_cancel = (ImageView) findViewById(R.id.register_pass_again_cancel);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_store);
		progressBar.setVisibility(View.INVISIBLE);

		findViewById(R.id.pass_complete).setOnClickListener(this);
		findViewById(R.id.title_left_img).setOnClickListener(this);
		register_pass_cancel.setOnClickListener(this);
		register_pass_again_cancel.setOnClickListener(this);
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.register_pass_cancel:
				register_pass_edit.setText("");
				break;

			case R.id.register_pass_again_cancel:
				register_pass_again_edit.setText("");
				break;

			case R.id.pass_complete:
				getPassWord();
				break;

			case R.id.title_left_img:
				// Leaving discards what was entered on this screen, so the user must confirm
				// first; "取消" only dismisses the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PassRegisterActivity.this);
				builder.setTitle("提示")
						.setMessage("确定要取消注册码？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {

										finish();

									}


								}).setNegativeButton("取消", null);
				builder.create().show();
				builder.create().setCancelable(true);
				Window dialogWindow = builder.create().getWindow();
				dialogWindow.setWindowAnimations(R.style.my_style);
				// 设置显示的位置
				dialogWindow.setGravity(Gravity.CENTER);
				break;
			default:
				break;
		}
	}

	private void getPassWord() {
		// Without a connection, nothing is read or validated; only a toast is shown.
		if (Util.checkConnection(PassRegisterActivity.this)) {
			pass = register_pass_edit.getText().toString().trim();
			pass2 = register_pass_again_edit.getText().toString().trim();
			// Rejects empty input, input failing Util.isPassNO, or input shorter than six
			// characters after trimming (for example "abc12"), and clears both fields so the user
			// re-enters both.
			if ("".equals(pass)||!Util.isPassNO(pass)||pass.length()<=5) {
				register_pass_edit.setText("");
				register_pass_again_edit.setText("");
				Util.showTextToast(PassRegisterActivity.this,"密码格式不正确，请重新输入");

				return;

			}else {

				// A mismatch keeps both fields' text, so the user can correct just one of them.
				if (pass.equals(pass2)) {

					// This value is also sent to Umeng and saved under "username" in preferences
					// when registration succeeds.
					String username = getIntent().getStringExtra("user_name");
					Map<String ,String> map=new HashMap<String,String>();
					map.put("username",username);
					map.put("password",pass);
					try {
						URL url = new URL(URLUtil.register);

						String aaa = url.toString();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					// The spinner is hidden again on a network error or on a code-0 response.
					progressBar.setVisibility(View.VISIBLE);
					postvolley(URLUtil.register,map);
				}else {
					Util.showTextToast(PassRegisterActivity.this,"两次密码输入不一致");
					return;
				}
			}
		} else {
			Util.showTextToast(PassRegisterActivity.this,"当前无网络");
		}





	}

	private GoogleApiClient client;


	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private class RegisterRunnable implements Runnable {
		String username;

		RegisterRunnable(String username) {
			this.username = username;
		}

		@Override
		public void run() {
			try {
				String res = null;
				URL url = new URL(URLUtil.register);

				res = HttpUtilsServer.doPost(url,username,pass);

				Gson gson=new Gson();

				ResultBean regis = gson.fromJson(res,ResultBean.class);
				if (regis.getCode()==0) {
					ResultDataBean data = regis.getData();
					MyApp.setUserName(data.getUser().getUsername());
					MyApp.setUserToken(data.getUser().getToken());
					progressBar.setVisibility(View.INVISIBLE);
					MyActivityManage.finishAllActivity();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
/**
 * Volley delivers both callbacks here; map is final so that onResponse can read the submitted user
 * name after the request finishes.
 */
private void postvolley(String url,final Map<String ,String> map){
	HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.d("Error", "连接失败---");
			progressBar.setVisibility(View.INVISIBLE);
			Util.showTextToast(PassRegisterActivity.this, "网络出现问题");

		}

		@Override
		public void onResponse(String response) {
			Message msg = new Message();
			msg.what = 1;

			// The stored user name comes from the server response in MyApp, while the one saved in
			// preferences and sent to Umeng is the submitted one from map.
			ResultBean regi = JsonUtils.parseJson(response, ResultBean.class);
			if (regi.getCode() == 0) {
				ResultDataBean data = regi.getData();
				MyApp.setUserName(data.getUser().getUsername());
				MyApp.setUserToken(data.getUser().getToken());
				MyApp.setUserNikeName(data.getUser().nickname);
				MyApp.setUserHasPayPass(data.user.hasPayPassword);
                //添加友盟标识，用于统计
				MobclickAgent.onProfileSignIn(map.get("username"));
				editor.putString("username",map.get("username"));
				editor.putString("token",data.getUser().getToken());
				editor.putString("nickname",data.getUser().nickname);
				editor.putInt("haspay",data.user.hasPayPassword);
				// commit writes synchronously, so the saved token and name are on disk before the
				// activities are closed below.
				editor.commit();


				progressBar.setVisibility(View.INVISIBLE);
				// Closes this activity and every other activity pushed to MyActivityManage,
				// returning to whatever screen lies beneath them.
				MyActivityManage.finishAllActivity();

			}else if (regi.code==10005) {

				// Code 10005 is shown to the user as "user name already exists"; other non-zero
				// codes produce no message.
				Log.d("TAG", regi.getMessage());
				Util.showTextToast(PassRegisterActivity.this, "用户名已存在");
			}



		}
	});
}

}

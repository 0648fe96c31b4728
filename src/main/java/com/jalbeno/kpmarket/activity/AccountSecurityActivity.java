/*
 * Account security screen that shows the signed-in user name and lets the user change the login
 * password, change the pay password, or open the mobile-number change screen. Each password row
 * opens the same three-field dialog through openDialog, whose number argument picks the title, the
 * checks and the request fields. A valid submission goes to postvolley, which posts the form with
 * the stored user name and token and shows a shared progress dialog until the response or the
 * error arrives. The response handler reads the result code and toasts the outcome. On session
 * expiry it clears the stored user and opens the login screen.
 */
package com.jalbeno.kpmarket.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.CustomProgressDialog;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 账户安全页
 */

public class AccountSecurityActivity extends Activity implements View.OnClickListener {
    private RelativeLayout newpassword;
    /**
     * Dialog most recently built by openDialog; the response handler dismisses it after a
     * successful change.
     */
    private AlertDialog dialogMenu;
    private RelativeLayout newpaypassword;
    private RelativeLayout title_left;
    private RelativeLayout user_mobile_updata;
    private TextView phone_user;
    /**
     * Created on the first request and reused after that; both response callbacks dismiss it.
     */
    private CustomProgressDialog progressDialog = null;
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);

        TextView title_center_text = (TextView) findViewById(R.id.title_center_text);
        title_center_text.setText("账户安全");
        title_left = (RelativeLayout) findViewById(R.id.title_left_img);
        newpassword = (RelativeLayout) findViewById(R.id.newpassword);
        newpaypassword = (RelativeLayout) findViewById(R.id.newpaypassword);
        user_mobile_updata = (RelativeLayout) findViewById(R.id.user_mobile_updata);

        phone_user = (TextView) findViewById(R.id.phone_user);
        // Shows the stored user name after it passes through Util.PhoneToString.
        phone_user.setText(Util.PhoneToString(MyApp.getUserName()));

        // All four rows share the onClick switch below, which dispatches on the view id.
        user_mobile_updata.setOnClickListener(this);
        newpaypassword.setOnClickListener(this);
        newpassword.setOnClickListener(this);
        title_left.setOnClickListener(this);
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newpassword:
                // 1 selects the login-password form in openDialog.
                openDialog(1);
                break;
            case R.id.user_mobile_updata:
                Intent intent = new Intent(AccountSecurityActivity.this, UpMobileActivity.class);
                startActivity(intent);
                break;
            case R.id.newpaypassword:
                // 2 selects the pay-password form.
                openDialog(2);
                break;
            case R.id.title_left_img:
                finish();
                break;
        }
    }

    /**
     * Builds and shows the change-password dialog. num 1 is the login password and num 2 the pay
     * password; any other value leaves the dialog untitled, with a confirm button that does
     * nothing. The same inflated layout serves both forms, and the first field is always read as
     * the old password.
     */
    void openDialog(final int num) {
        LayoutInflater inflater = LayoutInflater.from(AccountSecurityActivity.this);
        View v = inflater.inflate(R.layout.dialog_pass_layout, null);
        final EditText old_password = (EditText) v.findViewById(R.id.old_password);
        final EditText new_password = (EditText) v.findViewById(R.id.new_password);
        final EditText new_password_again = (EditText) v.findViewById(R.id.new_password_again);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (num == 1) {
            builder.setTitle("修改登录密码");

        } else if (num == 2) {
            builder.setTitle("修改支付密码");
        }
        // AlertDialog closes after its button is tapped, so a failed check below still closes the
        // dialog after the toast, and the user must open it again.
        builder.setView(v)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String oldPass = old_password.getText().toString().trim();
                        String newPass = new_password.getText().toString().trim();
                        String newPassAgain = new_password_again.getText().toString().trim();
                        // Login password: the old password must be non-empty, both new entries
                        // must match, and Util.isPassNO must accept the new one. If that last
                        // check fails, nothing is sent and no message appears.
                        if (num == 1) {
                            if (oldPass != null && !oldPass.equals("")) {
                                if (newPass.equals(newPassAgain)) {
                                    boolean valid = Util.isPassNO(newPass);
                                    if (valid) {
                                        // Sent fields are username and token from MyApp, the old
                                        // password as password, and the new one as nPassword.
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("username", MyApp.getUserName());
                                        map.put("token", MyApp.getUserToken());
                                        map.put("password", oldPass);
                                        map.put("nPassword", newPass);
                                        String url = null;
                                        try {
                                            // Parsing through URL only checks the string's form;
                                            // on MalformedURLException the trace is printed and
                                            // url stays null.
                                            url = new URL(URLUtil.modifyPassword).toString();
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }
                                        // The request is only sent when Util.checkConnection
                                        // reports a connection; otherwise a network-disconnected
                                        // toast is shown.
                                        if (Util.checkConnection(AccountSecurityActivity.this)) {
                                            postvolley(url, map);
                                        } else {
                                            Util.showTextToast(AccountSecurityActivity.this, "网络连接已断开");
                                        }
                                        dialogMenu.dismiss();
                                    }
                                } else {
                                    Util.showTextToast(AccountSecurityActivity.this, "两次密码不一致");
                                }
                            } else {
                                Util.showTextToast(AccountSecurityActivity.this, "请输入密码");
                            }
                        } else if (num == 2) {
                            // Pay password: only the two new entries are compared; the old field
                            // may be empty and no strength check runs. The old value goes out as
                            // payPassword and the new one as nPayPassword.
                            if (newPass.equals(newPassAgain)) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("username", MyApp.getUserName());
                                map.put("token", MyApp.getUserToken());
                                map.put("payPassword", oldPass);
                                map.put("nPayPassword", newPass);
                                String url = null;
                                try {
                                    url = new URL(URLUtil.PayPassword).toString();
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                if (Util.checkConnection(AccountSecurityActivity.this)) {
                                    postvolley(url, map);
                                } else {
                                    Util.showTextToast(AccountSecurityActivity.this, "网络连接已断开");
                                }
                            } else {
                                Util.showTextToast(AccountSecurityActivity.this, "两次支付密码不一致");
                            }
                        }

                    }
                });
        // The window is only available once the dialog is created, so the animation style and
        // centring are applied after show.
        dialogMenu = builder.create();
        dialogMenu.show();
        dialogMenu.setCancelable(true);
        Window dialogWindow = dialogMenu.getWindow();
        dialogWindow.setWindowAnimations(R.style.my_style);
        dialogWindow.setGravity(Gravity.CENTER);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; onResume and onPause must be paired for each visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Posts map to url through HttpUtils.postVolley and shows the progress dialog right after
     * queuing the request. The listener serves both password forms. Code 0 with message success
     * means the change went through, and code 0 with any other message means it was refused. Code
     * 10002 means the token has expired. Any other code only hides the progress dialog.
     */
    private void postvolley(String url, Map<String, String> map) {

        HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // A failed request logs and hides the progress dialog without telling the user.
                Log.d("Error", "连接失败---");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onResponse(String s) {
                // Code 0 alone does not mean success; message must also equal success.
                ResultBean reg = JsonUtils.parseJson(s, ResultBean.class);
                if (reg.getCode() == 0) {
                    if (reg.message.equals("success")) {
                        if (dialogMenu != null) {
                            dialogMenu.dismiss();
                        }
                        Util.showTextToast(AccountSecurityActivity.this, "密码修改成功");
                    } else {
                        Util.showTextToast(AccountSecurityActivity.this, "密码修改失败");
                    }
                } else if (reg.code == 10002) {
                    Util.showTextToast(AccountSecurityActivity.this, "账户已过期，请重新登录");
                    // Clears the stored user before opening the login screen; this activity stays
                    // on the back stack.
                    MyApp.DeleteUser();
                    Intent intent = new Intent(AccountSecurityActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

        // The dialog is created lazily here, so one instance is reused across requests.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(AccountSecurityActivity.this);
        }
        progressDialog.show();
    }
}

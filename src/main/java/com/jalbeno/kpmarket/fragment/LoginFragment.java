/*
 * Shows the phone-and-password login form, posts the credentials to the login endpoint and handles
 * the result code. On success it stores the user's name, nickname, pay-password flag and token
 * both in MyApp and in the private "kpmarket" preferences, then signals myhandler to finish the
 * host activity. Wrong-password and unknown-user replies send a what-0 message that clears the
 * password field. Any other code only shows a toast. The forgot-password link opens a dialog that
 * can start a phone call.
 */
package com.jalbeno.kpmarket.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends Fragment implements View.OnClickListener {


    private ImageView fragment_name_cancel;
    private ImageView fragment_pass_cancel;
    private EditText fragment_name_edit;
    private EditText fragment_pass_edit;
    private TextView forget_password;
    private Button login_button;
    private ProgressBar progressBar;
    /**
     * Private "kpmarket" preferences; editor is created once in onCreateView and committed after
     * each successful login.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root.
        View view = inflater.inflate(R.layout.fragment_login, null);
        sp = getActivity().getSharedPreferences("kpmarket", Context.MODE_PRIVATE);
        editor = sp.edit();
        fragment_name_cancel = (ImageView) view.findViewById(R.id.fragment_name_cancel);
        fragment_pass_cancel = (ImageView) view.findViewById(R.id.fragment_pass_cancel);
        fragment_name_edit = (EditText) view.findViewById(R.id.fragment_name_edit);
        fragment_pass_edit = (EditText) view.findViewById(R.id.fragment_pass_edit);
        forget_password = (TextView) view.findViewById(R.id.forget_password);
        login_button = (Button) view.findViewById(R.id.fragment_login_button);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_store);
        // Hidden until a request is sent, and hidden again by both network callbacks.
        progressBar.setVisibility(View.INVISIBLE);
        login_button.setOnClickListener(this);
        fragment_name_cancel.setOnClickListener(this);
        fragment_pass_cancel.setOnClickListener(this);
        forget_password.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_password:
                //创建AlertDialog
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("客服热线")
                        .setIcon(R.mipmap.icon)
                        .setMessage("咨询人工客服修改密码：400-000-0000")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // ACTION_CALL dials the number immediately rather than opening the
                                // dialer, which on Android needs the CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "4000000000", null));
                                startActivity(intent);
                            }
                        })
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The button labelled as cancel sits in the positive slot and only
                                // closes the dialog; the one in the negative slot starts the call.
                                dialog.dismiss();
                            }
                        }).setCancelable(true)
                        .create();
                dialog.show();
                break;
            case R.id.fragment_name_cancel:
                fragment_name_edit.setText("");
                break;
            case R.id.fragment_pass_cancel:
                fragment_pass_edit.setText("");
                break;
            case R.id.fragment_login_button:
                // Checks connectivity first, so input is validated only when a request could
                // actually be sent.
                if (Util.checkConnection(getContext())) {
                    name = fragment_name_edit.getText().toString().trim();
                    pass = fragment_pass_edit.getText().toString().trim();
                    // Empty or non-mobile-number input stops here; the password is checked only
                    // once the phone number passes.
                    if (name.equals("") || !Util.isMobileNO(name)) {
                        Util.showTextToast(getContext(), "手机号格式错误");

                    } else if (pass.equals("")) {
                        Util.showTextToast(getContext(), "请输入密码");
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("username", name);
                        map.put("password", pass);
                        String url = null;
                        try {
                            // Building a URL object only checks that URLUtil.login parses; its
                            // string form is what gets posted.
                            url = new URL(URLUtil.login).toString();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        postvolley(url, map);
                        // The spinner is shown after the request is queued; the callbacks arrive
                        // later, so they always find it visible.
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    Util.showTextToast(getContext(), "当前无网络");
                }
                break;

        }

    }

    /**
     * Trimmed form values from the last login attempt, written by onClick just before validation.
     */
    String name;
    String pass;

    /**
     * Posts the username/password form; map is final so the success branch can save the username
     * exactly as typed rather than the one the server returns.
     */
    private void postvolley(String url, final Map<String, String> map) {
        HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.INVISIBLE);
                Log.d("Error", "连接失败---");
            }

            @Override
            public void onResponse(String response) {
                // A fresh Message has what = 0, so any branch that doesn't set it leads myhandler
                // to clear the password field.
                progressBar.setVisibility(View.INVISIBLE);
                Message msg = new Message();
                ResultBean regi = JsonUtils.parseJson(response, ResultBean.class);
                Log.e("TAG", regi + "+++++++++++++++");
                // Code 0 is success: the user fields go into MyApp for the running session and
                // into preferences, and commit() writes them synchronously before the activity is
                // finished.
                if (regi.getCode() == 0) {
                    MyApp.setUserName(regi.getData().getUser().username);
                    MyApp.setUserNikeName(regi.getData().getUser().nickname);
                    MyApp.setUserHasPayPass(regi.data.user.hasPayPassword);
                    MyApp.setUserToken(regi.getData().getUser().getToken());
                    editor.putString("username", map.get("username"));
                    editor.putString("nickname", regi.getData().getUser().nickname);
                    editor.putInt("haspay", regi.data.user.hasPayPassword);
                    editor.putString("token", regi.getData().getUser().getToken());
                    editor.commit();
                    msg.what = 1;
                    // Registers the username with the analytics SDK as the signed-in account.
                    MobclickAgent.onProfileSignIn(map.get("username"));
                } else if (regi.code == 10010) {
                    Util.showTextToast(getActivity(), "密码错误");
                    msg.what = 0;
                } else if (regi.code == 10006) {
                    Util.showTextToast(getActivity(), "用户名不存在");
                } else {
                    Util.showTextToast(getActivity(), "登录失败");
                    // Returning early skips sendMessage, so unexpected codes leave both fields
                    // untouched.
                    return;
                }
                myhandler.sendMessage(msg);
            }
        });
    }

    /**
     * Receives the login outcome: 0 clears the password for another try; 1 closes the host
     * activity, skipped if the fragment is no longer attached.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    fragment_pass_edit.setText("");
                    break;
                case 1:
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
            }
        }
    };

}

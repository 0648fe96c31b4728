/*
 * Drives the phone sign-up screen: the user types a phone number, asks for an SMS code, enters it,
 * and submits both to SMSSDK before moving on to the password step. Asking for a code first posts
 * the number to a server check, and only a "0" result triggers the SMS request and a 60-second
 * countdown on the request link. Submitting disables the form until the SMSSDK callback either
 * opens PassRegisterActivity or posts message 99 to restore it. The timer thread and the SMS
 * callback share the time, timer and name fields with myhandler, which applies the visible changes
 * on its own thread.
 */
package com.jalbeno.kpmarket.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.activity.PassRegisterActivity;
import com.jalbeno.kpmarket.activity.WebViewActivity;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterFragment extends Fragment implements View.OnClickListener {
    /**
     * Seconds left on the resend countdown; set to 60 per code request and decremented once a
     * second by the timer task.
     */
    private int time;
    private EditText register_phone_edit, forget_password_edit;
    private ImageView register_phone_cancel, forget_password_cancel;
    private Button register_phone_next;
    private CheckBox agree_register_service_contract;
    private TextView register_service_contract, forget_password;
    /**
     * Created anew for each successful number check and cancelled by myhandler once the countdown
     * drops below zero.
     */
    Timer timer;
    /**
     * name is the phone number last read from register_phone_edit, reused by the SMS calls and
     * passed on to PassRegisterActivity; forgat_pass holds the text of forget_password_edit,
     * submitted as the verification code.
     */
    private String name, forgat_pass;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, null);
        register_phone_cancel = (ImageView) view.findViewById(R.id.register_phone_cancel);
        forget_password_cancel = (ImageView) view.findViewById(R.id.forget_password_cancel);
        register_phone_next = (Button) view.findViewById(R.id.register_phone_next);
        register_phone_edit = (EditText) view.findViewById(R.id.register_phone_edit);
        forget_password_edit = (EditText) view.findViewById(R.id.forget_password_edit);
        agree_register_service_contract = (CheckBox) view.findViewById(R.id.agree_register_service_contract);
        register_service_contract = (TextView) view.findViewById(R.id.register_service_contract);
        forget_password = (TextView) view.findViewById(R.id.forget_password_reg);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_store);
        // Stays hidden until getNext starts a submission; message 99 hides it again.
        progressBar.setVisibility(View.INVISIBLE);

        // The agreement box gates the next button: unchecking makes it unclickable and swaps its
        // background, checking restores both.
        agree_register_service_contract.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    register_phone_next.setClickable(true);
                    register_phone_next.setBackgroundResource(R.drawable.shape_login_search_text);
                    Util.showTextToast(getActivity(), "同意“示例商城服务协议”");
                } else {
                    register_phone_next.setClickable(false);
                    register_phone_next.setBackgroundResource(R.drawable.shape_home_search_text);
                    Util.showTextToast(getActivity(), "不同意“示例商城服务协议”");
                }
            }
        });
        register_phone_cancel.setOnClickListener(this);
        register_service_contract.setOnClickListener(this);
        register_phone_next.setOnClickListener(this);
        forget_password.setOnClickListener(this);
        forget_password_cancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches eh so SMSSDK callbacks stop reaching this fragment after it is destroyed.
        SMSSDK.unregisterEventHandler(eh);
    }

    @Override
    public void onClick(View v) {
        // Both clear buttons empty their own field; the code link and the next button start the
        // two network flows below.
        switch (v.getId()) {
            case R.id.register_phone_cancel:
                register_phone_edit.setText("");
                break;
            case R.id.forget_password_cancel:
                forget_password_edit.setText("");
                break;
            case R.id.forget_password_reg:
                getForgetPassWord();
                break;
            case R.id.register_phone_next:
                getNext();
                break;
            case R.id.register_service_contract:
                Util.showTextToast(getActivity(), "示例商城服务协议");
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", URLUtil.protocol);
                intent.putExtra("num",1);
                intent.putExtra("flag","用户协议");
                startActivity(intent);
                break;
        }
    }

    /**
     * Receives SMSSDK results for both code sending and code submission and tells them apart by
     * event.
     */
    EventHandler eh = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            Log.e("yanzhengfanhui", "=========" + data + "==============" + result + "=============");
            // A completed submission means the code matched, so the user moves to the password
            // screen with the phone number as user_name.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    Log.e("yanzhengfanhui", "=========" + data + "==============");
                    Intent intent = new Intent(getActivity(), PassRegisterActivity.class);
                    intent.putExtra("user_name", name);
                    startActivity(intent);
                    // Finishing the host activity removes the sign-up screen from the back stack.
                    getActivity().finish();
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Log.e("发送验证码", "成功");
                }
            } else if (result == SMSSDK.RESULT_ERROR) {
                ((Throwable) data).printStackTrace();
                Message msg = new Message();
                // Any error result, from either event, becomes message 99, which shows a
                // wrong-code toast and re-enables the form.
                msg.what = 99;
                myhandler.sendMessage(msg);
            }
        }
    };


    /**
     * Needs a connection and both fields non-empty; if either is empty it shows the enter-phone
     * toast, and with no connection it only shows a no-network toast.
     */
    private void getNext() {
        if (Util.checkConnection(getContext())) {
            forgat_pass = forget_password_edit.getText().toString().trim();
            name = register_phone_edit.getText().toString().trim();
            if (!name.equals("") && !forgat_pass.equals("")) {
                // eh is registered before the submit call so the submit result is delivered to it.
                SMSSDK.registerEventHandler(eh);
                SMSSDK.submitVerificationCode("86", name, forgat_pass);
                progressBar.setVisibility(View.VISIBLE);
                // Every control is made unclickable while the submission is pending, so no second
                // submit or code request can start; message 99 is what turns them back on.
                register_phone_next.setClickable(false);
                forget_password_cancel.setClickable(false);
                register_service_contract.setClickable(false);
                register_phone_cancel.setClickable(false);
                agree_register_service_contract.setClickable(false);
                forget_password.setClickable(false);
            } else {
                Util.showTextToast(getContext(), "请输入手机号");
            }
        } else {
            Util.showTextToast(getContext(), "当前无网络");
        }
    }

    /**
     * Unlike getNext, this path does nothing at all when there is no connection.
     */
    private void getForgetPassWord() {
        if (Util.checkConnection(getContext())) {
            name = register_phone_edit.getText().toString().trim();
            // The number must also pass Util.isMobileNO before any request is made; otherwise a
            // format-error toast is shown.
            if (!name.equals("") && Util.isMobileNO(name)) {
                name = register_phone_edit.getText().toString().trim();
                Map<String, String> map = new HashMap<>();
                map.put("mobilephone", name);
                // The server check runs first; the SMS is only requested from its response
                // handler.
                getVolley(URLUtil.checkMobile, map);
            } else {
                Util.showTextToast(getActivity(), "手机号格式错误");
            }
        }
    }

    private void getVolley(String urlString, Map<String, String> map) {
        HttpUtils.getVolley(getActivity(), urlString, map, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                ResultBean res = JsonUtils.parseJson(response, ResultBean.class);
                // A "0" code lets the code request go ahead; any other code shows the name-exists
                // toast and starts nothing.
                if (res.data.code.equals("0")) {
                    SMSSDK.getVerificationCode("86", name.trim());
                    forget_password.setClickable(false);
                    forget_password.setTextColor(Color.GRAY);
                    time = 60;
                    // A daemon timer with zero delay and a 1000 ms period, so the first tick
                    // arrives at once and later ones every second.
                    timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The task runs off the UI thread, so it only changes time and posts
                            // message 1 with the new value; starting from 60, the first message
                            // carries 59.
                            time--;
                            Message message = new Message();
                            message.what = 1;
                            message.obj = time;
                            myhandler.sendMessage(message);
                        }

                    }, 0, 1000);

                } else {
                    Util.showTextToast(getActivity(), "用户名已存在");
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

    }
    /**
     * Bound to the looper of the thread that builds the fragment; it handles message 1 for
     * countdown ticks and 99 for SMS errors.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    int num = (int) msg.obj;
                    // Ticks carrying 59 down to 0 show the count in the link; the tick carrying
                    // -1, after 61 ticks, restores the resend text, colour and clickability and
                    // stops the timer.
                    if (num >= 0) {
                        forget_password.setText("获取验证码(" + time + ")");
                        forget_password.getPaint().setFlags(0);
                    } else {
                        forget_password.setText("重新获取验证码");
                        forget_password.setClickable(true);
                        forget_password.setTextColor(Color.parseColor("#ff6d15"));
                        timer.cancel();
                    }
                    break;

                case 99:
                    Util.showTextToast(getActivity(), "验证码错误！");
                    progressBar.setVisibility(View.INVISIBLE);
                    // Undoes exactly the disabling done in getNext.
                    register_phone_next.setClickable(true);
                    forget_password_cancel.setClickable(true);
                    register_service_contract.setClickable(true);
                    register_phone_cancel.setClickable(true);
                    agree_register_service_contract.setClickable(true);
                    forget_password.setClickable(true);
                    break;
            }

        }
    };
}

/*
 * Hosts the login and registration fragments in one container, starting on login, and switches
 * between them with two radio buttons at the bottom. Each fragment is created once, kept in a
 * field and reused on later switches. On create, the activity registers itself with
 * MyActivityManage. It also sets its result code to LOGIN_RESULT_SUCCESE_CODE with the launching
 * intent straight away, before any login takes place, so the caller gets that code when the screen
 * finishes unless something sets a different result later.
 */
package com.jalbeno.kpmarket.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.fragment.LoginFragment;
import com.jalbeno.kpmarket.fragment.RegisterFragment;
import com.jalbeno.kpmarket.utils.Constants;
import com.jalbeno.kpmarket.utils.MyActivityManage;
import com.umeng.analytics.MobclickAgent;

/**
 * ==================================================
 * * 文件名：LoginActivity
 * <p/>
 * 功  能：实现登录与注册页面的展示，默认显示的是登录fragment，可以通过点击底部按钮在登录与注册直接切换
 * <p/>
 *==================================================
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * 底部用户提示的两个切换按钮 记录用于选择登录或注册
     */
    private RadioButton mine_login_radio, mine_register_radio;
    private ImageView login_close;
    /**
     * Assigned in setDefaultFragment, which onCreate calls before any click can arrive, so onClick
     * can always begin a transaction with it.
     */
    private FragmentManager fm;
    private LoginFragment login_fragment;
    private RegisterFragment register_fragment;

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyActivityManage.pushOneActivity(this);
        mine_login_radio = (RadioButton) findViewById(R.id.mine_login_radio);
        mine_register_radio = (RadioButton) findViewById(R.id.mine_register_radio);
        login_close = (ImageView) findViewById(R.id.login_close);
        mine_login_radio.setOnClickListener(this);
        mine_register_radio.setOnClickListener(this);
        login_close.setOnClickListener(this);
        setDefaultFragment();
        backResult();

    }

    /**
     * 进入页面时显示的fragment为登录页面
     */
    private void setDefaultFragment() {
        // Uses replace, so the container holds a single fragment. Setting login_fragment here
        // means the null check in onClick is already false on the first switch back to login.
        fm = getSupportFragmentManager();
        // 开启事务
        FragmentTransaction transaction = fm.beginTransaction();
        login_fragment = new LoginFragment();
        transaction.replace(R.id.order_content, login_fragment);
        // 提交事务
        transaction.commit();

    }

    @Override
    public void onClick(View v) {
        // A transaction is begun on every click, including close. Only the two radio cases commit
        // it.
        FragmentTransaction transaction = fm.beginTransaction();
        switch (v.getId()) {
            case R.id.login_close:
                finish();
                break;
            case R.id.mine_login_radio:
                if (login_fragment == null) {
                    login_fragment = new LoginFragment();
                }

                transaction.replace(R.id.order_content, login_fragment);
                transaction.commit();
                break;
            case R.id.mine_register_radio:
                if (register_fragment == null) {
                    register_fragment = new RegisterFragment();
                }

                transaction.replace(R.id.order_content, register_fragment);
                transaction.commit();
                break;

            default:
                break;
        }

    }

    /**
     * Called once from onCreate. It sets the result in advance, using the original launching
     * intent as the data.
     */
    public void backResult() {
        // 设置返回数据
        setResult(Constants.INTENT_KEY.LOGIN_RESULT_SUCCESE_CODE, getIntent());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key is still passed on to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();//统计时长
        // Pairs with MobclickAgent.onPause below to mark the span during which this page is
        // visible.
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

/*
 * Hosts the app's five bottom tabs (home, category, find, cart, mine) in a FragmentTabHost and
 * keeps the cart tab's badge showing how many items are in the cart. The badge is fetched by
 * loadCartNum when the screen is created, on every resume, and whenever a broadcast asks for a
 * refresh. Tapping the cart tab when not logged in opens the login screen, and a successful login
 * result switches to the cart through mHandler. At startup a version request runs, and mHandler
 * shows a dialog when the server's version differs from the installed one. The back key goes home
 * first and needs a second press within two seconds to exit.
 */
package com.jalbeno.kpmarket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.PhoneVersion;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.fragment.CartFragment;
import com.jalbeno.kpmarket.fragment.CategoryFragment;
import com.jalbeno.kpmarket.fragment.FindFragment;
import com.jalbeno.kpmarket.fragment.HomeFragment;
import com.jalbeno.kpmarket.fragment.MineFragment;
import com.jalbeno.kpmarket.utils.Constants;
import com.jalbeno.kpmarket.utils.IsPayApsswordDialog;
import com.jalbeno.kpmarket.utils.ToastUtils;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FragmentActivity {

    private FragmentTabHost mTabHost;
    private TextView mTvNumInCart;

    // tab index
    private static final int TAB_INDEX_HOME = 0;
    /**
     * Must match CartFragment's position in mFragmentArrays; the three arrays below are read by
     * the same index, so reordering one means reordering all.
     */
    private static final int TAB_INDEX_CART = 3;
    // 5个tab Fragment类
    private Class mFragmentArrays[] = {HomeFragment.class, CategoryFragment.class,FindFragment.class,CartFragment.class,MineFragment.class};

    // 5个tab图标
    private int mTabImageArrays[] = {R.drawable.main_bottom_tab_home, R.drawable.main_bottom_tab_category, R.drawable.main_bottom_tab_find,
            R.drawable.main_bottom_tab_cart, R.drawable.main_bottom_tab_personal};

    // 5个tabSpec的名字
    private String mTabSpec[] = {"home", "category", "find", "cart", "mine"};
    private PhoneVersion phoneVersion;
    private MyReceiver receiver;

    /**
     * Runs on the main thread, so network callbacks post here instead of touching tabs directly: 0
     * switches to the cart, 1 goes home, and 99 compares versions.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mTabHost.setCurrentTab(TAB_INDEX_CART);
                    break;
                case 1:
                    mTabHost.setCurrentTab(TAB_INDEX_HOME);
                    break;
                case 99:
                    // phoneVersion is set by the getVolley callback just before it posts message
                    // 99, so it is filled in by the time this runs.
                    if (!phoneVersion.versionNumber.equals(Util.getVersionName(MainActivity.this))) {
                        IsPayApsswordDialog dialog=new IsPayApsswordDialog();
                        // Sets the folder under the SD card path that is handed to the dialog
                        // along with the server's version info.
                        phoneVersion.targetUrl = Util.getSDCardPath()+"/kuaipin/Apk";
                        dialog.newVersionDialog(MainActivity.this, phoneVersion);
                    }
                    break;
            }
        }
    };
    /**
     * Time of the last back press that showed the exit hint; 0 means there has been none yet.
     */
    private long exitTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MainActivity","----onCreat----");
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Started before the tabs are built; its reply reaches the UI only later, through
        // mHandler.
        getVolley(URLUtil.getVersion);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Must run before loadCartNum and before the click listener below: addTab creates the tab
        // views and sets mTvNumInCart from the cart tab.
        addTab();

        loadCartNum();

        // Replaces the cart tab's default click so a guest is sent to login instead of being shown
        // the cart.
        mTabHost.getTabWidget().getChildTabViewAt(TAB_INDEX_CART).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApp.getLogined()) {
                    //已登录，跳转到购物车
                    mTabHost.setCurrentTab(TAB_INDEX_CART);
                } else {
                    //未登录，跳转到登录
                    Intent intent = new Intent(MyApp.getMyContext(), LoginActivity.class);
                    // The result comes back to onActivityResult, which switches to the cart only
                    // if the login succeeded.
                    startActivityForResult(intent, Constants.INTENT_KEY.REQUEST_LOGIN);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check means the receiver is registered once, even though onStart runs each time
        // the activity becomes visible again; it is released in onDestroy.
        if (receiver == null) {
            receiver = new MyReceiver();
            IntentFilter filter = new IntentFilter("broadcast_filter");
            //注册广播监听器
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the badge each time the screen returns, since the cart may have changed on
        // another screen.
        loadCartNum();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            //解除绑定
            unregisterReceiver(receiver);
        }
    }

    private void addTab() {
        // 循环加tab
        for (int i = 0; i < 5; i++) {
            // Each tab gets its own inflated indicator view; only the cart tab's view holds the
            // badge TextView.
            View view = getLayoutInflater().inflate(R.layout.tab_item_view, null);
            ImageView iv_tab_image = (ImageView) view.findViewById(R.id.iv_tab_image);
            iv_tab_image.setImageResource(mTabImageArrays[i]);
            if (i == TAB_INDEX_CART) {
                mTvNumInCart = (TextView) view.findViewById(R.id.tv_cart_point);
            }
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabSpec[i]).setIndicator(view);
            mTabHost.addTab(tabSpec, mFragmentArrays[i], null);
        }
    }

    /**
     * 获取购物车商品数量
     */
    private void loadCartNum() {
        // Guests make no request, so the badge keeps whatever state it already had.
        if (MyApp.getLogined()) {
            Map<String, String> map = new HashMap<>();
            map.put("username", MyApp.getUserName());
            map.put("token", MyApp.getUserToken());
            HttpUtils.postVolley(this, URLUtil.CART_NUM, map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("cartNum", "----购物车数量 连接失败----");
                }

                @Override
                public void onResponse(String response) {
                    Log.d("cartNum", response);
                    ResultBean resultBean = JsonUtils.parseJson(response, ResultBean.class);
                    // A reply with code 10002 leaves the badge untouched; any other code is read
                    // as carrying a cart count.
                    if (resultBean.getCode() != 10002) {
                        int cartNum = resultBean.data.getCartItemCount();
                        if (cartNum > 0) {
                            mTvNumInCart.setVisibility(View.VISIBLE);
                            // Counts 1 to 99 are shown as numbers, 100 or more shows "99+" (e.g.
                            // 150 shows "99+"), and 0 hides the badge.
                            if (cartNum < 100) {
                                mTvNumInCart.setText(String.valueOf(cartNum));
                            } else {
                                mTvNumInCart.setText("99+");
                            }
                        } else {
                            mTvNumInCart.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    // 回调接口
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("request ,result code",requestCode+"  "+resultCode+" "+data);
        //登录
        if (requestCode == Constants.INTENT_KEY.REQUEST_LOGIN && data != null && resultCode == Constants.INTENT_KEY.LOGIN_RESULT_SUCCESE_CODE) {
            if (MyApp.getLogined()) {
                ToastUtils.showToast("登录成功");
                //切换到购物车
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    //返回键：不在首页时回到首页，在首页时再按一次退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // On any other tab, back only jumps to home; flag stays false and the default
                // handling is skipped, so the activity stays open.
                if (mTabHost.getCurrentTab() != TAB_INDEX_HOME) {
                    mTabHost.setCurrentTab(TAB_INDEX_HOME);
                    break;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Two presses 1500 ms apart exit; two presses 2500 ms apart just show the hint
                    // again and reset exitTime.
                    if (System.currentTimeMillis() - exitTime > 2000) {
                        ToastUtils.showToast("再按一次返回键回到桌面");
                        exitTime = System.currentTimeMillis();
                        break;
                    }
                    // finish() closes the activity and System.exit(0) then ends the whole process.
                    finish();
                    System.exit(0);
                }
                // 其余情况交给默认处理
            default:
                // Back events that are not ACTION_DOWN fall through to here, as do all other keys.
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    private void getVolley(String url){
        VolleyListener volleyListener =new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

            @Override
            public void onResponse(String response) {
                ResultBean res = JsonUtils.parseJson(response, ResultBean.class);
                    // Only code 0 stores the version info and posts message 99 to mHandler.
                    if (res.getCode() == 0) {//请求成功
                        phoneVersion=res.data.phoneversion;
                        Message msg=new Message();
                        msg.what=99;
                        mHandler.sendMessage(msg);
                    }
            }
        };
        HttpUtils.getVolley(this, url, volleyListener);
    }

    /**
     * 广播接收监听器
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to broadcasts with the "broadcast_filter" action whose
            // "broadcast_intent" extra equals "refresh_cart_num", and reloads the badge.
            if (intent.getStringExtra("broadcast_intent").equals("refresh_cart_num")) {
                loadCartNum();
            }
        }
    }
}

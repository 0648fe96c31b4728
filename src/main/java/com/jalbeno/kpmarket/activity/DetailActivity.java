/*
 * Shows one product's detail page. The ProductInfo passed in the "to_detail" extra supplies only
 * the id for a Volley request, and the server's answer replaces it before the title, prices, image
 * pager with its dot indicators, colour options, web body and collect icon are filled in. Later
 * actions (collect, store, add to cart) read that replaced object, and the cart badge is refreshed
 * on create, on restart and after a successful add. Cart, collect and add actions need a logged-in
 * user; otherwise they open LoginActivity, and only the cart path waits for its result in
 * onActivityResult.
 */
package com.jalbeno.kpmarket.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.application.SysApplication;
import com.jalbeno.kpmarket.bean.ProductBean;
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.fragment.BannerItemFragment;
import com.jalbeno.kpmarket.utils.Constants;
import com.jalbeno.kpmarket.utils.NumberUtils;
import com.jalbeno.kpmarket.utils.ToastUtils;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.sqlite.MySqliteUtil;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.jalbeno.kpmarket.view.MyScrollView;
import com.jalbeno.kpmarket.view.SingleSelectCheckBox;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class DetailActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Holds the intent's product until the detail request answers, then the server's full product;
     * the images, storeId and isCollection fields used elsewhere are read from that replacement.
     */
    private ProductInfo mProductInfo;
    private ViewPager mPager;
    private LinearLayout llContainer;
    private ImageButton mBtnCollect;
    private WebView mWebView;
    private TextView mTvNumInCart;
    private TextView mTvTitle;
    private TextView mTvPrice;
    private TextView mTvPrice2;
    private ImageButton mBtnTop;
    private MyScrollView mSvDetail;
    private SingleSelectCheckBox sscb;
    /**
     * Mirrors the collect icon; collectProduct flips it before the server answers and flips it
     * back if the request fails.
     */
    private boolean isCollected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addDetailActivity(this);
        SysApplication.getInstance().removeExtraActivity();
        setContentView(R.layout.activity_detail);
        // Views must be bound before initData and loadData, because the network callback writes
        // into them, and initData must run before loadData, which reads the product id.
        initView();
        initData();
        loadData();
        loadCartNum();
        setOnListener();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back from another screen such as the cart or login, so the
        // badge reflects items changed there.
        loadCartNum();
    }

    public void initData() {
        // loadData dereferences this at once, so the extra must be present and hold a ProductInfo.
        mProductInfo = (ProductInfo) getIntent().getSerializableExtra("to_detail");
    }

    public void initView() {
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        mBtnCollect = (ImageButton) findViewById(R.id.btn_detail_collect);
        mWebView = (WebView) findViewById(R.id.wv_detail);
        mTvNumInCart = (TextView) findViewById(R.id.tv_detail_cart_point);
        mTvTitle = ((TextView) findViewById(R.id.tv_detail_title));
        mTvPrice = (TextView) findViewById(R.id.tv_detail_price);
        mTvPrice2 = (TextView) findViewById(R.id.tv_detail_price2);
        mBtnTop = (ImageButton) findViewById(R.id.ibtn_backtotop);
        mSvDetail = (MyScrollView) findViewById(R.id.sv_detail);

        //详情页滑动到一定距离显示“返回顶部按钮”
        mSvDetail.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(MyScrollView scrollView, int x, int y) {
                // The back-to-top button appears only once the page has scrolled more than 2000
                // pixels; INVISIBLE keeps its layout space so nothing shifts when it toggles.
                if (y > 2000) {
                    mBtnTop.setVisibility(View.VISIBLE);
                } else {
                    mBtnTop.setVisibility(View.INVISIBLE);
                }
            }
        });

        sscb = (SingleSelectCheckBox) findViewById(R.id.sscb);
        sscb.setOnSelectListener(new SingleSelectCheckBox.OnSelectListener() {
            @Override
            public void onSelect(int position) {
            }
        });
    }

    public void loadData() {
        // Credentials are added only for a logged-in user; otherwise the product is requested with
        // an empty parameter map.
        Map<String, String> map = new HashMap<>();
        if (MyApp.getLogined()) {
            map.put("username", MyApp.getUserName());
            map.put("token", MyApp.getUserToken());
        }
        HttpUtils.postVolley(MyApp.getMyContext(), URLUtil.PRODUCT + mProductInfo.id,
                map, new VolleyListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("DetailData", "----连接失败----");
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("onResponse", response);
                        ProductBean productBean = JsonUtils.parseJson(response, ProductBean.class);
                        // From here on every method works with the server's product instead of the
                        // one from the intent.
                        mProductInfo = productBean.data.product;

                        // The local database call is skipped when the stored user name is null or
                        // the literal text "null".
                        if (MyApp.getUserName() != null && !"null".equals(MyApp.getUserName())) {
                            MySqliteUtil sqlites = new MySqliteUtil(DetailActivity.this);
                            sqlites.selete(mProductInfo);

                        }
                        // loadView must add the indicator dots before initPager attaches the page
                        // listener, because that listener looks the dots up by page index in
                        // llContainer.
                        loadView();
                        initPager();
                        loadWebView(mProductInfo.mobileBody);
                        // Only the value 1 counts as collected; every other value shows the empty
                        // icon and clears isCollected.
                        if (mProductInfo.isCollection.intValue() == 1) {
                            mBtnCollect.setImageResource(R.drawable.icon_detail_collect_true);
                            isCollected = true;
                        } else {
                            mBtnCollect.setImageResource(R.drawable.icon_detail_collect_false);
                            isCollected = false;
                        }
                    }
                });
    }

    public void loadView() {
        mTvTitle.setText(mProductInfo.productName);
        mTvPrice.setText(NumberUtils.formatPrice(mProductInfo.productPrice));
        mTvPrice2.setText(NumberUtils.formatDetailPrice(mProductInfo.productPrice));
        // Adds one dot per product image: the first is drawn focused with no margin, each later
        // one unfocused with a 10dp left margin. With three images that gives dots 0, 1 and 2,
        // only dot 0 highlighted.
        for (int i = 0; i < mProductInfo.images.size(); i++) {
            ImageView point = new ImageView(this);
            point.setImageResource(R.drawable.banner_dot_focused);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                params.leftMargin = Util.dp2px(10.0F, this);
                point.setImageResource(R.drawable.banner_dot_normal);
            }
            point.setLayoutParams(params);
            llContainer.addView(point);
        }

        //颜色选项
        Map<Integer, String> map = new HashMap<>();
        // The colour choices are fixed here rather than read from the product, and some labels
        // repeat (keys 1 and 6 share one), so a selection is identified by its key.
        map.put(0, "耶路撒冷色");
        map.put(1, "橙色");
        map.put(2, "黄色");
        map.put(3, "绿色");
        map.put(4, "青色");
        map.put(5, "红马色");
        map.put(6, "橙色");
        map.put(7, "黄色");
        map.put(8, "绿色");
        map.put(9, "青色");

        sscb.setData(map);
    }

    public void loadWebView(String url) {
        // The argument is the product's mobileBody, loaded as an address.
        mWebView.loadUrl(url);
        //使得所有的链接都在WebView中打开而不会调用系统浏览器
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    public void setOnListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_detail_butie).setOnClickListener(this);
        findViewById(R.id.tv_detail_addcart).setOnClickListener(this);
        findViewById(R.id.iv_cart).setOnClickListener(this);
        findViewById(R.id.iv_detail_store).setOnClickListener(this);
        findViewById(R.id.btn_detail_collect).setOnClickListener(this);
        findViewById(R.id.iv_detail_service).setOnClickListener(this);
        mBtnTop.setOnClickListener(this);
    }


    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.vp_detail);
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);

        //滑动监听
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0 to match the first dot, which loadView draws focused.
            int oldPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((ImageView) llContainer.getChildAt(position))
                        .setImageResource(R.drawable.banner_dot_focused);
                ((ImageView) llContainer.getChildAt(oldPosition))
                        .setImageResource(R.drawable.banner_dot_normal);
                oldPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds one BannerItemFragment per product image, handing it that image's productImage. The
     * count is read from mProductInfo each call, so it reflects the server's product once
     * initPager runs.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BannerItemFragment bannerFragment = new BannerItemFragment();
            bannerFragment.setBannerList(
                    mProductInfo.images.get(position).productImage);
            return bannerFragment;
        }

        @Override
        public int getCount() {
            return mProductInfo.images.size();
        }
    }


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

    /**
     * 添加到购物车
     */
    public void add2Cart() {
        // Posts the product id with the user's credentials; a response code of 10003 shows a
        // server-error toast, any other code refreshes the cart badge and reports success.
        if (MyApp.getLogined()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("username", MyApp.getUserName());
            map.put("token", MyApp.getUserToken());
            map.put("productId", String.valueOf(mProductInfo.id));

            HttpUtils.postVolley(MyApp.getMyContext(), URLUtil.UPDATE_CART,
                    map, new VolleyListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("add2Cart", "----添加失败----");
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d("add2cart", response);
                            ResultBean resultBean = JsonUtils.parseJson(response, ResultBean.class);
                            if (resultBean.getCode() == 10003)
                                ToastUtils.showToast("服务器异常，请稍后重试");
                            else {
                                loadCartNum();
                                ToastUtils.showToast("添加成功");
                            }
                        }
                    });
        } else {
            // Opened with plain startActivity, so returning from this login does not reach
            // onActivityResult and does not move on to the cart.
            Intent intent = new Intent(MyApp.getMyContext(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 接收登录界面的返回结果，登录成功后进入购物车
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only login requests that come back with a data intent are handled; a successful code
        // plus a logged-in state goes straight to the cart.
        if (requestCode == Constants.INTENT_KEY.REQUEST_LOGIN && data != null) {
            if (resultCode == Constants.INTENT_KEY.LOGIN_RESULT_SUCCESE_CODE && MyApp.getLogined()) {
                ToastUtils.showToast("登录成功");
                go2cart();
                // Zero animation resources suppress the transition, so the cart appears without a
                // visible switch from this page.
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * 进入购物车界面
     */
    public void go2cart() {
        Log.d("Logined", String.valueOf(MyApp.getLogined()));
        if (MyApp.getLogined()) {
            Intent intent = new Intent(this, CartActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            // Started for a result so onActivityResult can continue to the cart after a successful
            // login.
            startActivityForResult(intent, Constants.INTENT_KEY.REQUEST_LOGIN);
        }
    }

    /**
     * 进入品牌馆界面
     */
    public void go2store() {
        Intent intent = new Intent(this, BrandShopActivity.class);
        // storeId comes from the server's product, so this relies on the detail request having
        // answered.
        intent.putExtra("to_store", mProductInfo.storeId);
        startActivity(intent);
    }

    /**
     * 收藏商品
     */
    public void collectProduct() {
        if (MyApp.getLogined()) {
            // The icon, flag and toast change before the request is sent, and the same request is
            // posted whichever way the flag moved.
            if (isCollected) {
                mBtnCollect.setImageResource(R.drawable.icon_detail_collect_false);
                isCollected = false;
                ToastUtils.showToast("取消收藏");
            } else {
                mBtnCollect.setImageResource(R.drawable.icon_detail_collect_true);
                isCollected = true;
                ToastUtils.showToast("收藏成功");
            }
            Map<String, String> map = new HashMap<>();
            map.put("username", MyApp.getUserName());
            map.put("token", MyApp.getUserToken());
            HttpUtils.postVolley(this, URLUtil.PRO_ADD_COLLECT + mProductInfo.id,
                    map, new VolleyListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("Collect", "----连接失败----");
                            // Undoes the earlier toggle so icon and flag match the state before
                            // the tap.
                            isCollected = !isCollected;
                            mBtnCollect.setImageResource(isCollected ? R.drawable.icon_detail_collect_true : R.drawable.icon_detail_collect_false);
                            ToastUtils.showToast("网络出现问题");
                        }

                        @Override
                        public void onResponse(String response) {
                            // A successful response is only logged; its content does not change
                            // the collect state.
                            Log.d("Collect", response);
                        }
                    });
        } else {
            //跳转到登录界面
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 联系客服
     */
    public void customService() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("客服热线");
        builder.setMessage("立即拨打客服热线：400-000-0000");
        builder.setIcon(R.mipmap.icon);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.fromParts("tel", "4000000000", null));
                // Without the CALL_PHONE permission the tap just closes the dialog and no call is
                // placed.
                if (ActivityCompat.checkSelfPermission(DetailActivity.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                    return;
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 从后台读取cart数量并显示
     */
    private void loadCartNum() {
        // Nothing is requested for a guest, so the badge keeps whatever state the layout gives it.
        if (MyApp.getLogined()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("username", MyApp.getUserName());
            map.put("token", MyApp.getUserToken());

            HttpUtils.postVolley(this, URLUtil.CART_NUM, map,
                    new VolleyListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("cartNum", "----购物车数量 连接失败----");
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d("cartNum", response);
                            ResultBean resultBean = JsonUtils.parseJson(response, ResultBean.class);
                            // A response code of 10002 leaves the badge unchanged; any other code
                            // reads the count from the response.
                            if (resultBean.getCode() != 10002) {
                                int cartNum = resultBean.data.getCartItemCount();
                                // A count of 0 or less hides the badge; 1 to 99 show the exact
                                // number, and 100 or more show "99+", so 150 displays as "99+".
                                if (cartNum > 0) {
                                    mTvNumInCart.setVisibility(View.VISIBLE);
                                    if (cartNum < 100)
                                        mTvNumInCart.setText(String.valueOf(cartNum));
                                    else mTvNumInCart.setText("99+");
                                } else mTvNumInCart.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click registered in setOnListener by view id; the back-to-top button
        // arrives here under ibtn_backtotop.
        switch (v.getId()) {
            case R.id.iv_back:  //返回
                finish();
                break;
            case R.id.ll_detail_butie:  //说明页面
                // Opens WebViewActivity with the address URLUtil.zcsm and a "flag" label for that
                // page.
                Intent intent = new Intent(this,WebViewActivity.class);
                intent.putExtra("url", URLUtil.zcsm);
                intent.putExtra("flag", "说明");
                startActivity(intent);
                break;
            case R.id.ibtn_backtotop:  // 返回顶部
                // Scrolls to the top, which also drops y below 2000 so the scroll listener hides
                // this button again.
                mSvDetail.smoothScrollTo(0, 0);
                break;
            case R.id.iv_detail_service:  // 联系客服
                customService();
                break;
            case R.id.iv_detail_store:  // 进入品牌馆
                go2store();
                break;
            case R.id.btn_detail_collect:  // 收藏产品
                collectProduct();
                break;
            case R.id.iv_cart:  // 去购物车
                go2cart();
                break;
            case R.id.tv_detail_addcart:  //添加到购物车
                add2Cart();
                break;
            default:
                break;
        }
    }

}

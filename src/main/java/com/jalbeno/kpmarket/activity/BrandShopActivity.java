/*
 * Shows one brand store, picked by the int extra "to_store", with its header, a grid of products,
 * a follow button and a cart badge. onCreate reads storeId, binds views, posts to STORE + storeId,
 * and loads the badge count from CART_NUM. onRestart repeats both requests. The store reply fills
 * mStoreBean and mProductList, which the grid adapter and the click handlers then read. Each
 * product's checkbox adds the product to the cart or removes it, and each success refreshes the
 * badge. Actions that need a login open LoginActivity; onActivityResult picks what to do next by
 * request code.
 */
package com.jalbeno.kpmarket.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.bean.StoreBean;
import com.jalbeno.kpmarket.utils.Constants;
import com.jalbeno.kpmarket.utils.NumberUtils;
import com.jalbeno.kpmarket.utils.ToastUtils;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.jalbeno.kpmarket.view.MyScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandShopActivity extends FragmentActivity implements View.OnClickListener {
    private ImageButton mBtnCollect;
    private TextView followCount;
    private ImageView mIvStore;
    private StoreBean mStoreBean;
    private List<ProductInfo> mProductList;
    private TextView mTvStore;
    private MyScrollView mScrollView;
    private ProgressBar mProgressBar;
    private GridView mGridView;
    /**
     * Mirrors isCollection == 1 after each store load, and collectStore flips it locally.
     */
    private boolean isCollected;
    private ImageButton mBtnTop;
    private TextView mTvNumInCart;
    private RadioGroup mRgStore;
    private int storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // initData must run before loadNetData because it sets storeId. initView must run before
        // setOnListener, which uses mBtnTop, mBtnCollect and mRgStore.
        initData();
        initView();
        loadNetData(storeId);
        setOnListener();
        loadCartNum();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the store and the badge on return from another activity, so follow state and
        // cart checkboxes reflect changes made there.
        loadNetData(storeId);
        loadCartNum();
    }

    public void initData() {
        // Defaults to 0 when the intent carries no "to_store" extra.
        storeId=getIntent().getIntExtra("to_store",0);
    }

    public void initView() {
        mBtnTop = (ImageButton) findViewById(R.id.ibtn_backtotop);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_store);
        mScrollView = (MyScrollView) findViewById(R.id.sv_store);
        mTvStore = (TextView) findViewById(R.id.tv_store_name);
        mIvStore = (ImageView) findViewById(R.id.iv_store_brand);
        mBtnCollect = (ImageButton) findViewById(R.id.btn_store_collect);
        mTvNumInCart = (TextView) findViewById(R.id.tv_goodslist_cart_point);
        mRgStore = (RadioGroup) findViewById(R.id.rg_store);
        followCount = (TextView) findViewById(R.id.tv_store_collect2);
        // The progress bar stays visible until the store request ends, on success or on error.
        mProgressBar.setVisibility(View.VISIBLE);
        mScrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(MyScrollView scrollView, int x, int y) {
                // The back-to-top button shows only past 2000 pixels of vertical scroll. For
                // example, y = 2500 shows it and y = 1500 hides it.
                if (y > 2000) {
                    mBtnTop.setVisibility(View.VISIBLE);
                } else {
                    mBtnTop.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void loadNetData(int storeId) {
        Map<String, String> map = new HashMap<String, String>();
        // Credentials are added only when logged in; the store request is sent either way.
        if (MyApp.getLogined()) {
            map.put("username", MyApp.getUserName());
            map.put("token", MyApp.getUserToken());
        }
        // The id is appended to the URL path. For example, storeId 12 requests URLUtil.STORE +
        // "12".
        HttpUtils.postVolley(this, URLUtil.STORE + storeId, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("StoreData", "----连接失败----");
                mProgressBar.setVisibility(View.INVISIBLE);
                ToastUtils.showToast("网络出现问题");
            }

            @Override
            public void onResponse(String response) {
                Log.d("StoreData", response);
                ResultBean resultBean = JsonUtils.parseJson(response, ResultBean.class);

                // Each load replaces mStoreBean and mProductList. initGridView then builds a fresh
                // adapter over the new list, so it must come after these assignments.
                mStoreBean = resultBean.getData().getStore();
                mProductList = mStoreBean.getProducts();
                followCount.setText(mStoreBean.getFollowCount() + "");
                Glide.with(MyApp.getMyContext()).load(mStoreBean.getStoreAvatar()).placeholder(R.drawable.img_store_default).into(mIvStore);
                mTvStore.setText(mStoreBean.getStoreName());
                mProgressBar.setVisibility(View.INVISIBLE);
                initGridView();
                mScrollView.smoothScrollTo(0, 0);
                Log.d("storeCollect", mStoreBean.getIsCollection() + mStoreBean.getStoreName());
                // Only isCollection == 1 counts as followed; any other value shows the normal icon
                // and clears isCollected.
                if (mStoreBean.getIsCollection() == 1) {
                    mBtnCollect.setImageResource(R.drawable.icon_brandshop_concern_focus);
                    isCollected = true;
                } else {
                    mBtnCollect.setImageResource(R.drawable.icon_brandshop_concern_normal);
                    isCollected = false;
                }
            }
        });
    }

    public void setOnListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ibtn_store_cart).setOnClickListener(this);
        findViewById(R.id.rl_store_search).setOnClickListener(this);
        findViewById(R.id.iv_store_service).setOnClickListener(this);
        mBtnTop.setOnClickListener(this);
        mBtnCollect.setOnClickListener(this);
        mRgStore.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The "all" button reloads the whole store. The "new" button only shows a toast
                // and loads nothing.
                switch (checkedId) {
                    //网络加载，结果加入mProductList集合
                    case R.id.rbtn_store_all:
                        Log.d("radioButton", "全部商品");
                        ToastUtils.showToast("全部商品");
                        loadNetData(storeId);
                        break;
                    case R.id.rbtn_store_new:
                        Log.d("radioButton", "新上架");
                        ToastUtils.showToast("新上架");

                        break;
                }
            }
        });

    }

    public void initGridView() {
        mGridView = (GridView) findViewById(R.id.gv_store);
        StoreGridAdapter storeGridAdapter = new StoreGridAdapter();
        mGridView.setAdapter(storeGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads mProductList at click time, because getItem returns null.
                go2Detail(mProductList.get(position));
            }
        });
    }

    //收藏品牌
    public void collectStore() {
        // When logged out, LoginActivity is opened without a request code, so the follow action is
        // not repeated after login.
        if (MyApp.getLogined()) {
            // The icon, the flag and the toast change before the request is sent. The same
            // STO_ADD_COLLECT endpoint is called for both follow and unfollow.
            if (isCollected) {
                mBtnCollect.setImageResource(R.drawable.icon_brandshop_concern_normal);
                isCollected = false;
                ToastUtils.showToast("取消关注");
            } else {
                mBtnCollect.setImageResource(R.drawable.icon_brandshop_concern_focus);
                isCollected = true;
                ToastUtils.showToast("关注成功");

            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("username", MyApp.getUserName());
            map.put("token", MyApp.getUserToken());
            // The store id comes from mStoreBean, so a store load must have succeeded before this
            // runs.
            HttpUtils.postVolley(this, URLUtil.STO_ADD_COLLECT + mStoreBean.getStoreId(), map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("storeCollect", "----连接失败----");
                    // On a network error the flag is flipped back and the icon is re-derived from
                    // it, undoing the early toggle. A successful reply is only logged and is not
                    // checked.
                    isCollected = !isCollected;
                    mBtnCollect.setImageResource(isCollected ? R.drawable.icon_brandshop_concern_focus : R.drawable.icon_brandshop_concern_normal);
                    ToastUtils.showToast("网络出现问题");
                }

                @Override
                public void onResponse(String response) {
                    Log.d("storeCollect", response);
                }
            });
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    //添加到购物车
    public void add2Cart(int productId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        // Adding sends productId without an amount. removeFromCart calls the same UPDATE_CART
        // endpoint and adds an amount.
        map.put("productId", String.valueOf(productId));
        HttpUtils.postVolley(MyApp.getMyContext(), URLUtil.UPDATE_CART, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("add2Cart", "----添加到购物车失败----");
            }

            @Override
            public void onResponse(String response) {
                Log.d("add2Cart", response);
                // The badge is reloaded from the server after each successful change rather than
                // being counted locally.
                loadCartNum();
                ToastUtils.showToast("添加成功");
            }
        });
    }

    //从购物车移除
    public void removeFromCart(int productId, int amount) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        map.put("productId", String.valueOf(productId));
        map.put("amount", String.valueOf(amount));
        HttpUtils.postVolley(MyApp.getMyContext(), URLUtil.UPDATE_CART, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("removerFromCart", "----添加到购物车失败----");
            }

            @Override
            public void onResponse(String response) {
                Log.d("removerFromCart", response);
                loadCartNum();
                ToastUtils.showToast("取消加入G库");
            }
        });
    }

    //进入商品详情
    public void go2Detail(ProductInfo productInfo) {
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
        // ProductInfo must be Serializable or Parcelable to go into the extra.
        Intent intent = new Intent(MyApp.getMyContext(), DetailActivity.class);
        intent.putExtra("to_detail", productInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getMyContext().startActivity(intent);
    }

    //进入登录界面
    public void go2Login(int requestCode) {
        Intent intent = new Intent(this, LoginActivity.class);
        // The request code decides what onActivityResult does once login returns.
        startActivityForResult(intent, requestCode);
    }

    //进入购物车
    public void go2cart() {
        Log.d("Logined", String.valueOf(MyApp.getLogined()));
        if (MyApp.getLogined()) {
            Intent intent = new Intent(this, CartActivity.class);
            startActivity(intent);
        } else {
            go2Login(Constants.INTENT_KEY.REQUEST_LOGIN);
        }
    }

    //登录结果获取
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login result with no data intent is ignored. After REQUEST_LOGIN succeeds, go2cart
        // runs again and now passes its login check. After 20001, which comes from a grid
        // checkbox, only a toast is shown and the product is not added.
        if (requestCode == Constants.INTENT_KEY.REQUEST_LOGIN && data != null) {
            if (resultCode == Constants.INTENT_KEY.LOGIN_RESULT_SUCCESE_CODE && MyApp.getLogined()) {
                ToastUtils.showToast("登录成功");
                go2cart();
            }
        } else if (requestCode == 20001 && data != null) {
            if (resultCode == Constants.INTENT_KEY.LOGIN_RESULT_SUCCESE_CODE && MyApp.getLogined()) {
                ToastUtils.showToast("登录成功");
            }
        }
    }

    //查看购物车数量
    private void loadCartNum() {
        // When logged out, no request is made and the badge keeps its current state.
        if (MyApp.getLogined()) {
            Map<String, String> map = new HashMap<String, String>();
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
                    // A reply with code 10002 leaves the badge unchanged.
                    if (resultBean.getCode() != 10002) {
                        int cartNum = resultBean.data.getCartItemCount();
                        // The badge is capped at two digits. For example, 0 hides it, 37 shows
                        // "37", and 100 shows "99+".
                        if (cartNum > 0) {
                            mTvNumInCart.setVisibility(View.VISIBLE);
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

    //客服热线
    public void customService() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("客服热线");
        builder.setMessage("立即拨打客服热线：400-000-0000");
        builder.setIcon(R.mipmap.icon);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "4000000000", null));
                // ACTION_CALL needs CALL_PHONE. Without it, the permission is requested with code
                // 1 and no call is placed; this class has no onRequestPermissionsResult, so the
                // user must confirm the dialog again.
                if (ActivityCompat.checkSelfPermission(BrandShopActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(BrandShopActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return;
                }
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ibtn_backtotop:
                // Scrolls both the grid and the outer scroll view, because the grid sits inside
                // MyScrollView.
                mGridView.smoothScrollToPositionFromTop(0, 6);
                mScrollView.smoothScrollTo(0, 0);
                break;
            case R.id.rl_store_search:
                startActivity(new Intent(MyApp.getMyContext(), SearchActivity.class));
                break;
            case R.id.iv_store_service:
                customService();
                break;
            case R.id.btn_store_collect:
                collectStore();
                break;
            case R.id.ibtn_store_cart:
                go2cart();
                break;
            default:
                break;
        }
    }

    //品牌馆商品数据适配器
    public class StoreGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter is created only after a store load, so mProductList is set by then.
            return mProductList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GoodsListHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(MyApp.getMyContext(), R.layout.item_goodslist_gv, null);
                holder = new GoodsListHolder();
                holder.productImage = (ImageView) convertView.findViewById(R.id.iv_gooslist);
                holder.productName = (TextView) convertView.findViewById(R.id.tv_goodslist_name);
                holder.productPrice = (TextView) convertView.findViewById(R.id.tv_goodslist_price);
                holder.littleCart = (CheckBox) convertView.findViewById(R.id.cb_little_cart);
                // A final copy of the holder lets the anonymous listener reach this row's
                // checkbox.
                final GoodsListHolder newHolder = holder;
                // This listener is installed once per inflated view. Any check while logged out
                // opens login with code 20001 and unchecks the box again.
                holder.littleCart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!MyApp.getLogined()) {
                            go2Login(20001);
                            newHolder.littleCart.setChecked(false);
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (GoodsListHolder) convertView.getTag();
            }

            final GoodsListHolder holderRef = holder;
            Glide.with(MyApp.getMyContext()).load(mProductList.get(position).productImage).placeholder(R.drawable.img_goodslist_default).into(holder.productImage);
            holder.productName.setText(mProductList.get(position).productName);
            holder.productPrice.setText(NumberUtils.formatPrice(mProductList.get(position).productPrice));
            // isCartItem is a boxed Integer, so it is null-checked before comparing, which avoids
            // an unboxing NullPointerException. A null value shows as not in the cart.
            if (mProductList.get(position).isCartItem != null && mProductList.get(position).isCartItem == 1) {
                holder.littleCart.setChecked(true);
            } else {
                holder.littleCart.setChecked(false);
            }
            // Set again on every bind so that position matches the product now shown. isChecked
            // already holds the new state: checked adds the product, unchecked removes it with
            // amount 0. Clicks made while logged out are handled by the checked-change listener
            // instead.
            holder.littleCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApp.getLogined()) {
                        if (holderRef.littleCart.isChecked()) {
                            add2Cart(mProductList.get(position).id);
                        } else {
                            removeFromCart(mProductList.get(position).id, 0);
                        }
                    }
                }
            });

            return convertView;
        }

        public class GoodsListHolder {
            ImageView productImage;
            TextView productName;
            TextView productPrice;
            CheckBox littleCart;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session is opened here and closed in onPause.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows a grid of products for one of three entry routes (home topic, category or search), chosen
 * by the launching Intent, and fetches each list over Volley. initData must run first because
 * initView, loadData and the sort methods all branch on mTitleName and categoryBean. Every
 * successful response replaces mProductList and rebuilds the inner BaseAdapter. The two sort
 * controls re-request the same endpoint with different "sort" and "dir" parameters. A per-item
 * checkbox adds or removes products from the cart, or sends the user to login first, and
 * loadCartNum keeps the cart badge in step after create, restart and each cart change.
 */
package com.jalbeno.kpmarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.CategoryBean;
import com.jalbeno.kpmarket.bean.ProductBean;
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.Constants;
import com.jalbeno.kpmarket.utils.NumberUtils;
import com.jalbeno.kpmarket.utils.ToastUtils;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsListActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Assigned only in initGridView, so it stays null until the first list response has arrived.
     */
    private GridView mGridView;
    private String mTitleName;//标题
    /**
     * Replaced as a whole by every successful load; the adapter, the item click handler and the
     * cart checkbox all index into it by grid position.
     */
    private List<ProductInfo> mProductList;
    /**
     * Set only on the category route; its id is appended to URLUtil.CATEGORY_DETAIL to build every
     * category request.
     */
    private CategoryBean categoryBean;
    private TextView mTvNumInCart;
    /**
     * Back-to-top button whose visibility is driven by the grid's scroll listener.
     */
    private ImageButton mBtnTop;
    //列表排序
    private boolean sortHigh2Low = true;
    private ImageView mSortPrice;
    /**
     * Selects the category endpoint in sortPrice and sortTime; it stays false on the home and
     * search routes.
     */
    private boolean isFromCategory;
    private ProgressBar mProgressBar;
    private RelativeLayout mRlNoData;
    /**
     * Only set on the search route, and passed unchanged to loadSearchData.
     */
    private String keyword;

    /**
     * The call order matters: initData sets the title read by initView and loadData, and initView
     * finds the progress bar the loaders use. setOnListener needs mSortPrice and mBtnTop from
     * initView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodslist);
        initData();
        initView();
        loadData();
        loadCartNum();
        setOnListener();
    }

    /**
     * Re-fetches the list and the cart badge whenever the activity comes back after being stopped,
     * so checkbox states and the count reflect cart changes made in other screens.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadData();
        loadCartNum();
    }

    //初始化数据
    public void initData() {

        Intent intent = getIntent();
        // The default is 0; when no flag matches, none of the branches runs and mTitleName stays
        // unset.
        int from_where = intent.getIntExtra("from_where", 0);
        if (from_where == Constants.INTENT_FLAG.FROM_HOME) {
            //从首页专题进入-List
            mTitleName = intent.getStringExtra("to_goodsList");
            isFromCategory = false;
        } else if (from_where == Constants.INTENT_FLAG.FROM_CATEGORY) {
            //从品类进入-List
            categoryBean = (CategoryBean) intent.getSerializableExtra("to_goodsList");
            mTitleName = categoryBean.getName();
            isFromCategory = true;
        } else if (from_where == Constants.INTENT_FLAG.FROM_SEARCH) {
            //从搜索进入-List
            keyword = intent.getStringExtra("search_keyword");
            // This fixed title doubles as the search-mode marker that loadData and sortPrice
            // compare against.
            mTitleName = "搜索结果";
        }
    }
    //加载界面数据

    public void loadData() {
        // Dispatches on the title text. The two fixed topic titles go to their POST list
        // endpoints, the search title goes to search, and anything else is treated as a category.
        // The first load sorts by add time and sends no "dir".
        if (mTitleName.equals("精品甄选")) {
            loadMoreData(URLUtil.SELECTIONLIST, "productAddtime");
        } else if (mTitleName.equals("女性专场")) {
            loadMoreData(URLUtil.FEMALElIST, "productAddtime");
        } else if (mTitleName.equals("搜索结果")) {
            loadSearchData(keyword);
        } else {
            // Any other title is taken to come from the category route, so categoryBean must be
            // set here.
            loadCategoryData(URLUtil.CATEGORY_DETAIL + categoryBean.getId(), "productAddtime");
        }

    }

    //初始化View
    public void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_goodslist_title);
        mBtnTop = (ImageButton) findViewById(R.id.ibtn_backtotop);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_store);
        mSortPrice = (ImageView) findViewById(R.id.iv_goodslist_price_sort);
        mTvNumInCart = (TextView) findViewById(R.id.tv_goodslist_cart_point);
        mRlNoData = (RelativeLayout) findViewById(R.id.rl_goodslist_nonedata);

        tvTitle.setText(mTitleName);
    }

    /**
     * 网络加载专题列表数据
     *
     * @param interfaceAPI
     * @param sort
     */
    public void loadMoreData(String interfaceAPI, String sort) {
        // POST request with only a "sort" field. Username and token are added only when MyApp
        // reports a logged-in user.
        mProgressBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("sort", sort);//排序字段
        if (MyApp.getLogined()) {
            map.put("username", MyApp.getUserName());
            map.put("token", MyApp.getUserToken());
        }

        HttpUtils.postVolley(MyApp.getMyContext(), interfaceAPI, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("----连接失败----");
                mProgressBar.setVisibility(View.GONE);
                ToastUtils.showToast("网络出现问题");
            }

            @Override
            public void onResponse(String response) {
                Log.d("GoodsList", response);
                // Parses the body into ProductBean and replaces the list. It shows the empty-state
                // layout if the list is empty, then builds a fresh adapter.
                ProductBean productBean = JsonUtils.parseJson(response, ProductBean.class);
                mProductList = productBean.data.productList;
                noDataLayout();
                initGridView();
                mProgressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 网络加载专题列表数据
     *
     * @param interfaceAPI
     * @param sort
     * @param dir
     */
    public void loadMoreData(String interfaceAPI, String sort, String dir) {
        // Same request as the two-argument overload plus a "dir" field. Its response handler does
        // not call noDataLayout.
        mProgressBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("sort", sort);//排序字段
        map.put("dir", dir);//排序方向
        if (MyApp.getLogined()) {
            map.put("username", MyApp.getUserName());
            map.put("token", MyApp.getUserToken());
        }

        HttpUtils.postVolley(MyApp.getMyContext(), interfaceAPI, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("----连接失败----");
                mProgressBar.setVisibility(View.GONE);
                ToastUtils.showToast("网络出现问题");
            }

            @Override
            public void onResponse(String response) {
                Log.d("GoodsList", response);
                ProductBean productBean = JsonUtils.parseJson(response, ProductBean.class);
                mProductList = productBean.data.productList;
                initGridView();
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 网络加载品类数据
     *
     * @param interfaceAPI
     * @param sort
     */
    public void loadCategoryData(String interfaceAPI, String sort) {
        // Category lists use a GET request instead of POST, and the progress bar is set INVISIBLE
        // rather than GONE when the request finishes.
        mProgressBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("sort", sort);//排序字段
        if (MyApp.getLogined()) {
            map.put("username", MyApp.getUserName());
            map.put("token", MyApp.getUserToken());
        }

        HttpUtils.getVolley(MyApp.getMyContext(), interfaceAPI, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("----连接失败----");
                mProgressBar.setVisibility(View.INVISIBLE);
                ToastUtils.showToast("网络出现问题");
            }

            @Override
            public void onResponse(String response) {
                Log.d("GoodsList", response);
                ProductBean productBean = JsonUtils.parseJson(response, ProductBean.class);
                mProductList = productBean.data.productList;
                noDataLayout();
                initGridView();
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 网络加载品类数据
     *
     * @param interfaceAPI
     * @param sort
     * @param dir
     */
    public void loadCategoryData(String interfaceAPI, String sort, String dir) {
        // Category GET with an explicit "dir". As with the topic variant, its success path skips
        // noDataLayout.
        mProgressBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("sort", sort);//排序字段
        map.put("dir", dir);//排序方向
        if (MyApp.getLogined()) {
            map.put("username", MyApp.getUserName());
            map.put("token", MyApp.getUserToken());
        }

        HttpUtils.getVolley(MyApp.getMyContext(), interfaceAPI, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("----连接失败----");
                mProgressBar.setVisibility(View.INVISIBLE);
                ToastUtils.showToast("网络出现问题");
            }

            @Override
            public void onResponse(String response) {
                Log.d("GoodsList", response);
                ProductBean productBean = JsonUtils.parseJson(response, ProductBean.class);
                mProductList = productBean.data.productList;

                initGridView();
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 搜索结果
     *
     * @param keyword
     */
    public void loadSearchData(String keyword) {
        // The search request sends only the keyword, with no credentials or sort fields. Its
        // response is parsed as a ResultBean whose data supplies the product list.
        mProgressBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("keyword", keyword);

        HttpUtils.postVolley(MyApp.getMyContext(), URLUtil.SEARCH, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("SearchData", "----商品列表 连接失败----");
                mProgressBar.setVisibility(View.GONE);
                ToastUtils.showToast("网络出现问题");
            }

            @Override
            public void onResponse(String response) {
                Log.d("SearchData", response);

                ResultBean resultBean = JsonUtils.parseJson(response, ResultBean.class);
                mProductList = resultBean.data.getProductList();

                noDataLayout();
                initGridView();
                mProgressBar.setVisibility(View.GONE);

            }

        });
    }


    //初始化GridView
    public void initGridView() {
        // Runs after every load, so each response gets a new adapter and the grid starts again at
        // the top. Both listeners are set again each time, replacing the previous ones.
        mGridView = (GridView) findViewById(R.id.gv_goodslist);

        final GoodslistAdapter goodslistAdapter = new GoodslistAdapter();
        mGridView.setAdapter(goodslistAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到商品详情页
                go2Detail(mProductList.get(position));
            }
        });

        // Example: with firstVisibleItem at 6 or more the button shows; at 0 through 5 it is
        // hidden.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= 6) {
                    mBtnTop.setVisibility(View.VISIBLE);
                } else {
                    mBtnTop.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking; this call is paired with the one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Every click here goes to the single switch in onClick.
     */
    public void setOnListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ibtn_goodslist_cart).setOnClickListener(this);
        findViewById(R.id.tv_goodslist_all).setOnClickListener(this);
        findViewById(R.id.tv_goodslist_time_sort).setOnClickListener(this);
        mSortPrice.setOnClickListener(this);
        mBtnTop.setOnClickListener(this);
    }

    /**
     * Posts the productId without an amount to the same endpoint that removeFromCart uses. It is
     * reached only from the checkbox click while logged in.
     */
    public void add2Cart(int productId) {
        Map<String, String> map = new HashMap<>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        map.put("productId", String.valueOf(productId));//商品编号
        HttpUtils.postVolley(MyApp.getMyContext(), URLUtil.UPDATE_CART, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("add2Cart", "----添加到购物车失败----");
            }

            @Override
            public void onResponse(String response) {
                Log.d("add2Cart", response);
                ResultBean resultBean = JsonUtils.parseJson(response, ResultBean.class);
                // Example: code 10003 shows a toast and leaves the badge alone; any other code,
                // including a missing one that reads as 0, refreshes the badge and shows the
                // success toast.
                if (resultBean.getCode() == 10003) {
                    ToastUtils.showToast("服务器异常，请稍后重试");
                } else {
                    loadCartNum();
                    ToastUtils.showToast("添加成功");
                }
            }
        });
    }

    /**
     * Posts to URLUtil.UPDATE_CART with an explicit amount; the grid passes 0. The response is not
     * parsed, so the badge is refreshed whatever the server returns.
     */
    public void removeFromCart(int productId, int amount) {
        Map<String, String> map = new HashMap<>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        map.put("productId", String.valueOf(productId));//商品编号
        map.put("amount", String.valueOf(amount));
        HttpUtils.postVolley(MyApp.getMyContext(), URLUtil.UPDATE_CART, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("removeFromCart", "----添加到购物车失败----");
            }

            @Override
            public void onResponse(String response) {
                Log.d("removeFromCart", response);
                loadCartNum();
                ToastUtils.showToast("取消加入G库");

            }
        });
    }


    /**
     * Starts the activity from the application context, which Android accepts only with
     * FLAG_ACTIVITY_NEW_TASK set.
     */
    public void go2Detail(ProductInfo productInfo) {
        Intent intent = new Intent(MyApp.getMyContext(), DetailActivity.class);
        intent.putExtra("to_detail", productInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getMyContext().startActivity(intent);
    }

    /**
     * The request code comes back to onActivityResult and decides what happens after login.
     */
    public void go2Login(int requestCode) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * When logged out, this opens login with REQUEST_LOGIN. A successful return calls go2cart
     * again, which then opens the cart.
     */
    public void go2cart() {
        if (MyApp.getLogined()) {
            Intent intent = new Intent(this, CartActivity.class);
            startActivity(intent);
        } else {
            go2Login(Constants.INTENT_KEY.REQUEST_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20000: 从购物车按钮登录, 20001: 从商品加购按钮登录, 20002: 登录成功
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

    /**
     * Each tap alternates the request. Example: with the flag true, the request is "productPrice"
     * with "desc", the icon switches to the low variant and the flag becomes false. The next tap
     * sends no "dir", restores the high icon and sets the flag back to true.
     */
    public void sortPrice() {
        if (mTitleName.equals("搜索结果")) {
            return;//搜索接口只按关键字查询，没有价格排序
        }
        if (sortHigh2Low) {
            // Home-route titles other than the two fixed ones match neither inner branch, so they
            // reload nothing, though the icon and flag still toggle.
            if (isFromCategory) {
                loadCategoryData(URLUtil.CATEGORY_DETAIL + categoryBean.getId(), "productPrice", "desc");
            } else {

                if (mTitleName.equals("精品甄选")) {
                    loadMoreData(URLUtil.SELECTIONLIST, "productPrice", "desc");
                } else if (mTitleName.equals("女性专场")) {
                    loadMoreData(URLUtil.FEMALElIST, "productPrice", "desc");
                }
            }
            mSortPrice.setImageResource(R.drawable.icon_goodslist_pricesort_low);
            sortHigh2Low = false;
        } else {
            if (isFromCategory) {
                loadCategoryData(URLUtil.CATEGORY_DETAIL + categoryBean.getId(), "productPrice");
            } else {
                if (mTitleName.equals("精品甄选")) {
                    loadMoreData(URLUtil.SELECTIONLIST, "productPrice");
                } else if (mTitleName.equals("女性专场")) {
                    loadMoreData(URLUtil.FEMALElIST, "productPrice");
                }
            }
            mSortPrice.setImageResource(R.drawable.icon_goodslist_pricesort_high);
            sortHigh2Low = true;
        }
    }

    /**
     * Resets the price icon but not sortHigh2Low, so the next price tap continues from the last
     * direction. In search mode no branch matches and nothing reloads.
     */
    public void sortTime() {
        mSortPrice.setImageResource(R.drawable.icon_goodslist_pricesort_unselect);
        if (isFromCategory) {
            loadCategoryData(URLUtil.CATEGORY_DETAIL + categoryBean.getId(), "productAddtime");
        } else if (mTitleName.equals("精品甄选")) {
            loadMoreData(URLUtil.SELECTIONLIST, "productAddtime");
        } else if (mTitleName.equals("女性专场")) {
            loadMoreData(URLUtil.FEMALElIST, "productAddtime");
        }

    }

    /**
     * 获得购物车商品数量
     */
    private void loadCartNum() {
        // When logged out no request is made and the badge keeps its layout state.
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
                    // A response with code 10002 leaves the badge exactly as it was.
                    if (resultBean.getCode() != 10002) {
                        int cartNum = resultBean.data.getCartItemCount();

                        // Example: 5 shows "5", 99 shows "99", 100 or more shows "99+", and 0 or
                        // less hides the badge.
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

    /**
     * Only ever makes the empty-state layout visible; nothing in the class sets it back.
     * mProductList must be non-null here.
     */
    public void noDataLayout() {
        if (mProductList.isEmpty()) {
            mRlNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ibtn_backtotop:
                // Scrolls back to the first item, leaving a 6-pixel offset from the top.
                mGridView.smoothScrollToPositionFromTop(0, 6);
                break;
            case R.id.tv_goodslist_time_sort:
                sortTime();
                break;
            case R.id.iv_goodslist_price_sort:
                Log.d("click", "我被点了");
                sortPrice();
                break;
            case R.id.ibtn_goodslist_cart:
                go2cart();
                break;
        }
    }

    /**
     * Reads mProductList live by position. getItem returns null, so callers index the list
     * directly, as the item click handler does.
     */
    public class GoodslistAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            final GoodsListHolder holder;
            // Standard holder reuse: a row is inflated once and its holder is kept in the tag. The
            // checked-change listener is therefore attached only when the row is first created.
            if (convertView == null) {
                convertView = View.inflate(MyApp.getMyContext(), R.layout.item_goodslist_gv, null);
                holder = new GoodsListHolder();
                holder.productImage = (ImageView) convertView.findViewById(R.id.iv_gooslist);
                holder.productName = (TextView) convertView.findViewById(R.id.tv_goodslist_name);
                holder.productPrice = (TextView) convertView.findViewById(R.id.tv_goodslist_price);

                holder.littleCart = (CheckBox) convertView.findViewById(R.id.cb_little_cart);
                holder.littleCart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A logged-out user is sent to login with request code 20001 and the box
                        // is unchecked again. The setChecked calls made while binding also trigger
                        // this listener whenever they change the state.
                        if (!MyApp.getLogined()) {
                            go2Login(20001);
                            holder.littleCart.setChecked(false);
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (GoodsListHolder) convertView.getTag();
            }
            //从网络加载图片,加载时显示默认的图片
            Glide.with(MyApp.getMyContext())
                    .load(mProductList.get(position).productCategoryImage)
                    .placeholder(R.drawable.img_goodslist_default)
                    .into(holder.productImage);
            holder.productName.setText(mProductList.get(position).productName);
            holder.productPrice.setText(NumberUtils.formatPrice(mProductList.get(position).productPrice));


            // isCartItem is a boxed value. Null, or anything other than 1, shows the box
            // unchecked.
            if (mProductList.get(position).isCartItem != null && mProductList.get(position).isCartItem == 1) {
                holder.littleCart.setChecked(true);
            } else {
                holder.littleCart.setChecked(false);
            }

            // Set again on every bind so the listener captures the row's current position. By the
            // time onClick runs the box has already toggled, so checked adds the product and
            // unchecked removes it with amount 0. When logged out, nothing is sent here.
            holder.littleCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApp.getLogined()) {
                        if (holder.littleCart.isChecked()) { //被选择
                            add2Cart(mProductList.get(position).id);
                        } else {
                            removeFromCart(mProductList.get(position).id, 0);
                        }
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches the four child views of a row so recycled rows skip findViewById.
         */
        public class GoodsListHolder {
            ImageView productImage;
            TextView productName;
            TextView productPrice;
            CheckBox littleCart;
        }
    }
}

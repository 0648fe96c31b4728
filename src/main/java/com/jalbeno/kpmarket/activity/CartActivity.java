/*
 * Shows the signed-in user's cart as an expandable list of stores and their items, loaded by a
 * POST with the stored username and token, and reloaded on resume, on pull-to-refresh and after a
 * deletion. Selection is held in mCheckedMap (store id to cart item id to item) and in storeList
 * (stores that have selected items). The item, store and select-all checkboxes all update these
 * two, and rows are re-bound from them, with checkbox listeners detached while boxes are set in
 * code. notifyCheckedChanged recomputes the total after each change, onPause clears the selection,
 * deletion posts the selected ids, and checkout passes both collections to the order page.
 */
package com.jalbeno.kpmarket.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.CartBean;
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.jalbeno.kpmarket.utils.NumberUtils;
import com.jalbeno.kpmarket.utils.ToastUtils;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 购物车页面
 */
public class CartActivity extends FragmentActivity implements View.OnClickListener {
    private PullToRefreshExpandableListView mPtrExListView;     // 购物车列表
    private CartAdapter mCartAdapter;                           // 购物车适配器
    private CheckBox mCheckAllBtn;                              // 全选框
    private RelativeLayout mRlBottom;                              // 底部栏
    private TextView mTvPrice, mTvCount;                        // 总金额和结算选中商品数量
    private ProgressBar mProgressBar;                           // 刷新时的动画
    private RelativeLayout mRlNoData;                              // 购物车没有数据的提示图
    private RelativeLayout mLlNoLogin;                            // 没有登录的提示图


    /**
     * The ExpandableListView wrapped by the pull-to-refresh view; the adapter is set on it and
     * expandAll opens its groups.
     */
    private ExpandableListView realListView;
    /**
     * Each store appears here at most once, because putInStoreList checks contains first; checkout
     * sends this list together with mCheckedMap.
     */
    private ArrayList<CartBean.Store> storeList = new ArrayList<>();  // 用于存储勾选了的group的列表
    private CartBean mData = new CartBean();                          // 返回的购物车数据对象
    /**
     * Replaced by the list from each successful response, so the adapter and every lookup by
     * groupPosition always read the latest cart.
     */
    private List<CartBean.Store> stores = new ArrayList<>();        // 购物车详情，里面包含商家，商品

    /**
     * Selected items, keyed first by store id and then by cart item id (ItemInfo.id, not
     * productId). A store key can stay with an empty inner map after its items are unchecked, so
     * emptiness is tested with getSize rather than isEmpty.
     */
    HashMap<Integer, HashMap<Integer, CartBean.ItemInfo>> mCheckedMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // initView must run before setOnListener, which attaches the select-all listener to the
        // box that initView looks up.
        loadData();
        initView();
        initListView();
        setOnListener();

    }

    @Override
    public void onResume() {
        // 刷新页面
        mRlNoData.setVisibility(View.GONE);
        // Runs on first start and on every return, so the selection cleared in onPause is followed
        // by a freshly loaded cart.
        loadData();
        super.onResume();
    }

    /**
     * Depends on initView having set mCheckAllBtn.
     */
    public void setOnListener() {
        // 结算按钮
        findViewById(R.id.rl_cart_pay).setOnClickListener(this);
        // 全选框
        mCheckAllBtn.setOnCheckedChangeListener(checkAllListener);
        // 删除选中的商品
        findViewById(R.id.iv_cart_delete).setOnClickListener(this);
        // 登录按钮
        findViewById(R.id.btn_cart_nologin).setOnClickListener(this);
        // 退出按钮
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_back2).setOnClickListener(this);
    }

    public void initView() {

        mCheckAllBtn = (CheckBox) findViewById(R.id.cb_cart_all_check);
        mTvPrice = (TextView) findViewById(R.id.tv_cart_price);
        mTvCount = (TextView) findViewById(R.id.tv_cart_count);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_cart);

        mRlNoData = (RelativeLayout) findViewById(R.id.rl_cart_nonedata);
        mRlBottom = (RelativeLayout) findViewById(R.id.rl_all_checkbox);
        mLlNoLogin = (RelativeLayout) findViewById(R.id.rl_nologin);
    }

    /**
     * 访问网络获取数据
     */
    public void loadData() {
        // The cart request sends only the stored username and token.
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());

        HttpUtils.postVolley(MyApp.getMyContext(), URLUtil.GET_CART, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("onErrorResponse", "----连接失败----");
                mPtrExListView.onRefreshComplete();
                mProgressBar.setVisibility(View.GONE);
                ToastUtils.showToast("网络出现问题");
            }

            @Override
            public void onResponse(String response) {
                Log.d("CartResponse", response);
                // Code 0 carries cart data, 10002 goes to reLogin, and any other code shows the
                // server message; each branch ends the pull-to-refresh and hides the spinner.
                mData = JsonUtils.parseJson(response, CartBean.class);
                if (mData.code == 0) {
                    //有 数据
                    mRlBottom.setVisibility(View.VISIBLE);
                    mLlNoLogin.setVisibility(View.GONE);
                    // Clears the old list before the field is pointed at the new one from the
                    // response.
                    stores.clear();
                    stores = mData.data.cart;
                    // Only switches to the empty layout; the list's own visibility is set in
                    // getGroupCount when the adapter is refreshed.
                    noDataLayout();
                    mCartAdapter.notifyDataSetChanged();
                    // The price counts only items found in the new stores, so selected ids that
                    // are no longer in the cart add nothing.
                    notifyCheckedChanged();
                    mPtrExListView.onRefreshComplete();
                    expandAll();
                    // The select-all box is checked only when every loaded item is selected.
                    isLightedCheckAllBtn();
                    mProgressBar.setVisibility(View.GONE);
                } else if (mData.code == 10002) {
                    stores.clear();
                    reLogin();
                    mPtrExListView.onRefreshComplete();
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mPtrExListView.onRefreshComplete();
                    mProgressBar.setVisibility(View.GONE);
                    ToastUtils.showToast(mData.message);
                }
            }
        });
    }

    /**
     * 重新计算选中商品的总价格
     */
    private void notifyCheckedChanged() {
        // Sums productPrice × productAmount over the selected items, e.g. 12.5 × 2 plus 3.0 × 1
        // gives 28.0, which NumberUtils.formatPrice renders into the price label.
        double price = 0;
        int num = 0;

        // 遍历购物车商品
        for (int i = 0; i < stores.size(); i++) {
            int storeId = stores.get(i).storeId;
            for (int j = 0; j < stores.get(i).items.size(); j++) {
                int itemId = stores.get(i).items.get(j).id;
                boolean isChecked = isChecked(mCheckedMap, storeId, itemId);
                // 选中状态
                if (isChecked) {
                    num += stores.get(i).items.get(j).productAmount;
                    int productNum = stores.get(i).items.get(j).productAmount;
                    price += stores.get(i).items.get(j).productPrice * productNum;
                }
            }
        }

        mTvPrice.setText(NumberUtils.formatPrice(price));

    }

    /**
     * Posts the new amount for a product; the reply is ignored, because callers have already
     * changed the item locally.
     */
    private void updateProductAmount(int productId, int productAmount) {
        Map<String, String> map = new HashMap<>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        map.put("productId", String.valueOf(productId));
        map.put("amount", String.valueOf(productAmount));

        HttpUtils.postVolley(MyApp.getMyContext(), URLUtil.UPDATE_CART, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("----更新失败----");
            }

            @Override
            public void onResponse(String response) {

            }
        });
    }

    /**
     * 初始化ListView
     */
    public void initListView() {
        // Pulling down calls loadData, which ends the refresh in both its success and its error
        // callbacks.
        mPtrExListView = (PullToRefreshExpandableListView) findViewById(R.id.exlv_cart);
        realListView = mPtrExListView.getRefreshableView();
        mCartAdapter = new CartAdapter();
        realListView.setAdapter(mCartAdapter);
        mPtrExListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                loadData();
            }
        });
    }

    /**
     * 跳转到 商品详情页
     *
     * @param productId 商品id
     */
    public void go2Detail(int productId) {
        ProductInfo productInfo = new ProductInfo();
        productInfo.id = productId;

        // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK; the detail
        // page receives a ProductInfo with only its id set.
        Intent intent = new Intent(MyApp.getMyContext(), DetailActivity.class);
        intent.putExtra("to_detail", productInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        MyApp.getMyContext().startActivity(intent);
    }

    /**
     * 查看购物车 是否有数据，隐藏、显示页面
     */
    public void noDataLayout() {
        // With an empty cart, the bottom bar and login prompt are hidden and the empty-cart image
        // is shown.
        if (stores.isEmpty()) {
            mRlBottom.setVisibility(View.GONE);
            mRlNoData.setVisibility(View.VISIBLE);
            mLlNoLogin.setVisibility(View.GONE);

        }
    }

    /**
     * 判断当前商品全选框是否是选中状态
     */
    public void isLightedCheckAllBtn() {
        // The listener is detached so that setting the box here does not run checkAll or clear the
        // selection. Example: 3 of 3 items selected gives checked; 0 items in total gives
        // unchecked even though 0 equals 0.
        mCheckAllBtn.setOnCheckedChangeListener(null);
        if (getSize(mCheckedMap) == getTotalSize(stores) && getTotalSize(stores) != 0) {
            mCheckAllBtn.setChecked(true);
        } else {
            mCheckAllBtn.setChecked(false);
        }
        mCheckAllBtn.setOnCheckedChangeListener(checkAllListener);
    }

    /**
     * 将选中的商家放入list中，用于结算时 查找
     */
    public void putInStoreList(CartBean.Store store) {
        // Relies on the equals of CartBean.Store to avoid adding duplicates.
        if (storeList.contains(store)) {
            Log.d("storeList", storeList.toString());
        } else {
            storeList.add(store);
            Log.d("storeList", storeList.toString());
        }
    }

    /**
     * 商家下没有选中的商品时，将商家从选中商家列表中移除
     */
    public void removeStoreList(CartBean.Store store) {
        // Expects mCheckedMap to hold an entry for this store; callers check for null before
        // calling. The store is dropped only once none of its items remain selected.
        if (mCheckedMap.get(store.getStoreId()).isEmpty()) {
            storeList.remove(store);
            Log.d("storeList", storeList.toString());
        }
    }

    /**
     * 将选中商品的id拼接成以逗号分隔的字符串
     */
    public String iteratorMap(Map<Integer, HashMap<Integer, CartBean.ItemInfo>> map) {

        // Joins every selected cart item id, e.g. store 3 with items 11 and 12 plus store 5 with
        // item 20 gives "11,12,20", with the order following HashMap iteration. At least one id is
        // needed, or deleteCharAt(-1) throws; deleteItem checks this first.
        StringBuilder stringBuilder = new StringBuilder();

        for (HashMap<Integer, CartBean.ItemInfo> itemMap : map.values()) {
            for (Integer id : itemMap.keySet()) {
                stringBuilder.append(id).append(",");
            }
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);

        String itemIds = stringBuilder.toString();
        return itemIds;
    }

    /**
     * 删除被选中的商品
     */
    public void deleteItem() {
        // 没有选中任何元素 返回
        if (mCheckedMap.isEmpty() || getSize(mCheckedMap) == 0) {
            // Both tests are needed, because unchecking can leave store keys holding empty maps.
            ToastUtils.showToast("没有选择商品");
            return;
        }

        // stores is emptied and the select-all box unchecked before the request; with its listener
        // attached, unchecking runs checkAllListener, which finds no stores, clears storeList and
        // sets the price to zero.
        mProgressBar.setVisibility(View.VISIBLE);

        // 清空数据
        stores.clear();
        // 取消全选框的选中状态
        mCheckAllBtn.setChecked(false);

        Map<String, String> map = new HashMap<>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        // The ids are read here, before mCheckedMap is cleared below.
        map.put("itemIds", iteratorMap(mCheckedMap));

        HttpUtils.postVolley(MyApp.getMyContext(), URLUtil.DELETE_CART, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("----删除失败----");
                mProgressBar.setVisibility(View.GONE);
                ToastUtils.showToast("网络出现问题");
            }

            @Override
            public void onResponse(String response) {

                mProgressBar.setVisibility(View.GONE);
                // Reloads the cart from the server so the list shows what remains after deletion.
                loadData();
                mCartAdapter.notifyDataSetChanged();
                ToastUtils.showToast("删除成功");
            }
        });

        // The selection is cleared as soon as the request is sent, whether or not the deletion
        // succeeds.
        mCheckedMap.clear();
        storeList.clear();

    }

    /**
     * 将选中的商品放入对应商家的Map集合中
     */
    private void putInMap(CartBean.ItemInfo itemInfo) {
        // Creates the store's inner map on first use and marks the item checked, so the per-item
        // isChecked lookup reports it as selected.
        HashMap<Integer, CartBean.ItemInfo> products = mCheckedMap.get(itemInfo.storeId);
        // 该商家还没有选中的商品，新建集合
        if (products == null) {
            products = new HashMap<>();
            products.put(itemInfo.id, itemInfo);
            itemInfo.setChecked(true);
            mCheckedMap.put(itemInfo.storeId, products);
        } else {
            // 该商家已有选中的商品，直接插入
            itemInfo.setChecked(true);
            mCheckedMap.get(itemInfo.storeId).put(itemInfo.id, itemInfo);
        }
        Log.i("putItemInMap", mCheckedMap.toString());
    }

    // 查看store下的item 是否全部选中了
    public Boolean isChecked(HashMap<Integer, HashMap<Integer, CartBean.ItemInfo>> allMap, int groupPosition) {
        // A store counts as fully selected when its selected-item count equals its item count,
        // e.g. 3 selected of 3 gives true, and 2 of 3 or no entry gives false.
        HashMap<Integer, CartBean.ItemInfo> shopMap = allMap.get(stores.get(groupPosition).storeId);
        Boolean isChecked = false;
        // 当在map中出现的 商家id 与 选择的商家id相同的时候，判断其商品数量
        if (shopMap == null) {
            isChecked = false;
        } else {
            // 当item的数量与map中的相同，就设置 商家为选中
            if (shopMap.size() == stores.get(groupPosition).items.size()) {
                isChecked = true;
            }
        }
        return isChecked;
    }

    /**
     * 在map中查看指定的对象是否被选中
     *
     * @param allMap  所有选中商品的map集合
     * @param shopId  商家id
     * @param goodsId 商品id
     */
    private boolean isChecked(HashMap<Integer, HashMap<Integer, CartBean.ItemInfo>> allMap, int shopId, int goodsId) {
        // Presence in the map is not enough: the item's isChecked flag must also be true, and a
        // null flag counts as false.
        HashMap<Integer, CartBean.ItemInfo> shopMap = allMap.get(shopId);
        boolean isChecked = false;
        if (shopMap == null) {
            return isChecked;
        } else if (shopMap.get(goodsId) == null) {
            return isChecked;
        } else {
            Boolean b = shopMap.get(goodsId).isChecked;
            isChecked = b == null ? false : b.booleanValue();
        }

        return isChecked;
    }

    /**
     * 获取购物车商品数量
     */
    public int getNum(EditText etNum) {
        // Integer.valueOf throws on empty or non-numeric text; the plus and minus buttons that
        // call this are disabled while the field is focused and has been cleared.
        String num = etNum.getText().toString().trim();
        return Integer.valueOf(num);
    }

    /**
     * 遍历所有的商品，计算当前选择的商品数
     */
    public int getSize(HashMap<Integer, HashMap<Integer, CartBean.ItemInfo>> map) {

        // Adds up the sizes of the inner maps, so a store whose map was emptied adds 0.
        int totalSize = 0;
        Iterator<Integer> it = map.keySet().iterator();
        while (it.hasNext()) {
            Integer shopId = it.next();
            HashMap<Integer, CartBean.ItemInfo> goodsMap = map.get(shopId);
            totalSize += goodsMap.size();
        }
        return totalSize;
    }

    /**
     * 获取当前购物车的商品数量
     */
    public int getTotalSize(List<CartBean.Store> list) {
        // Total item count across all loaded stores, compared with getSize to detect that
        // everything is selected.
        int size = 0;
        for (int i = 0; i < list.size(); i++) {
            size += list.get(i).items.size();
        }
        return size;
    }

    /**
     * 商家全选
     */
    public void checkShopAll(int groupPosition, int shopId) {
        // Replaces the store's inner map with a new one holding all of its items; adding the store
        // to storeList is left to the caller.
        HashMap<Integer, CartBean.ItemInfo> map = new HashMap<>();
        ArrayList<CartBean.ItemInfo> items = stores.get(groupPosition).items;
        for (int j = 0; j < items.size(); j++) {
            items.get(j).setChecked(true);
            map.put(items.get(j).id, items.get(j));
        }
        mCheckedMap.put(shopId, map);
        Log.i("shopCheckedAll", mCheckedMap.toString());
    }

    /**
     * 购物车商品全选
     */
    public void checkAll() {
        // Rebuilds every store's map from the current items and adds each store to storeList, so
        // calling it again leaves the selection unchanged.
        for (int i = 0; i < stores.size(); i++) {
            HashMap<Integer, CartBean.ItemInfo> map = new HashMap<>();
            int shopId = stores.get(i).storeId;
            ArrayList<CartBean.ItemInfo> items = stores.get(i).items;
            for (int j = 0; j < items.size(); j++) {
                items.get(j).setChecked(true);
                map.put(items.get(j).id, items.get(j));
            }
            putInStoreList(stores.get(i));
            mCheckedMap.put(shopId, map);
        }
        Log.i("checkAll", mCheckedMap.toString());
    }

    /**
     * Shared by setOnListener and by the code that detaches and re-attaches it around programmatic
     * changes to the select-all box.
     */
    private CompoundButton.OnCheckedChangeListener checkAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mCheckAllBtn.setChecked(isChecked);
            if (isChecked) {
                checkAll();
            } else {
                // Unchecking empties each store's inner map but keeps the keys, which is why
                // emptiness elsewhere is tested with getSize.
                for (int i = 0; i < stores.size(); i++) {
                    // 暂停时已清空选择，map中可能没有该商家
                    if (mCheckedMap.get(stores.get(i).storeId) != null) {
                        mCheckedMap.get(stores.get(i).storeId).clear();
                    }
                }
                storeList.clear();
            }
            // The price is recomputed and every row re-bound, so store and item boxes follow the
            // new selection.
            notifyCheckedChanged();
            mCartAdapter.notifyDataSetChanged();
        }
    };

    //监听事件
    @Override
    public void onClick(View v) {
        // Both back buttons close the page; the remaining ids start deletion, login or checkout.
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_back2:
                finish();
                break;
            case R.id.iv_cart_delete:
                deleteItem();
                break;
            case R.id.btn_cart_nologin:
                Intent intent = new Intent(MyApp.getMyContext(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_cart_pay:
                // 跳转到订单提交页面
                go2CommitOrder();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到 订单提交页面
     */
    public void go2CommitOrder() {

        // 没有选中任何元素 返回
        if (mCheckedMap.isEmpty() || getSize(mCheckedMap) == 0) {
            // Checkout needs at least one selected item; the isEmpty and getSize tests cover both
            // an empty map and store maps that have been emptied.
            ToastUtils.showToast("请选择商品");
            return;
        } else {
            // storeList and mCheckedMap go into the Bundle as Serializable values, so the stores
            // and items they contain must be serializable as well.
            Intent intent = new Intent(MyApp.getMyContext(), CommitOrderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("StoreList", storeList);
            bundle.putSerializable("CheckedMap", mCheckedMap);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    @Override
    public void onPause() {
        // 清空选择的商品
        storeList.clear();
        // Leaving the page drops the selection, so checkboxes start unchecked after onResume
        // reloads the cart.
        mCheckedMap.clear();

        super.onPause();
    }

    /**
     * Called after each successful load so that every store group opens with its items visible.
     */
    public void expandAll() {
        int count;
        if (stores.size() == 0) {
            count = 10;
        } else {
            count = stores.size();
        }
        for (int i = 0; i < count; i++) {
            realListView.expandGroup(i);
        }
    }

    /**
     * 重新登录，处理Token过期的情况
     */
    public void reLogin() {
        // Removes the saved username and token, resets the in-memory user fields, signs the
        // analytics profile out, and swaps the list and bottom bar for the login prompt.
        SharedPreferences sp = MyApp.getMyContext().getSharedPreferences("kpmarket", Context.MODE_PRIVATE);
        sp.edit().remove("username").remove("token").apply();
        MyApp.setUserName("null");
        MyApp.setUserToken("null");
        MyApp.setUserNikeName("null");
        MyApp.setUserSetPaypass(0);

        //友盟统计SDK
        MobclickAgent.onProfileSignOff();

        ToastUtils.showToast("登录信息过期，请重新登录");
        mPtrExListView.setVisibility(View.GONE);
        mRlBottom.setVisibility(View.GONE);
        mLlNoLogin.setVisibility(View.VISIBLE);
    }

    /***************************************************Adapter部分*********************************************/

    /**
     * 购物车 Adapter
     */
    public class CartAdapter extends BaseExpandableListAdapter {

        /**
         * Also sets the list's visibility as a side effect, since the list asks for this count on
         * every refresh.
         */
        @Override
        public int getGroupCount() {
            if (stores.size() == 0) {
                mPtrExListView.setVisibility(View.GONE);
            } else {
                mPtrExListView.setVisibility(View.VISIBLE);
            }
            return stores.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return stores.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group and child ids are plain positions.
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupHolder groupHolder;
            // The usual holder pattern: a row is inflated once and its views are then found again
            // through the tag when the list recycles it.
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = View.inflate(MyApp.getMyContext(), R.layout.item_cart_shop_exlv, null);
                groupHolder.cb_shop_check = (CheckBox) convertView.findViewById(R.id.cb_cart_shop_check);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            groupHolder.cb_shop_check.setText(stores.get(groupPosition).storeName);
            final int storeId = stores.get(groupPosition).storeId;

            // Detached first, because a recycled row still carries the listener of the store it
            // showed before, and setting the box would fire it.
            groupHolder.cb_shop_check.setOnCheckedChangeListener(null);

            // 确定商铺是否被全选，选中后将对应的商铺设置为 选中
            Boolean isChecked = CartActivity.this.isChecked(mCheckedMap, groupPosition);

            Log.d("storeChecked", String.valueOf(mCheckedMap));
            Log.d("storeChecked", String.valueOf(groupPosition) + isChecked);

            // A store box is shown checked only when all of the store's items are in mCheckedMap.
            if (isChecked) {
                groupHolder.cb_shop_check.setChecked(true);
            } else {
                groupHolder.cb_shop_check.setChecked(false);
            }

            groupHolder.cb_shop_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking a store selects all its items; unchecking clears its inner map and
                    // removes it from storeList.
                    groupHolder.cb_shop_check.setChecked(isChecked);
                    // 选中
                    if (isChecked) {
                        // 放入 store 选中集合中
                        putInStoreList(stores.get(groupPosition));
                        // 选中该商家的全部商品
                        checkShopAll(groupPosition, storeId);
                        // 查看是否值全选 是的话将全选框设置为true
                        if (getSize(mCheckedMap) == getTotalSize(stores)) {
                            // The select-all listener stays attached, so checkAllListener runs
                            // checkAll, which leaves the selection as it is since every item is
                            // already selected.
                            mCheckAllBtn.setChecked(true);
                        }
                    }
                    // 未选中
                    else if (mCheckedMap.get(storeId) != null) { // 暂停时已清空选择，map中可能没有该商家
                        // 之前处于全选状态，取消全选框的选中
                        if (getSize(mCheckedMap) == getTotalSize(stores)) {
                            // The listener is detached here so that unchecking the select-all box
                            // does not clear the other stores' selections.
                            mCheckAllBtn.setOnCheckedChangeListener(null);
                            mCheckAllBtn.setChecked(false);
                            mCheckAllBtn.setOnCheckedChangeListener(checkAllListener);
                        }
                        // 取消店铺与商品的选择
                        mCheckedMap.get(storeId).clear();
                        // 从店铺的选中list中移除
                        removeStoreList(stores.get(groupPosition));
                    }
                    // The price and all rows are refreshed so the item boxes of this store follow
                    // the store box.
                    notifyCheckedChanged();
                    CartAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns 0 when the cart is empty, instead of indexing into an empty list.
            return stores.size() == 0 ? 0 : stores.get(groupPosition).items.size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return stores.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildHolder childHolder;
            // Same holder reuse as the group rows, with all child views looked up once per
            // inflated row.
            if (convertView == null) {
                convertView = View.inflate(MyApp.getMyContext(), R.layout.item_cart_goods_exlv, null);
                childHolder = new ChildHolder();
                childHolder.rlCartItem = (RelativeLayout) convertView.findViewById(R.id.rl_cart_item);
                childHolder.cb_goods_check = (CheckBox) convertView.findViewById(R.id.cb_cart_goods_check);
                childHolder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_cart_goods_name);
                childHolder.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tv_cart_goods_price);
                childHolder.ivGoods = (ImageView) convertView.findViewById(R.id.iv_cart_goods);
                childHolder.btnReduce = (Button) convertView.findViewById(R.id.btn_cart_reduce);
                childHolder.numEdit = (EditText) convertView.findViewById(R.id.et_cart_num_edit);
                childHolder.btnAdd = (Button) convertView.findViewById(R.id.btn_cart_add);

                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            // Captured as final values so the listeners below act on this row's store and item
            // even after later re-binds.
            final Integer shopId = stores.get(groupPosition).storeId;

            final CartBean.ItemInfo itemInfo = stores.get(groupPosition).items.get(childPosition);

            childHolder.tvGoodsName.setText(itemInfo.productName);
            childHolder.tvGoodsPrice.setText(NumberUtils.formatPrice(itemInfo.productPrice));
            childHolder.numEdit.setText("" + itemInfo.productAmount);

            // The placeholder image is shown until Glide loads productImage into the row.
            Glide.with(MyApp.getMyContext()).load(itemInfo.productImage)
                    .placeholder(R.drawable.img_cart_default)
                    .into(childHolder.ivGoods);

            // item 的点击事件，跳转到对应的商品详情
            childHolder.rlCartItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    go2Detail(itemInfo.productId);
                }
            });

            // 商品数量不大于1的时候，不能再减了
            if (itemInfo.productAmount > 1) {
                // Minus is enabled only while the amount is above 1, so the quantity cannot go
                // below 1 by the button.
                childHolder.btnReduce.setEnabled(true);
            } else {
                childHolder.btnReduce.setEnabled(false);
            }

            // Detached before binding so that setting the box from the map does not add or remove
            // the item.
            childHolder.cb_goods_check.setOnCheckedChangeListener(null);

            // 商品的全选勾选逻辑
            final Boolean isChecked = isChecked(mCheckedMap, shopId, itemInfo.id);
            Log.i("ItemChecked", String.valueOf(isChecked));

            // 由判断集合中存在此对象即判定当前商品是否被选中
            if (isChecked != null && isChecked) {
                //集合中存在内容 设置为 选中 状态
                childHolder.cb_goods_check.setChecked(true);
            } else {
                //集合中不存在内容 设置为 未选中 状态
                childHolder.cb_goods_check.setChecked(false);

            }


            // 点击减号的时候，先得到当前购物车中商品的数量，然后自减，调用下面方法计算被选中商品价格
            childHolder.btnReduce.setOnClickListener(new View.OnClickListener() {
                // Decrements from the text field, stores the value on the item, posts it, and
                // recomputes the price only if the item is selected.
                @Override
                public void onClick(View v) {

                    // 取出当前商品的数量，再减一
                    int num = getNum(childHolder.numEdit);
                    num = num - 1;
                    itemInfo.setProductAmount(num);
                    updateProductAmount(itemInfo.productId, itemInfo.getProductAmount());

                    if (childHolder.cb_goods_check.isChecked()) {
                        notifyCheckedChanged();
                    }
                    childHolder.numEdit.setText("" + num);
                    // Reaching 1 disables minus again, e.g. 2 → 1 disables it.
                    if (num <= 1) {
                        childHolder.btnReduce.setEnabled(false);
                    }

                }
            });

            // 点击商品增加的逻辑，取出当前商品的的数量，再加一
            childHolder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any increase makes minus usable again.
                    childHolder.btnReduce.setEnabled(true);

                    int num = getNum(childHolder.numEdit);
                    num = num + 1;
                    // Capped at 99, e.g. 99 + 1 becomes 100, shows the toast and falls back to 99,
                    // and 99 is still posted.
                    if (num > 99) {
                        ToastUtils.showToast("库存紧张，最多只能选99件哦");
                        num = 99;
                    }

                    itemInfo.setProductAmount(num);
                    updateProductAmount(itemInfo.productId, itemInfo.getProductAmount());

                    if (childHolder.cb_goods_check.isChecked()) {
                        notifyCheckedChanged();
                    }

                    childHolder.numEdit.setText("" + num);
                    // Selecting the text lets a following edit replace the whole number.
                    childHolder.numEdit.selectAll();
                }
            });

            // 键盘事件的处理
            childHolder.numEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                // Focus on the field clears it and disables both buttons; losing focus commits the
                // typed amount.
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    //在商品数量的Edit获得焦点的时候
                    if (hasFocus) {
                        //光标获取的时候就将 加减号按钮禁用，并清空内容
                        childHolder.btnReduce.setEnabled(false);
                        childHolder.btnAdd.setEnabled(false);
                        // The field is emptied so the user can type a new amount; an empty field
                        // on blur restores the current amount.
                        childHolder.numEdit.setText(null);
                    } else {
                        //在失去焦点的时候 将加减号按钮 解放
                        childHolder.btnReduce.setEnabled(true);
                        childHolder.btnAdd.setEnabled(true);
                        //判断输入框是否为空，不为空改变商品数量，否则 将输入框的内容设置为当前商品的数量
                        if (childHolder.numEdit.getText().length() == 0) {
                            // Nothing typed, so the field shows the stored amount again and
                            // nothing is posted.
                            childHolder.numEdit.setText("" + itemInfo.getProductAmount());
                            childHolder.numEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else {
                            // 数量小于1时按显示的1计
                            itemInfo.setProductAmount(Math.max(1, getNum(childHolder.numEdit)));
                            // Typed values below 1 are stored and posted as 1, e.g. "0" posts 1.
                            updateProductAmount(itemInfo.productId, itemInfo.getProductAmount());
                            if (childHolder.cb_goods_check.isChecked()) {
                                notifyCheckedChanged();
                            }
                        }
                        // 商品数量不大于1的时候，将数量设置为1，减号的状态改为 不可用
                        if (getNum(childHolder.numEdit) <= 1) {
                            // The field is forced to "1" and minus disabled, so "0" from the
                            // example above also shows as 1.
                            childHolder.btnReduce.setEnabled(false);
                            childHolder.numEdit.setText("1");
                        }
                    }
                }
            });

            // 条目的触摸事件，移除输入框焦点，收起虚拟键盘
            childHolder.rlCartItem.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Moving focus to the row takes it from the amount field, which fires the
                    // field's focus-loss commit, and the keyboard is then hidden.
                    childHolder.rlCartItem.setFocusable(true);
                    childHolder.rlCartItem.setFocusableInTouchMode(true);
                    childHolder.rlCartItem.requestFocus();
                    childHolder.numEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) MyApp.getMyContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(childHolder.rlCartItem.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so the row's click listener
                    // still opens the detail page.
                    return false;
                }
            });


            // Checking an item adds it and its store to the selection; unchecking removes the item
            // and drops the store once it has no selected items left.
            childHolder.cb_goods_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // 将商品所属的商铺放到选中商铺列表中去
                        putInStoreList(stores.get(groupPosition));
                        // 将被选中的商品放到商铺的map集合中去
                        putInMap(itemInfo);


                        // When this item completes its store, the list is refreshed so the store
                        // box redraws as checked.
                        if (mCheckedMap.get(shopId).size() == stores.get(groupPosition).items.size()) {
                            notifyDataSetChanged();
                        }

                        // 当商品数量等于选中商品数量时候，视为全选，全选框设置为选中状态
                        if (getSize(mCheckedMap) == getTotalSize(stores)) {
                            // Left attached, so checkAllListener runs checkAll, which does not
                            // change a selection that is already complete.
                            mCheckAllBtn.setChecked(true);
                        }
                    } else if (mCheckedMap.get(shopId) != null) { // 暂停时已清空选择，map中可能没有该商家
                        // 之前处于全选状态，取消全选框的选中
                        if (getSize(mCheckedMap) == getTotalSize(stores)) {
                            // Detached so that unchecking the select-all box only changes its look
                            // and does not clear every store's selection.
                            mCheckAllBtn.setOnCheckedChangeListener(null);
                            mCheckAllBtn.setChecked(false);
                            mCheckAllBtn.setOnCheckedChangeListener(checkAllListener);
                        }

                        // Tested before the removal below: if the store was complete, the list is
                        // refreshed so the store box no longer shows as checked.
                        if (mCheckedMap.get(shopId).size() == stores.get(groupPosition).items.size()) {
                            notifyDataSetChanged();
                        }
                        // 将商品从被选择商品的集合中移除
                        mCheckedMap.get(shopId).remove(itemInfo.id);
                        // 取消商家的选择
                        removeStoreList(stores.get(groupPosition));
                    }
                    // The price is recomputed after every item toggle, whichever branch ran.
                    notifyCheckedChanged();
                }
            });
            return convertView;
        }
    }


    /**
     * 商家Holder
     */
    class GroupHolder {
        CheckBox cb_shop_check;
    }

    /**
     * 商品Holder，由图片，文字，增加减少按钮，编辑框组成
     */
    class ChildHolder {
        /**
         * Filled once per inflated row and reused whenever the list recycles that row for another
         * item.
         */
        RelativeLayout rlCartItem;
        CheckBox cb_goods_check;
        TextView tvGoodsName;
        TextView tvGoodsPrice;
        ImageView ivGoods;
        Button btnReduce;
        EditText numEdit;
        Button btnAdd;
    }


}

/*
 * Shows the order review before submission. The checked cart items and their stores arrive as
 * serialized extras. onCreate must run initData before priceAndNum and initListView, because both
 * read mProductMap, which addInMap fills from mCheckedMap. The first receiver from the server
 * fills the address fields. If the server has none, the new-address screen opens and this one
 * closes. Picking an address through AddressManageActivity sets receiverId. Submitting sends that
 * id, when present, plus a comma-joined list of item ids to OrderDetailActivity.
 */
package com.jalbeno.kpmarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.CartBean;
import com.jalbeno.kpmarket.bean.ReceiversBean;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.Constants;
import com.jalbeno.kpmarket.utils.NumberUtils;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommitOrderActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Maps a store id to the list of its checked items, in the map's iteration order. Each store
     * id in mStoreList must be a key here, or the lookups by store id fail.
     */
    private Map<Integer, ArrayList<CartBean.ItemInfo>> mProductMap = new HashMap<>();
    /**
     * Keyed by store id, with the inner map holding that store's checked items. Only the values of
     * the inner map are used.
     */
    private HashMap<Integer, HashMap<Integer, CartBean.ItemInfo>> mCheckedMap;
    private TextView receiverName, receiverPhone, receiverAddress;
    private List<CartBean.Store> mStoreList;
    private TextView mTvPrice, mTvRealPay, mTotalPay;
    /**
     * Stays null until an address comes back from AddressManageActivity. The default address
     * loaded at start does not set it.
     */
    private Integer receiverId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commitorder);
        initView();
        initData();
        priceAndNum();
        loadAddressData();
        initListView();
        setOnListener();
    }

    public void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The intent must carry both "StoreList" and "CheckedMap" extras, since the two casts and
        // addInMap use them without a null check.
        mStoreList = (List<CartBean.Store>) bundle.getSerializable("StoreList");
        mCheckedMap = (HashMap<Integer, HashMap<Integer, CartBean.ItemInfo>>) bundle.getSerializable("CheckedMap");
        addInMap();
    }

    public void initView() {
        receiverName = (TextView) findViewById(R.id.tv_order_receiver_name);
        receiverPhone = (TextView) findViewById(R.id.tv_order_receiver_phone);
        receiverAddress = (TextView) findViewById(R.id.tv_order_receiver_address);
        mTvPrice = (TextView) findViewById(R.id.tv_commit_price);//商品总金额
        mTvRealPay = (TextView) findViewById(R.id.tv_commit_realpay);

        mTotalPay = (TextView) findViewById(R.id.tv_commit_total_pay);


    }

    public void loadAddressData() {
        Map<String, String> map = new HashMap<>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        // "0" is sent as getDefault. The first receiver in the reply is then shown as the default.
        map.put("getDefault", "0");
        HttpUtils.postVolley(MyApp.getMyContext(), URLUtil.receivers, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("loadAddress", "----连接失败----");
            }

            @Override
            public void onResponse(String response) {
                Log.d("loadAddress", response);
                ResultBean resultBean = JsonUtils.parseJson(response, ResultBean.class);
                // With no saved receivers, the new-address screen opens and this activity
                // finishes, so an order cannot be reviewed without an address.
                if (resultBean.data.getReceivers().isEmpty()) {
                    creatNewAddress();
                    finish();
                } else {
                    ReceiversBean defaultAddress = resultBean.data.getReceivers().get(0);
                    setAddress(defaultAddress);
                }
            }
        });
    }

    public void setAddress(ReceiversBean receiversBean) {
        receiverName.setText(receiversBean.getReceiverName());
        receiverPhone.setText(receiversBean.getReceiverMobile());
        // The four parts are joined with no separator between province, city, county and details.
        String address = receiversBean.getProvinceName() + receiversBean.getCityName()
                + receiversBean.getCountryName() + receiversBean.getDetails();
        receiverAddress.setText(address);
    }

    private void setOnListener() {
        findViewById(R.id.rl_commitorder_address).setOnClickListener(this);
        findViewById(R.id.rl_commit_order).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

    }

    public void initListView() {
        ExpandableListView mExListView = (ExpandableListView) findViewById(R.id.exlv_order);
        CommitAdapter commitAdapter = new CommitAdapter();
        mExListView.setAdapter(commitAdapter);
        expandAll(mExListView);
    }

    /**
     * Copies each store's checked items into a list so the adapter can index children by position.
     * A store that is present with no checked items gets an empty list.
     */
    public void addInMap() {
        for (Map.Entry<Integer, HashMap<Integer, CartBean.ItemInfo>> entry : mCheckedMap.entrySet()) {
            int storeId = entry.getKey();
            ArrayList<CartBean.ItemInfo> itemList = new ArrayList<>();
            for (CartBean.ItemInfo itemInfo : entry.getValue().values()) {
                itemList.add(itemInfo);
            }
            mProductMap.put(storeId, itemList);
        }
    }

    public void creatNewAddress() {
        Intent intent = new Intent(this, NewlyIncreasedActivity.class);
        ReceiversBean receiversBean = new ReceiversBean();
        // An empty ReceiversBean goes under the key "recriver", spelled that way, as the starting
        // value for the new address.
        intent.putExtra("recriver", receiversBean);
        startActivity(intent);

    }

    public void editAddress() {
        Intent intent = new Intent(this, AddressManageActivity.class);
        // The extra 66 is sent as "edit_address", and the screen is started for a result so a
        // picked address comes back to onActivityResult.
        intent.putExtra("edit_address", 66);
        startActivityForResult(intent, Constants.INTENT_KEY.COMMIT_REQUEST_TO_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a reply to COMMIT_REQUEST_TO_ADDRESS with ADDRESS_RESULT_CODE and non-null data
        // changes the address. Other results keep the address that was loaded.
        if (requestCode == Constants.INTENT_KEY.COMMIT_REQUEST_TO_ADDRESS) {
            if (data != null) {
                if (resultCode == Constants.INTENT_KEY.ADDRESS_RESULT_CODE) {
                    ReceiversBean receiversBean = (ReceiversBean) data
                            .getSerializableExtra("receiver_code");
                    setAddress(receiversBean);
                    receiverId = receiversBean.getId();
                }
            }
        }
    }

    /**
     * Adds price times amount over every checked item of every listed store. For example, 2 × 9.5
     * plus 1 × 3 gives 22.0. The same total fills all three price fields, so there is no discount
     * or shipping step.
     */
    private void priceAndNum() {
        int productNum;
        double price = 0;
        for (int i = 0; i < mStoreList.size(); i++) {
            int storeId = mStoreList.get(i).storeId;
            for (int j = 0; j < mProductMap.get(storeId).size(); j++) {
                productNum = mProductMap.get(storeId).get(j).getProductAmount();
                price = price + (mProductMap.get(storeId).get(j).productPrice * productNum);
            }
        }
        mTvPrice.setText(NumberUtils.formatPrice(price));
        mTvRealPay.setText(NumberUtils.formatPrice(price));
        mTotalPay.setText(NumberUtils.formatPrice(price));
    }

    public void commitOrder() {

        Intent intent = new Intent(this, OrderDetailActivity.class);
        // The receiver id is only sent once the user has picked an address; otherwise the extra is
        // left out.
        if (receiverId != null) {
            intent.putExtra("receiver_id", receiverId);
        }
        intent.putExtra("order_ids", getIds());
        startActivity(intent);
        finish();
    }

    /**
     * Adds each id followed by a comma and then removes the last character. For example, ids 12
     * and 15 give "12,15," and then "12,15". At least one item is assumed, since deleteCharAt(-1)
     * on an empty builder throws.
     */
    public String getIds() {
        StringBuilder stringBuilder = new StringBuilder();
        for (ArrayList<CartBean.ItemInfo> itemInfos : mProductMap.values()) {
            for (int i = 0; i < itemInfos.size(); i++) {
                stringBuilder.append(itemInfos.get(i).getId() + ",");
            }
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        String ids = stringBuilder.toString();
        Log.d("ids", ids);
        return ids;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_commitorder_address:
                editAddress();
                break;
            case R.id.rl_commit_order:
                commitOrder();
                // The submit row is disabled right after commitOrder, so a second tap while this
                // activity finishes cannot start another OrderDetailActivity.
                findViewById(R.id.rl_commit_order).setClickable(false);
                break;
            default:
                break;
        }
    }

    /**
     * Every store group is opened once at setup, so all checked items show without tapping.
     */
    public void expandAll(ExpandableListView exlv) {

        for (int i = 0; i < mStoreList.size(); i++) {
            exlv.expandGroup(i);
        }

    }


    /**
     * Store groups come from mStoreList by position. Children come from mProductMap under that
     * store's id, so the two structures must hold the same stores.
     */
    public class CommitAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mStoreList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mStoreList.get(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            // Recycled rows reuse the holder stored in the view tag, and new rows inflate the
            // store layout and store their holder there.
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = View.inflate(MyApp.getMyContext(), R.layout.item_commit_store_exlv, null);
                groupHolder.tv_commit_shop = (TextView) convertView.findViewById(R.id.tv_commit_shop);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            groupHolder.tv_commit_shop.setText(mStoreList.get(groupPosition).getStoreName());
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Throws if a listed store id has no entry in mProductMap, because the size call goes
            // to a null list.
            return mProductMap.get(mStoreList.get(groupPosition).getStoreId()).size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return mProductMap.get(mStoreList.get(groupPosition).getStoreId()).get(childPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder;
            // Same holder pattern as the group rows, with the holder stored in the row's tag.
            if (convertView == null) {
                convertView = View.inflate(MyApp.getMyContext(), R.layout.item_order_commit_lv, null);
                childHolder = new ChildHolder();
                childHolder.tvProName = (TextView) convertView.findViewById(R.id.tv_commit_pro_name);
                childHolder.tvProPrice = (TextView) convertView.findViewById(R.id.tv_commit_pro_price);
                childHolder.tvProNum = (TextView) convertView.findViewById(R.id.tv_commit_pro_num);
                childHolder.ivPro = (ImageView) convertView.findViewById(R.id.iv_commit_pro);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            CartBean.ItemInfo itemInfo = mProductMap.get(mStoreList.get(groupPosition)
                    .getStoreId()).get(childPosition);
            childHolder.tvProName.setText(itemInfo.productName);
            childHolder.tvProPrice.setText(NumberUtils.formatDetailPrice(itemInfo.productPrice));
            childHolder.tvProNum.setText(NumberUtils.formatCommitNum(itemInfo.getProductAmount()));
            // Logs the image path through the getter, then loads productImage with a placeholder
            // shown until the image arrives.
            Log.d("productImage", itemInfo.getProductImage());
            Glide.with(MyApp.getMyContext()).load(itemInfo.productImage)
                    .placeholder(R.drawable.img_cart_default).into(childHolder.ivPro);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return true;
        }


        class ChildHolder {
            TextView tvProName, tvProPrice, tvProNum;
            ImageView ivPro;
        }

        class GroupHolder {
            TextView tv_commit_shop;
        }
    }
}

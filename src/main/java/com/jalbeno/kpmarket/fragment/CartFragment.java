/*
 * Shows the signed-in user's cart as a pull-to-refresh expandable list, with stores as groups and
 * cart items as children, loaded by a POST carrying the stored username and token. Selection lives
 * in mCheckedMap (store id to item id to ItemInfo), and storeList holds each store with a
 * selection. Item checkboxes, store checkboxes and the select-all box all edit these two
 * collections, and every change ends by recomputing the total price. Checkout and delete both read
 * the selection. Each checkbox listener is removed before its state is set in code and put back
 * afterwards, so redraws do not re-run selection logic. onPause drops the selection, onResume
 * reloads the cart, and server code 10002 switches the screen to the login prompt.
 */
package com.jalbeno.kpmarket.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.activity.CommitOrderActivity;
import com.jalbeno.kpmarket.activity.DetailActivity;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.CartBean;
import com.jalbeno.kpmarket.bean.CartBean.ItemInfo;
import com.jalbeno.kpmarket.bean.CartBean.Store;
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.jalbeno.kpmarket.utils.NumberUtils;
import com.jalbeno.kpmarket.utils.ToastUtils;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 购物车模块
 * */
public class CartFragment extends Fragment implements View.OnClickListener {

	/**
	 * Inflated once and kept; a non-null value on a later onCreateView means every view field is
	 * already bound, so that call only reloads.
	 */
	private View 				layout;
	private CartAdapter 		mCartAdapter;
	private ProgressBar 		mProgressBar;
	// 没购物车数据时显示
	private RelativeLayout 		mRlNoData;
	// 没登录时显示
	private RelativeLayout 		mLlNoLogin;
	// 全选按钮，总价，总数，底部栏
	private CheckBox			mCheckAllBtn;
	private TextView			mTvPrice,mTvCount;
	private RelativeLayout 		mRlBottom;
	// 扩展ListView,扩展控件,扩展Adapter
	private PullToRefreshExpandableListView mPtrExListView;
	private ExpandableListView		realListView;
	// 把选中的的商家放入集合List
	private ArrayList<Store> storeList = new ArrayList<Store>();
	// 集合List：添加商品对象的数据
	private CartBean 				mData = new CartBean();
	/**
	 * The list the adapter and price loop read; each successful load points it at the store list
	 * parsed from the response.
	 */
	private List<Store> 			stores = new ArrayList<Store>();
	// 键Integer：记录的商家ID，值：和商家关联的被选中商品集合。
	HashMap<Integer, HashMap<Integer, ItemInfo>> mCheckedMap = new HashMap<Integer, HashMap<Integer, ItemInfo>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// loadData is called before inflation on the first pass as well, which relies on the
		// Volley response arriving later on the main thread, after initView and initListView have
		// set the fields the callbacks use.
		if (layout != null) {
			// 购物车加载进度条视
			mProgressBar.setVisibility(View.VISIBLE);
			loadData();
		} else {
			loadData();
			layout = inflater.inflate(R.layout.fragment_cart, container, false);
			initView();
			initListView();
			setOnListener();
		}
		return layout;
	}

	@Override
	public void onResume() {
		// Hidden before each reload; noDataLayout shows it again if the reloaded cart is empty.
		mRlNoData.setVisibility(View.GONE);
		// 刷新数据
		loadData();
		super.onResume();
	}

	// 初始化变量
	public void initView() {
		mCheckAllBtn = (CheckBox) layout.findViewById(R.id.cb_cart_all_check);
		mTvPrice = (TextView) layout.findViewById(R.id.tv_cart_price);
		mTvCount = (TextView) layout.findViewById(R.id.tv_cart_count);
		mProgressBar = (ProgressBar) layout.findViewById(R.id.progressBar_cart);
		mRlNoData = (RelativeLayout) layout.findViewById(R.id.rl_cart_nonedata);
		mRlBottom = (RelativeLayout) layout.findViewById(R.id.rl_all_checkbox);
		mLlNoLogin = (RelativeLayout) layout.findViewById(R.id.rl_nologin);
	}

	// 加载网络数据
	public void loadData(){
		// Every cart request carries the current username and token; after reLogin these are the
		// literal string "null".
		Map<String,String> map = new HashMap<String,String>();
		map.put("username",MyApp.getUserName());
		map.put("token",MyApp.getUserToken());

		String url = URLUtil.GET_CART;
		HttpUtils.postVolley(MyApp.getMyContext(),url,map,new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("onErrorResponse","----连接失败----");
				mPtrExListView.onRefreshComplete();
				mProgressBar.setVisibility(View.GONE);
				ToastUtils.showToast("网络出现问题");
			}

			@Override
			public void onResponse(String response) {
				Log.d("CartResponse", response);
				// Code 0 is success, 10002 means the login has expired, and any other code shows
				// the server's message.
				mData = JsonUtils.parseJson(response,CartBean.class);
				if(mData.code == 0) {
					mRlBottom.setVisibility(View.VISIBLE);
					mLlNoLogin.setVisibility(View.GONE);
					// The old list is emptied before stores is pointed at the new list from the
					// response.
					stores.clear();
					stores = mData.data.cart;
					noDataLayout();
					mCartAdapter.notifyDataSetChanged();
					// Recomputes the price against the new stores. After onPause has cleared the
					// selection this comes out as 0.
					notifyCheckedChanged();
					mPtrExListView.onRefreshComplete();
					// Groups are collapsed by default, so each reload expands them again to show
					// every item.
					expandAll();
					isLightedCheckAllBtn();
					mProgressBar.setVisibility(View.GONE);
				} else if(mData.code == 10002){
					stores.clear();
					reLogin();
					mPtrExListView.onRefreshComplete();
					mProgressBar.setVisibility(View.GONE);
					onDestroyView();
				} else {
					mPtrExListView.onRefreshComplete();
					mProgressBar.setVisibility(View.GONE);
					ToastUtils.showToast(mData.message);
				}
			}
		});
	}

	public void setOnListener() {
		// 观察者（主要监听事件）
		layout.findViewById(R.id.rl_cart_pay).setOnClickListener(this);
		mCheckAllBtn.setOnCheckedChangeListener(checkAllListener);
		layout.findViewById(R.id.iv_cart_delete).setOnClickListener(this);
		layout.findViewById(R.id.btn_cart_nologin).setOnClickListener(this);
	}

	// 价格运算
	private void notifyCheckedChanged() {
		// Adds productPrice × productAmount for each selected item, e.g. one selected item at 12.5
		// with amount 2 plus an unselected item at 3 with amount 1 gives 25.0.
		double price = 0;
		int num = 0;
		for (int i = 0; i < stores.size(); i++) {
			int storeId = stores.get(i).storeId;
			for (int j = 0; j < stores.get(i).items.size(); j++) {
				int itemId = stores.get(i).items.get(j).id;
				boolean isChecked = isChecked(mCheckedMap, storeId, itemId);
				if (isChecked) {
					// Both the item count and the subtotal use the amount held on ItemInfo, which
					// the quantity buttons and the edit box update before calling here.
					num += stores.get(i).items.get(j).productAmount;
					int productNum = stores.get(i).items.get(j).productAmount;
					price += stores.get(i).items.get(j).productPrice * productNum;
				}
			}
		}
		mTvPrice.setText(NumberUtils.formatPrice(price));
	}

	// 数量更新
	private void updateProductAmount(int productId, int productAmount){
		// Sends the new amount for one product and ignores the response. The local ItemInfo has
		// already been changed by the caller, so the screen keeps the new value even if the
		// request fails.
		Map<String,String> map = new HashMap<String,String>();
		map.put("username",MyApp.getUserName());
		map.put("token",MyApp.getUserToken());
		map.put("productId",String.valueOf(productId));
		map.put("amount", String.valueOf(productAmount));

		String url = URLUtil.UPDATE_CART;
		HttpUtils.postVolley(MyApp.getMyContext(),url,map,new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				System.out.println("----更新失败----");
			}

			@Override
			public void onResponse(String response) {
			}
		});
	}

	// 初始化 扩展ListView,扩展控件,扩展Adapter
	public void initListView() {
		// Needs layout to be inflated already; it creates the adapter that loadData's success path
		// notifies.
		mPtrExListView = (PullToRefreshExpandableListView) layout.findViewById(R.id.exlv_cart);
		realListView = mPtrExListView.getRefreshableView();
		mCartAdapter = new CartAdapter();
		realListView.setAdapter(mCartAdapter);
		// 下拉刷新监听回调
		mPtrExListView.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Pull-to-refresh runs the same load, and each branch of its callback ends the
				// refresh animation.
				loadData();
			}
		});
		realListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Log.d("OnChildClick", "我被点击了");
				ItemInfo itemInfo = stores.get(groupPosition).items.get(childPosition);
				ToastUtils.showToast(itemInfo.productName+"  "+itemInfo.productId);
				return true;
			}
		});
		realListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Log.d("OnGroupClick", "我被点击了");
				return false;
			}
		});
	}

	// Go to DetailActivity
	public void go2Detail(int productId){
		// Only the product id is set on the ProductInfo passed to DetailActivity under
		// "to_detail". FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
		// application context, not from an Activity.
		ProductInfo productInfo = new ProductInfo();
		productInfo.id = productId;
		// Go to DetailActivity
		Intent intent = new Intent(MyApp.getMyContext(), DetailActivity.class);
		intent.putExtra("to_detail",productInfo);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApp.getMyContext().startActivity(intent);
	}

	// 判断商品是否全选
	public void isLightedCheckAllBtn(){
		// The listener is removed so that setting the box in code does not run checkAll or clear
		// the selection. For example, 3 selected of 3 items turns it on; an empty cart (0 of 0)
		// leaves it off because of the non-zero check.
		mCheckAllBtn.setOnCheckedChangeListener(null);
		if(getSize(mCheckedMap) == getTotalSize(stores) && getTotalSize(stores) != 0){
			mCheckAllBtn.setChecked(true);
		} else {
			mCheckAllBtn.setChecked(false);
		}
		mCheckAllBtn.setOnCheckedChangeListener(checkAllListener);
	}

	// Store集合存入
	public void putInStoreList(Store store){
		// Adds the store only if contains does not already find it, so repeated item checks in one
		// store leave a single entry.
		if(storeList.contains(store)){
			Log.d("storeList",storeList.toString());
		} else {
			storeList.add(store);
			Log.d("storeList",storeList.toString());
		}
	}

	// Store集合移除
	public void removeStoreList(Store store){
		// Expects the store to have an entry in mCheckedMap; both callers reach it only after
		// confirming that entry exists. The store is dropped only once its inner map is empty.
		if(mCheckedMap.get(store.getStoreId()).isEmpty()){
			storeList.remove(store);
			Log.d("storeList",storeList.toString());
		}
	}

	// Item集合拼接成字符串iteratorMap()
	public String iteratorMap(Map<Integer,HashMap<Integer, ItemInfo>> map){
		// Joins every selected item id with commas, e.g. {5:{11,12},7:{30}} gives "11,12,30" in
		// HashMap order. Removing the last character strips the trailing comma, so at least one id
		// must exist; deleteItem checks getSize first.
		StringBuilder stringBuilder = new StringBuilder();
		for (HashMap<Integer, ItemInfo> itemMap: map.values()) {
			for (Integer id: itemMap.keySet()) {
				stringBuilder.append(id).append(",");
			}
		}
		stringBuilder.deleteCharAt(stringBuilder.length()-1);
		String itemIds = stringBuilder.toString();
		return itemIds;
	}

	// 删除操作
	public void deleteItem(){
		// Both checks are needed because the map can hold stores whose inner maps are empty.
		if(!mCheckedMap.isEmpty()){
			if(getSize(mCheckedMap) != 0){
				mProgressBar.setVisibility(View.VISIBLE);
				// The list is emptied and select-all cleared before the request. If the box was
				// on, its listener fires with empty stores, so it only clears storeList and sets
				// the price to 0.
				stores.clear();
				mCheckAllBtn.setChecked(false);
				Map<String,String> map = new HashMap<String,String>();
				map.put("username",MyApp.getUserName());
				map.put("token",MyApp.getUserToken());
				// The id string is built now, so clearing the selection right after enqueueing the
				// request does not change what is sent.
				map.put("itemIds",iteratorMap(mCheckedMap));
				String url = URLUtil.DELETE_CART;
				HttpUtils.postVolley(MyApp.getMyContext(),url,map,new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						System.out.println("----删除失败----");
						mProgressBar.setVisibility(View.GONE);
						ToastUtils.showToast("网络出现问题");
					}

					@Override
					public void onResponse(String response) {
						mProgressBar.setVisibility(View.GONE);
						// On success the cart is reloaded from the server and other screens are
						// told to refresh their cart count.
						loadData();
						mCartAdapter.notifyDataSetChanged();
						refreshCartNum();
						ToastUtils.showToast("删除成功");
					}
				});
				mCheckedMap.clear();
				storeList.clear();
			} else {
				ToastUtils.showToast("没有选择商品");
			}
		} else {
			ToastUtils.showToast("没有选择商品");
		}
	}

	// 保存选中的商品到集合
	private void putInMap(ItemInfo itemInfo) {
		// The first selected item in a store creates that store's inner map. Setting the ItemInfo
		// flag matters because the three-argument isChecked also requires the flag to be true.
		HashMap<Integer, ItemInfo> products = mCheckedMap.get(itemInfo.storeId);
		if (products == null) { // 就是说，这个店铺还没有选中任何商品
			products = new HashMap<Integer, ItemInfo>();
			products.put(itemInfo.id, itemInfo);
			itemInfo.setChecked(true);
			mCheckedMap.put(itemInfo.storeId, products);
		} else {
			itemInfo.setChecked(true);
			mCheckedMap.get(itemInfo.storeId).put(itemInfo.id, itemInfo);
		}
		Log.i("putItemInMap", mCheckedMap.toString());
	}

	//判断商铺下面的商品是不是全部选中
	public Boolean isChecked(HashMap<Integer, HashMap<Integer, ItemInfo>> allMap, int groupPosition) {
		// allMap的key是shopId(商铺id)
		HashMap<Integer, ItemInfo> shopMap = allMap.get(stores.get(groupPosition).storeId);
		Boolean isChecked = false;
		if (shopMap == null) { // 没有选中该商铺的任何商品
			isChecked = false;
		} else if (shopMap.size() == stores.get(groupPosition).items.size()) {
			isChecked = true;
		}
		return isChecked;
	}

	// 判断Item是否选中
	private boolean isChecked(HashMap<Integer, HashMap<Integer, ItemInfo>> allMap, int stroeId, int itemId) {
		// An item is checked only if its store and id are both in the map and its own flag is
		// true; a null flag counts as false.
		HashMap<Integer, ItemInfo> shopMap = allMap.get(stroeId);
		boolean checked;
		if (shopMap == null) {
			checked = false;
		} else if (shopMap.get(itemId) == null) {
			checked = false;
		} else {
			Boolean isChecked = shopMap.get(itemId).isChecked;
			checked = (isChecked == null) ? false : isChecked.booleanValue();
		}
		return checked;
	}

	// 获取商品数量
	public int getNum(EditText etNum){
		// Integer.valueOf throws NumberFormatException on empty or non-numeric text. The focus
		// listener restores text before calling this when the box has been left empty.
		String num = etNum.getText().toString().trim();
		return Integer.valueOf(num);
	}

	// 获取选中商品的总数量
	public int getSize(HashMap<Integer, HashMap<Integer, ItemInfo>> map) {
		// Adds up the inner map sizes, e.g. {5:{11,12},7:{}} gives 2, which is what select-all
		// comparisons need.
		int totalSize = 0;
		Iterator<Integer> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			Integer shopId = iterator.next();
			HashMap<Integer, ItemInfo> goodsMap = map.get(shopId);
			totalSize = totalSize + goodsMap.size();
		}
		return totalSize;
	}

	// 获得所有的商品的总数量
	public int getTotalSize(List<Store> list) {
		int size = 0;
		for (int i = 0; i < list.size(); i++) {
			size += list.get(i).items.size();
		}
		return size;
	}

	// 选中该商铺的所有商品
	public void checkShopAll(int groupPosition, int shopId) {
		// Replaces the store's inner map with a new one holding every item, so selecting a store
		// twice does not duplicate entries.
		HashMap<Integer, ItemInfo> map = new HashMap<Integer, ItemInfo>();
		ArrayList<ItemInfo> items = stores.get(groupPosition).items;
		for (int j = 0; j < items.size(); j++) {
			items.get(j).setChecked(true);
			map.put(items.get(j).id, items.get(j));
		}
		mCheckedMap.put(shopId, map);
		Log.i("shopCheckedAll", mCheckedMap.toString());
	}

	// 把所有商品和商家保存到集合里
	public void checkAll() {
		// Builds a new map for every store and adds each store to storeList, so checkout
		// afterwards covers the whole cart.
		for (int i = 0; i < stores.size(); i++) {
			// 拿到店铺ID，并在集合中找到这个店铺所有商品的集合
			HashMap<Integer, ItemInfo> map = new HashMap<Integer, ItemInfo>();
			int shopId = stores.get(i).storeId;
			ArrayList<ItemInfo> items = stores.get(i).items;
			for (int j = 0; j < items.size(); j++) {
				items.get(j).setChecked(true);
				map.put(items.get(j).id, items.get(j));
			}
			// 将Store对象放入storeList
			putInStoreList(stores.get(i));
			mCheckedMap.put(shopId, map);
		}
		Log.i("checkAll", mCheckedMap.toString());
	}

	/**
	 * Broadcasts action "broadcast_filter" with extra "refresh_cart_num". getActivity is null once
	 * the fragment is detached, which can happen before the delete response arrives.
	 */
	private void refreshCartNum() {
		// 用户已离开页面
		if (getActivity() == null) return;
		Intent intent = new Intent();
		intent.setAction("broadcast_filter");
		intent.putExtra("broadcast_intent", "refresh_cart_num");
		getActivity().sendBroadcast(intent);
	}

	//监听点击事件
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_cart_pay:
				go2CommitOrder();
				break;
			case R.id.iv_cart_delete:
				deleteItem();
				break;
			case R.id.btn_cart_nologin:
				Intent intent = new Intent(MyApp.getMyContext(), LoginActivity.class);
				startActivity(intent);
				break;
		}
	}

	// Go to CommitOrderActivity
	public void go2CommitOrder() {
		// The selected stores and the selection map are handed to checkout as Serializable extras,
		// taken from the live fields at the time of the click.
		if(!mCheckedMap.isEmpty()){
			if(getSize(mCheckedMap) != 0) {
				Intent intent = new Intent(MyApp.getMyContext(), CommitOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("StoreList", storeList);
				bundle.putSerializable("CheckedMap", mCheckedMap);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				ToastUtils.showToast("请选择商品");
			}
		} else {
			ToastUtils.showToast("请选择商品");
		}
	}

	/**
	 * Clears every selection whenever the screen is left. This is why the listeners below allow
	 * for a store that is missing from mCheckedMap.
	 */
	public void onPause() {
		// 清空被选中的店铺和商品
		storeList.clear();
		mCheckedMap.clear();
		super.onPause();
	}

	// 全展开操作
	public void expandAll(){
		int count;
		if(stores.size()==0){
			count=10;
		} else {
			count=stores.size();
		}
		for (int i=0; i<count; i++) {
			realListView.expandGroup(i);
		}
	}

	// 有无数据控制布局差别
	public void noDataLayout(){
		// Only the empty case is handled here; on success loadData has already made the bottom bar
		// visible and hidden the login prompt.
		if(stores.isEmpty()){
			mRlBottom.setVisibility(View.GONE);
			mRlNoData.setVisibility(View.VISIBLE);
			mLlNoLogin.setVisibility(View.GONE);
		}
	}

	// 重新登录
	public void reLogin(){
		// Removes the saved credentials from the "kpmarket" preferences, resets the in-memory user
		// fields, signs the analytics profile out, and swaps the list and bottom bar for the login
		// prompt.
		SharedPreferences sp = MyApp.getMyContext().getSharedPreferences("kpmarket",Context.MODE_PRIVATE);
		sp.edit().remove("username").remove("token").apply();
		MyApp.setUserName("null");
		MyApp.setUserToken("null");
		MyApp.setUserNikeName("null");
		MyApp.setUserSetPaypass(0);
		MobclickAgent.onProfileSignOff();
		ToastUtils.showToast("登录信息过期，请重新登录");
		mPtrExListView.setVisibility(View.GONE);
		mRlBottom.setVisibility(View.GONE);
		mLlNoLogin.setVisibility(View.VISIBLE);
	}

	/*-----------------------------------------------全选和反选-----------------------------------------------*/
	//全选按钮的监听事件的实现类对象
	private OnCheckedChangeListener checkAllListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// 当全选按钮选中或非选中时，都要给它赋值
			mCheckAllBtn.setChecked(isChecked);
			if (isChecked) {
				// 全选
				checkAll();
			} else {
				// Unchecking empties each store's inner map but keeps its key, so later code must
				// check for empty, not just null.
				for (int i = 0; i < stores.size(); i++) {
					// 暂停时已清空选择，map中可能没有该商家
					if (mCheckedMap.get(stores.get(i).storeId) != null) {
						mCheckedMap.get(stores.get(i).storeId).clear();
					}
				}
				storeList.clear();
			}
			// The price and the visible checkboxes are refreshed after the selection changes.
			notifyCheckedChanged();
			mCartAdapter.notifyDataSetChanged();
		}
	};

	/*-----------------------------------------------ExpandableListView的适配器-----------------------------------------------*/
	/**
	 * ExpandableListView的适配器
	 */
	public class CartAdapter extends BaseExpandableListAdapter {
		/*-----------------------------------------------Group-----------------------------------------------*/

		// 返回组中元素的个数
		@Override
		public int getGroupCount() {
			// Also shows or hides the list, because the adapter calls this on every
			// notifyDataSetChanged, including after each load.
			if (stores.size() == 0) {
				mPtrExListView.setVisibility(View.GONE);
			} else {
				mPtrExListView.setVisibility(View.VISIBLE);
			}
			return stores.size();
		}

		// 获取组中元素
		@Override
		public Object getGroup(int groupPosition) {
			return stores.get(groupPosition);
		}

		// 返回组的ID
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// 获取组中的View
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final GroupHolder groupHolder;
			 // 获取Adapter传过来的ConvertView,Null,or否??是的话就重新创建，用Holder注入
			if (convertView == null) {
				// 创建一个Holder对象
				groupHolder = new GroupHolder();
				// 利用View获取转化指定ID布局，在重新赋值convertView
				convertView = View.inflate(MyApp.getMyContext(),R.layout.item_cart_shop_exlv, null);
				// 查找，获取手机模块的Group单选框单位View
				groupHolder.cb_shop_check = (CheckBox) convertView.findViewById(R.id.cb_cart_shop_check);
				convertView.setTag(groupHolder);

			} else {
				// 不是的话,意味着已经有历史缓存，直接可以拿来；
				groupHolder = (GroupHolder) convertView.getTag();
			}
			// 默认传递了数据，现只要获取模块,转化为显示的东西
			groupHolder.cb_shop_check.setText(stores.get(groupPosition).storeName);
			final int storeId = stores.get(groupPosition).storeId;
			final GroupHolder finalGroupHolder = groupHolder;
			// A recycled row may still hold the listener of another store; removing it first stops
			// setChecked from changing the selection.
			groupHolder.cb_shop_check.setOnCheckedChangeListener(null);
			Boolean isChecked=isChecked(mCheckedMap,groupPosition);
			Log.d("storeChecked",String.valueOf(mCheckedMap));
			Log.d("storeChecked",String.valueOf(groupPosition)+isChecked);
			if(isChecked){
				groupHolder.cb_shop_check.setChecked(true);
			}else {
				groupHolder.cb_shop_check.setChecked(false);
			}
			groupHolder.cb_shop_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Checking a store selects all its items. If that completes the cart, turning
					// select-all on runs checkAll, which rebuilds the same selection.
					finalGroupHolder.cb_shop_check.setChecked(isChecked);
					if (isChecked) {
						// 全选该商铺
						putInStoreList(stores.get(groupPosition));
						checkShopAll(groupPosition, storeId);
						if (getSize(mCheckedMap) == getTotalSize(stores)) {
							mCheckAllBtn.setChecked(true);
						}
					}else if (mCheckedMap.get(storeId) != null) { // 暂停时已清空选择，map中可能没有该商家
						if (getSize(mCheckedMap) == getTotalSize(stores)) {
							mCheckAllBtn.setOnCheckedChangeListener(null);
							mCheckAllBtn.setChecked(false);
							mCheckAllBtn.setOnCheckedChangeListener(checkAllListener);
						}
						// The store's entry is emptied before removeStoreList, whose emptiness
						// test depends on it.
						mCheckedMap.get(storeId).clear();
						removeStoreList(stores.get(groupPosition));
					}
					notifyCheckedChanged();
					// Redraws the children so their checkboxes match the store's new state.
					notifyDataSetChanged();
					}
			});
			return convertView;
		}

		/*-----------------------------------------------Child-----------------------------------------------*/
		
		// 返回指定组中元素的个数
		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 when there are no stores, so a stale group position cannot index an empty
			// list.
			return stores.size()==0?0:stores.get(groupPosition).items.size();
		}

		// 获取指定组中指定元素
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return stores.get(groupPosition).items.get(childPosition);

		}

		// 返回子元素ID
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		// 获取子元素的View
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final ChildHolder childHolder;
			// 获取Adapter传过来的ConvertView,Null,or否??是的话就重新创建，用Holder注入
			if (convertView == null) {
				// 利用View获取转化指定ID布局，在重新赋值convertView
				convertView = View.inflate(MyApp.getMyContext(), R.layout.item_cart_goods_exlv, null);
				childHolder = new ChildHolder();
				// 查找，获取手机模块的Item里面的所有控件
				childHolder.rlCartItem = (RelativeLayout) convertView.findViewById(R.id.rl_cart_item);
				childHolder.cb_goods_check = (CheckBox) convertView.findViewById(R.id.cb_cart_goods_check);
				childHolder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_cart_goods_name);
				childHolder.tvGoodsPrice= (TextView) convertView.findViewById(R.id.tv_cart_goods_price);
				childHolder.ivGoods = (ImageView) convertView.findViewById(R.id.iv_cart_goods);
				childHolder.btnReduce = (Button) convertView.findViewById(R.id.btn_cart_reduce);
				childHolder.numEdit = (EditText) convertView.findViewById(R.id.et_cart_num_edit);
				childHolder.btnAdd = (Button) convertView.findViewById(R.id.btn_cart_add);
				convertView.setTag(childHolder);
			} else {
				// 不是的话,意味着已经有历史缓存，直接可以拿来；
				childHolder = (ChildHolder) convertView.getTag();
			}
			final Integer shopId = stores.get(groupPosition).storeId;
			final ItemInfo itemInfo = stores.get(groupPosition).items.get(childPosition);
			// 给Item赋值
			childHolder.tvGoodsName.setText(itemInfo.productName);
			childHolder.tvGoodsPrice.setText(NumberUtils.formatPrice(itemInfo.productPrice));
			// The edit box is filled from ItemInfo each time the row binds; the quantity handlers
			// then read the box back through getNum.
			childHolder.numEdit.setText(""+itemInfo.productAmount);
			Glide.with(MyApp.getMyContext()).load(itemInfo.productImage).placeholder(R.drawable.img_cart_default).into(childHolder.ivGoods);
			// 点击事件监听
			childHolder.rlCartItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					go2Detail(itemInfo.productId);
				}
			});
			// 数量为1时，减操作减不了
			if(itemInfo.productAmount > 1){
				childHolder.btnReduce.setEnabled(true);
			} else {
				childHolder.btnReduce.setEnabled(false);
			}
			// 复用时先移除监听，避免setChecked触发回调
			childHolder.cb_goods_check.setOnCheckedChangeListener(null);
			Boolean isChecked = isChecked(mCheckedMap, shopId, itemInfo.id);
			Log.i("ItemChecked",String.valueOf(isChecked));
			if(isChecked == null || !isChecked){
				childHolder.cb_goods_check.setChecked(false);
			}else{
				childHolder.cb_goods_check.setChecked(true);
			}
			// 减少商品选购数量
			final ChildHolder finalChildHolder = childHolder;
			childHolder.btnReduce.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the current number from the box, e.g. 3 becomes 2 and reduce stays
					// enabled, while 2 becomes 1 and disables it. The price is recomputed only if
					// this item is selected.
					int num = getNum(finalChildHolder.numEdit);
					num--;
					itemInfo.setProductAmount(num);
					updateProductAmount(itemInfo.productId, itemInfo.getProductAmount());
					if(finalChildHolder.cb_goods_check.isChecked()){
						notifyCheckedChanged();
					}
					finalChildHolder.numEdit.setText(""+num);
					if(num <= 1){
						finalChildHolder.btnReduce.setEnabled(false);
					}
				}
			});
			// 增加商品选购数量
			childHolder.btnAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finalChildHolder.btnReduce.setEnabled(true);
					// 获取输入框的数字
					int num = getNum(finalChildHolder.numEdit);
					num++;//换算处理
					// Caps the amount at 99, e.g. 99 + 1 = 100 becomes 99 with a toast, and that
					// capped value is what gets sent.
					if (num > 99){
						ToastUtils.showToast("库存紧张，最多只能选99件哦");
						num = 99;
					}
					itemInfo.setProductAmount(num);
					updateProductAmount(itemInfo.productId,itemInfo.getProductAmount());
					if(finalChildHolder.cb_goods_check.isChecked()){
						notifyCheckedChanged();
					}
					finalChildHolder.numEdit.setText(""+num);
					finalChildHolder.numEdit.selectAll();
				}
			});
			// 输入商品选购数量
			childHolder.numEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// On focus the box is blanked and both buttons disabled, so typing is the only
					// way to change the amount. On blur an empty box gets the stored amount back;
					// otherwise the typed value, at least 1, is stored and sent.
					if(hasFocus){
						finalChildHolder.btnReduce.setEnabled(false);
						finalChildHolder.btnAdd.setEnabled(false);
						finalChildHolder.numEdit.setText(null);
					} else {
						finalChildHolder.btnReduce.setEnabled(true);
						finalChildHolder.btnAdd.setEnabled(true);
						if(finalChildHolder.numEdit.getText().length() == 0) {
							finalChildHolder.numEdit.setText(""+itemInfo.getProductAmount());
							// 重置输入类型
							finalChildHolder.numEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
						} else {
							// 数量小于1时按显示的1计
							itemInfo.setProductAmount(Math.max(1, getNum(finalChildHolder.numEdit)));
							updateProductAmount(itemInfo.productId,itemInfo.getProductAmount());
							if(finalChildHolder.cb_goods_check.isChecked()){
								notifyCheckedChanged();
							}
						}
						// A typed 0 is stored as 1 above; this step then shows "1" in the box and
						// disables reduce to match.
						if(getNum(finalChildHolder.numEdit) <= 1) {
							finalChildHolder.btnReduce.setEnabled(false);
							finalChildHolder.numEdit.setText("1");
						}
					}
				}
			});
			// 点击商品详情那块区域，把焦点转移
			childHolder.rlCartItem.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching the item area takes focus away from the number box, which triggers
					// its blur handling, and hides the keyboard. Returning false lets the click
					// reach the detail listener.
					finalChildHolder.rlCartItem.setFocusable(true);
					finalChildHolder.rlCartItem.setFocusableInTouchMode(true);
					finalChildHolder.rlCartItem.requestFocus();
					finalChildHolder.numEdit.clearFocus();

					InputMethodManager imm = (InputMethodManager) MyApp.getMyContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(finalChildHolder.rlCartItem.getWindowToken(), 0);
					return false;
				}
			});
			// 多选框单选
			childHolder.cb_goods_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking an item records its store and the item. When the store becomes
					// complete the rows are redrawn so the store box ticks. When the whole cart is
					// selected, select-all is turned on, and its listener runs checkAll.
					if (isChecked) {
						putInStoreList(stores.get(groupPosition));
						// 把选中的该品放入到集合中
						putInMap(itemInfo);
						// 刷新适配器
						if(mCheckedMap.get(shopId).size() == stores.get(groupPosition).items.size()){
							notifyDataSetChanged();
						}
						// 是否全选
						if (getSize(mCheckedMap) == getTotalSize(stores)) {
							mCheckAllBtn.setChecked(true);
						}
					} else if (mCheckedMap.get(shopId) != null) { // 暂停时已清空选择，map中可能没有该商家
						// 是否全选
						if (getSize(mCheckedMap) == getTotalSize(stores)) {
							mCheckAllBtn.setOnCheckedChangeListener(null);
							mCheckAllBtn.setChecked(false);
							mCheckAllBtn.setOnCheckedChangeListener(checkAllListener);
						}
						// 刷新适配器
						if(mCheckedMap.get(shopId).size() == stores.get(groupPosition).items.size()){
							notifyDataSetChanged();
						}
						// Only the map entry is removed; the row is shown as unchecked because the
						// three-argument isChecked needs map presence.
						mCheckedMap.get(shopId).remove(itemInfo.id);
						removeStoreList(stores.get(groupPosition));
					}
					notifyCheckedChanged();
				}
			});
			return convertView;
		}

		// 子元素和组元素都可以被监听到
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		// 组的ID是否有效
		@Override
		public boolean hasStableIds() {
			return true;
		}
	}

	// 商品Item的控件缓存
	class ChildHolder {
		/**
		 * The row views are looked up once when the row is inflated, stored in the row's tag, and
		 * reused when the row is recycled.
		 */
		RelativeLayout 	rlCartItem;
		CheckBox 		cb_goods_check;
		ImageView 		ivGoods;
		TextView 		tvGoodsName;
		TextView 		tvGoodsPrice;
		Button 			btnReduce;
		EditText		numEdit;
		Button 			btnAdd;
	}

	// 记录商铺的多选框
	class GroupHolder {
		/**
		 * Holds the store row's only bound view, the checkbox that also shows the store name.
		 */
		CheckBox cb_shop_check;
	}

}

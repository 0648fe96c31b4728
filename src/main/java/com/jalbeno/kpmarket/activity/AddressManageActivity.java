/*
 * Address list screen that fetches the user's delivery addresses, orders them and shows them in a
 * list with delete, edit and set-default actions on each row. The list is fetched in onStart and
 * onRestart through postvolley, using the shared map that holds the user name and token. Each
 * successful response rebuilds receivers and hands it to myhandler. Message 1 installs a new
 * adapter over the list, while message 2, sent after a delete or set-default request, fetches the
 * list again. When the screen is opened with a nonzero edit_address extra, tapping a row returns
 * that address to the caller as the activity result.
 */
package com.jalbeno.kpmarket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ReceiversBean;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.Constants;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.jalbeno.kpmarket.view.SwipeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressManageActivity extends Activity implements View.OnClickListener {
	private RelativeLayout add_bank_card;
	private ListView listview;
	private ArrayList<SwipeLayout> opendItems = new ArrayList<SwipeLayout>();
	/**
	 * Request form for the list fetch; onStart fills it with username and token, and the message-2
	 * refetch reuses it.
	 */
	Map<String, String> map = new HashMap<String, String>();

	/**
	 * Ordered address list shared with the adapter; postvolley clears and refills it in place.
	 */
	private List<ReceiversBean> receivers = new ArrayList<ReceiversBean>();

	/**
	 * Dispatches on what. 1 sets a fresh InformationAdapter over the list. 2 re-requests the list
	 * with num 1, so the result lands back in case 1.
	 */
	Handler myhandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				receivers = (List<ReceiversBean>) msg.obj;
				listview.setAdapter(new InformationAdapter(
						AddressManageActivity.this, receivers));
			} else if (msg.what == 2) {
				postvolley(URLUtil.receivers,
						map, 1);
			}

		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card);

		// Nonzero means the screen was opened to pick an address rather than only to manage
		// addresses.
		final int editAddress = getIntent().getIntExtra("edit_address", 0);
		listview = (ListView) findViewById(R.id.bank_card_list);
		add_bank_card = (RelativeLayout) findViewById(R.id.add_bank_card);
		TextView title_center_text = (TextView) findViewById(R.id.title_center_text);
		// The bank-card layout is reused, so its button and title text are replaced for addresses.
		TextView item_bank_card_button = (TextView) findViewById(R.id.item_bank_card_button);

		item_bank_card_button.setText("新建地址");
		title_center_text.setText("地址管理");

		RelativeLayout title_left_img = (RelativeLayout) findViewById(R.id.title_left_img);

		title_left_img.setOnClickListener(this);
		add_bank_card.setOnClickListener(this);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (editAddress != 0) {
					Intent intent = new Intent();
					Log.d("receiver.get", receivers.get(position) + "");
					// The chosen ReceiversBean is returned under receiver_code, with
					// ADDRESS_RESULT_CODE as the result code.
					intent.putExtra("receiver_code", receivers.get(position));
					setResult(Constants.INTENT_KEY.ADDRESS_RESULT_CODE, intent);
					finish();
				}

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		map.put("username", MyApp.getUserName());
		map.put("token", MyApp.getUserToken());
		// num 1 makes the handler show the fetched list.
		postvolley(URLUtil.receivers, map, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_img:
			finish();
			break;

		case R.id.add_bank_card:
			Intent intent = new Intent(AddressManageActivity.this,
					NewlyIncreasedActivity.class);
			ReceiversBean receiversBean = new ReceiversBean();
			// An empty ReceiversBean under recriver opens the editor for a new address; the edit
			// button passes an existing one under the same key.
			intent.putExtra("recriver", receiversBean);
			startActivity(intent);
			break;

		default:
			break;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Posts map to url. On code 0 it reorders the returned receivers and passes them to myhandler
	 * with what set to num. Code 10002 clears the stored user and replaces this screen with the
	 * login screen. Other codes do nothing, and errors are only logged.
	 */
	private void postvolley(String url, Map<String, String> map, final int num) {

		HttpUtils.postVolley(MyApp.getMyContext(), url, map,
				new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {

						Log.d("Error", "连接失败---");
					}

					@Override
					public void onResponse(String s) {
						ResultBean reg = JsonUtils.parseJson(s,
								ResultBean.class);
						List<ReceiversBean> receiversagain = reg.data
								.getReceivers();
						if (reg.code == 0) {
							// Entries with isDefault 0 are copied to the front and removed from
							// the server list. The rest are then sorted by descending id and
							// appended. For example, ids 4, 9 and 6, with 6 as the default, come
							// out as 6, 9, 4.
							receivers.clear();
							int i;
							for (i = 0; i < receiversagain.size(); i++) {
								if (receiversagain.get(i).getIsDefault() == 0) {
									receivers.add(receiversagain.get(i));
									receiversagain.remove(i);
								}
							}
							Collections.sort(receiversagain, new order());
							for (i = 0; i < receiversagain.size(); i++) {
								receivers.add(receiversagain.get(i));
							}
							Message msg = new Message();
							msg.what = num;
							msg.obj = receivers;
							// handleMessage is called directly rather than sent, so the list
							// update runs at once on the thread delivering the response.
							myhandler.handleMessage(msg);
						} else if (reg.code == 10002) {
							Util.showTextToast(AddressManageActivity.this,
									"账户已过期，请重新登录");
							MyApp.DeleteUser();
							Intent intent = new Intent(AddressManageActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}
				});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetches the list again when the activity comes back from being stopped.
		postvolley(URLUtil.receivers, map, 1);
	}

	/**
	 * Adapter over the ordered list. Each row shows the name, masked phone, full address and
	 * default marker, and wires its three action buttons to requests or to the editor.
	 */
	class InformationAdapter extends BaseAdapter {

		Context context;
		List<ReceiversBean> receivers;

		public InformationAdapter(
				final AddressManageActivity activity,
				List<ReceiversBean> receivers) {
			super();
			context = activity;
			this.receivers = receivers;
		}

		@Override
		public int getCount() {
			return receivers.size();
		}

		@Override
		public Object getItem(int position) {
			return receivers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Views are inflated once per recycled row, and their children are cached in a
			// ViewHolder tag.
			if (convertView == null) {
				convertView = View.inflate(AddressManageActivity.this,
						R.layout.item_address, null);
				holder = new ViewHolder();
				holder.item_addr_name = (TextView) convertView
						.findViewById(R.id.item_addr_name);
				holder.item_addr_phone = (TextView) convertView
						.findViewById(R.id.item_addr_phone);
				holder.item_addr_addr = (TextView) convertView
						.findViewById(R.id.item_addr_addr);
				holder.item_addr_del_img = (ImageView) convertView
						.findViewById(R.id.item_addr_del_img);

				holder.item_addr_edit_img = (ImageView) convertView
						.findViewById(R.id.item_addr_edit_img);
				holder.item_addr_default = (ImageView) convertView
						.findViewById(R.id.item_addr_default);
				holder.item_addr_default_rela = (RelativeLayout) convertView
						.findViewById(R.id.item_addr_default_rela);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_addr_name.setText(receivers.get(position)
					.getReceiverName());
			// Keeps the first three characters and characters 7 to 10 of the mobile; for example,
			// 13812345678 becomes 138****5678. A number shorter than 11 characters makes substring
			// throw.
			String phone = receivers.get(position).getReceiverMobile()
					.substring(0, 3)
					+ "****"
					+ receivers.get(position).getReceiverMobile()
							.substring(7, 11);
			holder.item_addr_phone.setText(phone);

			// The address is the province, city and country names and the details, joined without
			// separators.
			String address = receivers.get(position).getProvinceName()
					+ receivers.get(position).getCityName()
					+ receivers.get(position).getCountryName()
					+ receivers.get(position).getDetails();
			holder.item_addr_addr.setText(address);
			// isDefault 0 marks the default address and draws the selected icon.
			if (receivers.get(position).getIsDefault() == 0) {
				holder.item_addr_default.setBackground(getResources()
						.getDrawable(R.drawable.item_balance_select));
			} else {
				holder.item_addr_default.setBackground(getResources()
						.getDrawable(R.drawable.cart_unselect));
			}

			holder.item_addr_del_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only non-default addresses (isDefault 1) can be deleted; the default one
					// gets a toast instead. num 2 makes the handler refetch after the server
					// replies with code 0.
					if (receivers.get(position).getIsDefault() == 1) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("username", MyApp.getUserName());
						map.put("token", MyApp.getUserToken());
						map.put("receiverId", receivers.get(
								position).getId()
								+ "");
						postvolley(URLUtil.removeaddress, map, 2);
					} else {
						Util.showTextToast(context, "默认地址不可删除");
					}
				}
			});

			holder.item_addr_edit_img
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ReceiversBean receiversBean = receivers
									.get(position);
							Intent intent = new Intent(
									AddressManageActivity.this,
									NewlyIncreasedActivity.class);
							intent.putExtra("recriver", receiversBean);
							startActivity(intent);
						}
					});
			holder.item_addr_default_rela
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Makes this row's address the default on the server, then refetches
							// through handler message 2.
							Map<String, String> map = new HashMap<String, String>();
							map.put("username", MyApp.getUserName());
							map.put("token", MyApp.getUserToken());
							map.put("receiverId", receivers.get(
									position).getId()
									+ "");
							postvolley(URLUtil.defaultaddress,
									map, 2);
						}
					});
			return convertView;
		}

		class ViewHolder {
			TextView item_addr_name;
			TextView item_addr_phone;
			TextView item_addr_addr;
			ImageView item_addr_del_img;
			ImageView item_addr_edit_img;
			ImageView item_addr_default;
			RelativeLayout item_addr_default_rela;
		}
	}

	/**
	 * Sorts by id in descending order: comparing ids 3 and 7 returns 4, so 7 comes first.
	 */
	class order implements Comparator<ReceiversBean> {
		@Override
		public int compare(ReceiversBean lhs, ReceiversBean rhs) {
			return rhs.getId() - lhs.getId();
		}
	}
}

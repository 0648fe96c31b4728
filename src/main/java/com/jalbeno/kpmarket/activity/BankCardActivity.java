/*
 * Shows the signed-in user's bank cards in a list whose rows can be swiped open. On creation it
 * posts the stored username and token to the card endpoint, parses the JSON reply into a
 * ResultBean, and sets a new InformationAdapter over the returned card list. Each row is a
 * SwipeLayout. Its swipe listener and the list's scroll listener share opendItems: they add rows
 * as they open, and they close and clear rows when another row starts opening or when the list
 * scrolls.
 */
package com.jalbeno.kpmarket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.CardListBean;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.jalbeno.kpmarket.view.SwipeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 银行卡主界面
 */
public class BankCardActivity extends Activity implements View.OnClickListener {
    private ListView listview;
    private RelativeLayout add_bank_card;
    /**
     * Rows whose swipe menu has fully opened. onOpen adds to it, onClose removes from it, and
     * onStartOpen and any scroll close every entry and empty it.
     */
    private ArrayList<SwipeLayout> opendItems = new ArrayList<SwipeLayout>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        ((TextView) findViewById(R.id.title_center_text)).setText("银行卡");
        listview = (ListView) findViewById(R.id.bank_card_list);
        add_bank_card = (RelativeLayout) findViewById(R.id.add_bank_card);
        RelativeLayout title_left_img = (RelativeLayout) findViewById(R.id.title_left_img);
        title_left_img.setOnClickListener(this);
        add_bank_card.setOnClickListener(this);
        // The card list is requested only here, so it is fetched once per activity instance.
        // onResume does not refresh it after returning from the add-card screen.
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        String url = URLUtil.card;
        postvolley(url, map);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bank_card:
                // The add entry opens AuthenticationActivity rather than a form on this screen.
                Intent intent = new Intent(this, AuthenticationActivity.class);
                startActivity(intent);
                break;

            case R.id.title_left_img:
                finish();
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are called as a pair so the analytics session covers
        // the time this screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //网络请求数据
    private void postvolley(String url, Map<String, String> map) {
        // A failed request is only logged, so the list keeps no adapter and stays empty.
        HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error", "连接失败---");
            }

            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                Message message = new Message();
                message.what = 1;
                Log.d("TAG", response + "+++++++++++++++++++++++++++++++++++++++++++");
                // The adapter is built from data.getCards() and replaces any adapter set before.
                ResultBean regi = JsonUtils.parseJson(response, ResultBean.class);
                listview.setAdapter(new InformationAdapter(BankCardActivity.this, regi.data.getCards()));

            }
        });

    }

    //listView绑定
    class InformationAdapter extends BaseAdapter {

        /**
         * Starts as the base context, but the constructor overwrites it with the caller's context,
         * which the delete button uses for its toast.
         */
        Context context = getBaseContext();
        List<CardListBean> list = new ArrayList<CardListBean>();

        public InformationAdapter(Context context, List<CardListBean> list) {
            this.context = context;
            // Keeps a reference to the given list, so getCount and getView read the caller's list
            // directly.
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its views looked up only once; recycled rows get their
            // cached ViewHolder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(BankCardActivity.this, R.layout.item_bank_card, null);
                holder = new ViewHolder();
                holder.bank_card_name = (TextView) convertView.findViewById(R.id.bank_card_name);
                holder.bank_card_type = (TextView) convertView.findViewById(R.id.bank_card_type);
                holder.bank_card_num = (TextView) convertView.findViewById(R.id.bank_card_num);
                holder.tv_del= (Button) convertView.findViewById(R.id.bank_card_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.bank_card_name.setText(list.get(position).getBankname());
            // Concatenating with "" turns the card type into a String, so the CharSequence
            // overload of setText is used.
            holder.bank_card_type.setText(list.get(position).getCardType()+"");
            holder.bank_card_num.setText(list.get(position).getCardNo());

            // The delete button only shows a short toast; it sends no request and leaves the list
            // unchanged.
            holder.tv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Util.showTextToast(context, "jiechubangding");
                }
            });

            // This listener is set again on every getView call; each call replaces the last, so
            // one scroll listener is active at a time.
            listview.setOnScrollListener(new ListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    //滑动时收起所有已打开的侧滑菜单
                    for (SwipeLayout sl : opendItems) {
                        sl.close();
                    }
                    opendItems.clear();
                }
            });

            // The cast needs the root of item_bank_card to be a SwipeLayout; any other root view
            // throws ClassCastException here.
            SwipeLayout sl = (SwipeLayout) convertView;
            sl.setSwipeLayoutListener(new SwipeLayout.OnSwipeLayoutListener() {

                @Override
                public void onStartOpen(SwipeLayout mSwipeLayout) {
                    // Closing the rows already open before this one opens keeps at most one menu
                    // open once the swipe finishes.
                    for (SwipeLayout sl : opendItems) {
                        sl.close();
                    }
                    opendItems.clear();
                }

                @Override
                public void onStartClose(SwipeLayout mSwipeLayout) {
                }

                @Override
                public void onOpen(SwipeLayout mSwipeLayout) {
                    opendItems.add(mSwipeLayout);
                }

                @Override
                public void onDraging(SwipeLayout mSwipeLayout) {
                }

                @Override
                public void onClose(SwipeLayout mSwipeLayout) {
                    opendItems.remove(mSwipeLayout);
                }
            });

            return convertView;
        }


        class ViewHolder {
            /**
             * Cached views for one row, stored in the row's tag.
             */
            TextView bank_card_name, bank_card_type, bank_card_num;
            Button tv_del;
        }
    }

}

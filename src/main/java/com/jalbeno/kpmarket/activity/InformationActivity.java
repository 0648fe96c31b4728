/*
 * Fetches the user's messages with a Volley POST of username and token, then lists them with an
 * icon and title that depend on message type. The response callback replaces the shared list
 * field. It then calls myhandler.handleMessage directly with what 1, which either shows the empty
 * panel or sets a new InformationAdapter that reads that field. Tapping a row opens
 * OrderDetailActivity for types 0 and 1, or DiscountDetailsActivity for type 2, and passes the
 * message's sn. The request goes out before the views are looked up, so the handler relies on
 * those lookups finishing in onCreate before the response arrives.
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
import com.jalbeno.kpmarket.bean.MessagesBean;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息
 */
public class InformationActivity extends Activity implements View.OnClickListener {
    ListView information_list;
    /**
     * Messages from the last response. The adapter reads this field on every call, so it always
     * follows the current reference.
     */
    List<MessagesBean> list = new ArrayList<MessagesBean>();
    RelativeLayout activity_information_no_rel;
    /**
     * The response callback invokes this directly instead of posting to the queue, so it runs on
     * the thread that delivers the Volley callback.
     */
    Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:
                    // Only code 1 is handled. An empty list swaps the list view for the empty
                    // panel, and nothing on this screen hides that panel again.
                    if (list.size() == 0) {
                        activity_information_no_rel.setVisibility(View.VISIBLE);
                        information_list.setVisibility(View.GONE);
                    } else {
                        information_list.setAdapter(new InformationAdapter(InformationActivity.this));
                    }
                    break;
            }
        }
    };

    /*
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        TextView title_center_text = (TextView) findViewById(R.id.title_center_text);
        title_center_text.setText("消息");

        Map<String, String> map = new HashMap<String, String>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        // With no connection, no request is made. The list stays empty, no empty panel appears,
        // and only the toast is shown.
        if (Util.checkConnection(this)) {
            // 发起网络请求
            postvolley(URLUtil.message, map);

        } else {
            Util.showTextToast(this, "网络连接已断开");
        }

        activity_information_no_rel = (RelativeLayout) findViewById(R.id.activity_information_no_rel);

        RelativeLayout title_left_img = (RelativeLayout) findViewById(R.id.title_left_img);
        title_left_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This second call replaces the anonymous listener set just above, so back clicks go to
        // onClick. Both paths end in finish().
        title_left_img.setOnClickListener(this);

        information_list = (ListView) findViewById(R.id.information_list);

        information_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //交易消息，进入详情页
                if (list.get(position).getType() == 0) {
                    Intent intent = new Intent(InformationActivity.this, OrderDetailActivity.class);
                    intent.putExtra("sn_to_orderdetail", list.get(position).sn);
                    startActivity(intent);

                    // 收货消息
                } else if (list.get(position).getType() == 1) {
                    Intent intent = new Intent(InformationActivity.this, OrderDetailActivity.class);
                    intent.putExtra("sn_to_orderdetail", list.get(position).sn);
                    startActivity(intent);

                    // 贴现消息
                } else if (list.get(position).getType() == 2) {
                    Intent intent = new Intent(InformationActivity.this, DiscountDetailsActivity.class);
                    intent.putExtra("order", list.get(position).sn);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(InformationActivity.this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(InformationActivity.this);
    }

    //////////////////////////////////////
    // 网络请求
    //
    private void postvolley(String url, Map<String, String> map) {
        // On failure only a log line is written. The screen keeps a blank list with neither rows
        // nor the empty panel.
        HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error", "连接失败---");
            }

            @Override
            public void onResponse(String response) {
                // The list field becomes reg.data.getMessages(). The handler then calls size() on
                // whatever that returned.
                ResultBean reg = JsonUtils.parseJson(response, ResultBean.class);
                list = reg.data.getMessages();
                Message msg = new Message();
                msg.what = 1;
                myhandler.handleMessage(msg);
            }

        });
    }


    /**
     * 自定义 Adapter
     **/
    class InformationAdapter extends BaseAdapter {
        /**
         * Initialised from the activity's base context when the adapter is created. getView
         * inflates rows with the activity itself instead.
         */
        Context context = getBaseContext();

        public InformationAdapter(InformationActivity informationActivity) {
            super();
        }

        @Override
        public int getCount() {
            // The count and the items come from the activity's list field at the moment of the
            // call, not from a copy taken at construction.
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
        public View getView(int position, View convertView, ViewGroup parent) {

            // Holder pattern. A new row is inflated and its child views are cached in its tag only
            // when no recycled view is supplied.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(InformationActivity.this, R.layout.item_information, null);
                holder = new ViewHolder();
                holder.information_image = (ImageView) convertView.findViewById(R.id.information_image);
                holder.information_name = (TextView) convertView.findViewById(R.id.information_name);
                holder.information_content = (TextView) convertView.findViewById(R.id.information_content);
                holder.information_time = (TextView) convertView.findViewById(R.id.information_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 购物消息
            if (list.get(position).getType() == 0) {
                holder.information_image.setBackground(getResources().getDrawable(R.drawable.message_shopping));
                holder.information_name.setText("购物消息");

                // 收货消息
            } else if (list.get(position).getType() == 1) {
                holder.information_image.setBackground(getResources().getDrawable(R.drawable.message_delivery));
                holder.information_name.setText("收货消息");

                // 贴现消息
            } else if (list.get(position).getType() == 2) {
                holder.information_image.setBackground(getResources().getDrawable(R.drawable.message_receive));
                holder.information_name.setText("贴现消息");
            }
            // The creation time is passed through Util.getDateToString for display.
            holder.information_time.setText(Util.getDateToString(list.get(position).getCreateTime()));
            return convertView;
        }

        class ViewHolder {
            ImageView information_image;
            TextView information_name;
            TextView information_content;
            TextView information_time;

        }
    }
}

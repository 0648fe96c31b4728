/*
 * Shows the current user's saved products in a pull-to-refresh list and lets the user clear them
 * all. Requests go through postvolley with the user's name and token. A reply with code 0 replaces
 * the list field, and a message to myhandler then redraws the list or shows the empty panel. Code
 * 10002 drops the stored user and opens the login screen. Clearing builds a comma-joined id string
 * and posts it through the same postvolley. That reply is handled like a list load, so the code-0
 * branch sets the list again from its data.
 */
package com.jalbeno.kpmarket.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.adapter.ProductCollectsAdapter;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ProductBean;
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Starts empty and is replaced by each code-0 reply. The clear button and the confirm dialog
     * both read it to decide what to send.
     */
    List<ProductInfo> list = new ArrayList<>();
    PullToRefreshListView product_collect_list;
    /**
     * Built once in onCreate, so every pull-to-refresh resends the name and token that were
     * current at creation.
     */
    private Map<String, String> map;
    private RelativeLayout activity_collect_no_rel;
    private TextView activity_collect_no_text;
    private ProgressBar progressBar;
    private AlertDialog dialogMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        TextView title_center_text = (TextView) findViewById(R.id.title_center_text);
        title_center_text.setText("快品收藏");
        product_collect_list = (PullToRefreshListView) findViewById(R.id.product_collect_list);
        RelativeLayout title_left_img = (RelativeLayout) findViewById(R.id.title_left_img);
        activity_collect_no_rel = (RelativeLayout) findViewById(R.id.activity_collect_no_rel);
        activity_collect_no_text = (TextView) findViewById(R.id.activity_collect_no_text);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_store);
        TextView title_right_img = (TextView) findViewById(R.id.title_right_img);
        title_right_img.setVisibility(View.VISIBLE);
        title_right_img.setText("清空");

        map = new HashMap<>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        // The first load runs straight from onCreate, before the listeners are set. The progress
        // bar stays visible until a reply or error hides it.
        postvolley(URLUtil.productCollection, map);
        title_right_img.setOnClickListener(this);
        title_left_img.setOnClickListener(this);
        product_collect_list.setOnRefreshListener(
                //下拉刷新执行回调方法
                new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        postvolley(URLUtil.productCollection, map);
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img:
                finish();
                break;
            case R.id.title_right_img:
                // A null or empty list shows a toast instead of the dialog, so the clear request
                // never goes out with an empty id string.
                if (list == null || list.size() == 0) {
                    Util.showTextToast(CollectActivity.this,"没有收藏");
                } else {
                    openDialog(this);
                }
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
     * 访问网络
     */

    private void postvolley(final String path, Map<String, String> map) {
        // Each call sends its own map. The collection load and the clear request share this
        // callback, so their replies are parsed the same way.
        HttpUtils.postVolley(MyApp.getMyContext(), path, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error", "连接失败---");
                // On error the progress bar is hidden and the pull-to-refresh indicator is ended,
                // so the list can be pulled again.
                progressBar.setVisibility(View.INVISIBLE);
                product_collect_list.onRefreshComplete();
                Util.showTextToast(CollectActivity.this, "网络出现问题");
            }

            @Override
            public void onResponse(String response) {
                // The progress bar is hidden whatever the code is. Codes other than 0 and 10002 do
                // nothing further.
                ProductBean reg = JsonUtils.parseJson(response, ProductBean.class);
                progressBar.setVisibility(View.INVISIBLE);
                if (reg.code == 0) {
                    list = reg.data.productCollectionList;
                    // The list is assigned first and the message is sent afterwards, so
                    // handleMessage reads the new list when it redraws.
                    Message msg = new Message();
                    msg.what = 1;
                    myhandler.sendMessage(msg);
                } else if (reg.code == 10002) {
                    Util.showTextToast(CollectActivity.this, "账户已过期，请重新登录");
                    // The stored user is removed before the login screen opens. This activity
                    // stays open underneath.
                    MyApp.DeleteUser();
                    Intent intent = new Intent(CollectActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * listview显示
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //设置刷新完成
                product_collect_list.onRefreshComplete();
                // An empty or missing list hides the list and shows the empty panel. The list is
                // not made visible again when later data arrives in this branch.
                if (list == null || list.size() == 0) {
                    product_collect_list.setVisibility(View.GONE);
                    activity_collect_no_rel.setVisibility(View.VISIBLE);
                    activity_collect_no_text.setText("您还没有收藏过商品");
                } else {
                    // A new adapter is built on each refresh from the current list, using the two
                    // item layouts and the flag 1.
                    product_collect_list.setAdapter(new ProductCollectsAdapter(CollectActivity.this,
                            R.layout.item_content, R.layout.item_action, list,1));
                }
            }
        }
    };

    /**
     * 删除dialog
     */
    public void openDialog(Context con) {
        MyApp.setUserSetPaypass(1);
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setMessage("确定要清空关注吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Util.checkConnection(CollectActivity.this)) {
                    // Joins the product ids and leaves out the last comma. For example, ids 3, 8
                    // and 11 give "3,8,11".
                    StringBuffer str = new StringBuffer();
                    for (int i = 0; i < list.size(); i++) {
                        String ids = list.get(i).id + "";
                        if (i == list.size() - 1) {
                            str.append(ids);
                        } else {
                            str.append(ids + ",");
                        }
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("username", MyApp.getUserName());
                    map.put("token", MyApp.getUserToken());
                    map.put("ids", str.toString());
                    if (Util.checkConnection(CollectActivity.this)) {
                        // The progress bar is shown after the request is queued and is hidden
                        // again by either callback.
                        postvolley(URLUtil.productCancel, map);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        Util.showTextToast(CollectActivity.this, "当前无网络");
                    }
                } else {
                    Util.showTextToast(CollectActivity.this, "请连接网络后重试");
                }
            }
        });
        builder.setNegativeButton("取消", null);
        dialogMenu = builder.create();
        dialogMenu.show();
        // The window animation and gravity are set after show(), when the dialog's window is in
        // place.
        dialogMenu.setCancelable(true);
        Window dialogWindow = dialogMenu.getWindow();
        dialogWindow.setWindowAnimations(R.style.my_style);
        dialogWindow.setGravity(Gravity.CENTER);
    }
}

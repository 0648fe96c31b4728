/*
 * Shows the stores the user follows and lets them unfollow all of them at once. onCreate sends the
 * cached username and token to the store-collection endpoint, and pull-to-refresh repeats that
 * request with the same map. Both requests go through postvolley. On success it stores the
 * returned storeCollectionList in the shared list field and posts message 1 to myhandler, which
 * binds that list to the pull-to-refresh view or shows the empty-state panel. The clear button
 * reads list to decide whether to open the confirmation dialog, whose confirm action sends the
 * listed storeIds to the cancel endpoint through the same postvolley path.
 */
package com.jalbeno.kpmarket.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.jalbeno.kpmarket.adapter.StoreAttentAdapter;
import com.jalbeno.kpmarket.adapter.StoreAttentsAdapter;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.bean.StoreCollectBean;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionActivity extends AppCompatActivity implements View.OnClickListener {
    private StoreAttentAdapter adapter;
    private PullToRefreshListView product_collect_list;
    /**
     * Shared state: it is replaced on each successful response, read by the handler to build the
     * adapter, and read by onClick and openDialog to build the clear request; it stays null until
     * the first success.
     */
    private List<StoreCollectBean> list;
    /**
     * Login parameters built once in onCreate and reused by every pull-to-refresh; the cancel
     * request builds its own map instead.
     */
    private Map<String, String> map;
    private AlertDialog dialogMenu;
    private ProgressBar progressBar;
    private RelativeLayout activity_collect_no_rel;
    private TextView activity_collect_no_text;

    Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled, and that is the only value postvolley sends.
            if (msg.what == 1) {
                product_collect_list.onRefreshComplete();

                // A null or empty list (for example 0 followed stores) hides the list view and
                // shows the placeholder with its message. A non-empty list gets a new adapter
                // built from the item_contents and item_actions layouts.
                if(list!=null&&list.size()!=0){
                    product_collect_list.setAdapter(new StoreAttentsAdapter(AttentionActivity.this, R.layout.item_contents, R.layout.item_actions, list));
                }else {
                    product_collect_list.setVisibility(View.GONE);
                    activity_collect_no_rel.setVisibility(View.VISIBLE);
                    activity_collect_no_text.setText("您还没有关注过任何店铺");
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);

        TextView title_center_text = (TextView) findViewById(R.id.title_center_text);
        title_center_text.setText("品牌关注");

        TextView title_right_img = (TextView) findViewById(R.id.title_right_img);
        title_right_img.setVisibility(View.VISIBLE);
        title_right_img.setText("清空");
        product_collect_list = (PullToRefreshListView) findViewById(R.id.product_collect_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_store);
        RelativeLayout title_left_img = (RelativeLayout) findViewById(R.id.title_left_img);
        activity_collect_no_rel = (RelativeLayout) findViewById(R.id.activity_collect_no_rel);
        activity_collect_no_text = (TextView) findViewById(R.id.activity_collect_no_text);

        //本地缓存的用户名和 token
        map = new HashMap<>();
        map.put("username", MyApp.getUserName());
        map.put("token",MyApp.getUserToken());
        // The first load starts here; the progress bar stays visible until postvolley's response
        // or error callback hides it.
        postvolley(URLUtil.storeCollection, map);
        title_right_img.setOnClickListener(this);
        title_left_img.setOnClickListener(this);
        product_collect_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                postvolley(URLUtil.storeCollection, map);
            }
        });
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

    // 联网请求数据
    private void postvolley(String url, final Map<String, String> map) {
        HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error", "连接失败---");
                // On failure the spinner and the pull-to-refresh indicator are both stopped, so
                // the pull gesture can be used again, and a toast tells the user.
                progressBar.setVisibility(View.INVISIBLE);
                product_collect_list.onRefreshComplete();
                Util.showTextToast(AttentionActivity.this, "网络出现问题");
            }

            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.INVISIBLE);
                ResultBean reg = JsonUtils.parseJson(response, ResultBean.class);
                // Code 0 means success; any other code is only logged, so the list and the views
                // stay as they were.
                if (reg.code == 0) {
                    //请求数据成功
                    list = reg.data.storeCollectionList;// 存放店铺信息
                    // The new list is handed to the views by posting message 1 to myhandler, not
                    // by updating them here.
                    Message msg = new Message();
                    msg.what = 1;
                    myhandler.sendMessage(msg);
                } else {
                    Log.d("TAG", reg.message);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img:
                this.finish();
                break;
            case R.id.title_right_img:
                // With nothing followed there is nothing to clear, so a toast is shown and the
                // dialog does not open.
                if (list == null || list.size() == 0) {
                    Util.showTextToast(this, "没有关注");
                    return;
                }
                openDialog(this);
                break;
        }
    }

    public void openDialog(Context con) {
        MyApp.setUserSetPaypass(1);
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setMessage("确定要清空关注吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 网络连接调取取消关注的借口

                if (Util.checkConnection(AttentionActivity.this)) {
                    // Joins the storeIds with commas and no trailing comma. For example, ids 3, 8
                    // and 15 give "3,8,15", because the last index is appended without a
                    // separator.
                    StringBuffer str = new StringBuffer();
                    for (int i = 0; i < list.size(); i++) {
                        String ids = list.get(i).storeId + "";
                        if (i == list.size() - 1) {
                            str.append(ids);
                        } else {
                            str.append(ids + ",");
                        }
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("username", MyApp.getUserName());
                    map.put("token",MyApp.getUserToken());
                    map.put("ids", str.toString());
                    // The spinner is shown here and hidden again by postvolley's response or error
                    // callback.
                    progressBar.setVisibility(View.VISIBLE);
                    // 访问网络接口请求取消关注
                    // 成功后 onResponse 以服务器返回的剩余关注列表替换本地列表
                    postvolley(URLUtil.storeCancel, map);
                } else {
                    Util.showTextToast(AttentionActivity.this, "请连接网络后重试");
                }

            }
        });
        builder.setNegativeButton("取消", null);
        dialogMenu = builder.create();
        dialogMenu.show();
        // Cancelable, so the back key can dismiss the dialog without sending a request, just like
        // the negative button.
        dialogMenu.setCancelable(true);
        Window dialogWindow = dialogMenu.getWindow();
        // The custom window animation style and centered gravity are applied to the dialog that
        // was just shown.
        dialogWindow.setWindowAnimations(R.style.my_style);
        dialogWindow.setGravity(Gravity.CENTER);
    }

}

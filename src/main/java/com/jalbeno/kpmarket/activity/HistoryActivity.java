/*
 * Shows the browsing history stored on the device in a pull-to-refresh list, and lets the user
 * clear it. On create, and again on every pull, a background thread reads the records through
 * MySqliteUtil.selete and posts them to myhandler. A what of 1 carries the list, and a what of 2
 * means selete returned null. On the main thread the handler either replaces the shared list field
 * and builds a new adapter, or hides the list and shows the empty panel. The 清空 button checks that
 * same field to decide whether to offer the confirm dialog.
 */
package com.jalbeno.kpmarket.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.adapter.ProductCollectsAdapter;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.sqlite.MySqliteUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Rows last loaded. The handler replaces this field, and onClick reads it. It starts empty, so
     * tapping 清空 before the first load only shows a toast.
     */
    List<ProductInfo> list = new ArrayList<ProductInfo>();
    PullToRefreshListView product_collect_list;
    /**
     * The activity is constructed on the UI thread, so this handler is bound to the main looper.
     * The reader threads can post to it, and views are changed only here.
     */
    Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //=========================足迹列表
            if (msg.what == 1) {

                // Stops the pull-to-refresh indicator. This runs for the load started in onCreate
                // as well as for a user pull.
                product_collect_list.onRefreshComplete();
                // Empties the previous list object before the field is pointed at the new list
                // taken from msg.obj.
                list.clear();
                list = (List<ProductInfo>) msg.obj;
                // A new adapter is built on each load. It gets the two row layouts and the freshly
                // loaded list.
                product_collect_list.setAdapter(new ProductCollectsAdapter(HistoryActivity.this, R.layout.item_content, R.layout.item_action, list, 2));

                //============= 空
            } else if (msg.what == 2) {
                // A null from selete is the only case treated as empty. The list is hidden, and
                // the empty panel is shown with its message.
                product_collect_list.setVisibility(View.GONE);
                activity_collect_no_rel.setVisibility(View.VISIBLE);
                activity_collect_no_text.setText("您还没有浏览过任何商品");
            }

        }

        ;
    };
    RelativeLayout activity_collect_no_rel;
    TextView activity_collect_no_text;
    private AlertDialog dialogMenu;

    /**
     * onCreate
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);

        TextView title_center_text = (TextView) findViewById(R.id.title_center_text);
        title_center_text.setText("足迹");

        TextView title_right_img = (TextView) findViewById(R.id.title_right_img);
        title_right_img.setVisibility(View.VISIBLE);
        // Hides the title bar's progress bar. The right-hand title view is turned into a text
        // button labelled 清空.
        findViewById(R.id.progressBar_store).setVisibility(View.INVISIBLE);
        title_right_img.setText("清空");

        product_collect_list = (PullToRefreshListView) findViewById(R.id.product_collect_list);
        activity_collect_no_rel = (RelativeLayout) findViewById(R.id.activity_collect_no_rel);
        activity_collect_no_text = (TextView) findViewById(R.id.activity_collect_no_text);

        RelativeLayout title_left_img = (RelativeLayout) findViewById(R.id.title_left_img);


        Map<String, String> map = new HashMap<String, String>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());

        title_right_img.setOnClickListener(this);
        title_left_img.setOnClickListener(this);

        // Reads the database off the main thread. A non-null but empty list is still sent with
        // what 1, so it reaches the adapter and the empty panel stays hidden.
        new Thread() {
            public void run() {
                super.run();
                //=====================================读取数据......
                MySqliteUtil mysqlite = new MySqliteUtil(HistoryActivity.this);
                List<ProductInfo> lists = mysqlite.selete();
                if (lists == null) {
                    Message msg = new Message();
                    msg.what = 2;
                    myhandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = lists;
                    myhandler.sendMessage(msg);
                }
            }

            ;
        }.start();

        // Each pull re-runs the same read as onCreate, so the rows reflect the current contents of
        // the table.
        product_collect_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                new Thread() {
                    public void run() {
                        super.run();
                        //=====================================读取数据......
                        MySqliteUtil mysqlite = new MySqliteUtil(HistoryActivity.this);
                        List<ProductInfo> lists = mysqlite.selete();
                        if (lists == null) {
                            Message msg = new Message();
                            msg.what = 2;
                            myhandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = lists;
                            myhandler.sendMessage(msg);
                        }
                    }

                    ;
                }.start();

            }
        });
    }

    ;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.title_left_img:
                finish();
                break;
            case R.id.title_right_img:
                // Before anything has loaded, or after clearing, a toast is shown instead of the
                // confirm dialog.
                if (list == null || list.size() == 0) {
                    Util.showTextToast(HistoryActivity.this, "没有浏览记录");
                } else {
                    openDialog(HistoryActivity.this);
                }
                break;
        }
    }

    /**
     * Only the positive button does anything. It deletes through MySqliteUtil.delete and then
     * empties the in-memory list, so a second tap on 清空 only shows the toast.
     */
    public void openDialog(Context con) {
        MyApp.setUserSetPaypass(1);
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setMessage("确定要清空历史记录吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion runs only when Util.checkConnection reports a connection. Otherwise
                // nothing is removed and a toast asks the user to connect.
                if (Util.checkConnection(HistoryActivity.this)) {
                    MySqliteUtil mysqlite = new MySqliteUtil(HistoryActivity.this);
                    mysqlite.delete();
                    list.clear();
                    product_collect_list.setVisibility(View.GONE);
                    // The empty panel is shown without re-querying. Its text is set only on the
                    // what 2 path, so here it shows whatever text it already holds.
                    activity_collect_no_rel.setVisibility(View.VISIBLE);

                } else {
                    Util.showTextToast(HistoryActivity.this, "请连接网络后重试");
                }
            }
        });
        builder.setNegativeButton("取消", null);
        dialogMenu = builder.create();
        dialogMenu.show();
        // The animation style and centring are applied after show(), on the dialog's live window.
        dialogMenu.setCancelable(true);
        Window dialogWindow = dialogMenu.getWindow();
        dialogWindow.setWindowAnimations(
                R.style.my_style);
        dialogWindow.setGravity(Gravity.CENTER);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause below, so Umeng analytics can time this page while it
        // is visible.
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows the tracking entries for one shipment. onCreate reads the courier code and tracking number
 * from the intent and posts them, with the user's name and token, to the express URL. On result
 * code 0 the parsed ResultBean goes to mHandler as message 1, which binds the nested tracking list
 * to the ListView. Network errors are only logged and other codes do nothing, so the list stays
 * empty in those cases.
 */
package com.jalbeno.kpmarket.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.adapter.EsperssageAdapter;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ExpressDataBeab;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressageActivity extends AppCompatActivity {
    ListView lv;
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                ResultBean resultBean = (ResultBean) msg.obj;
                // The tracking entries sit four levels below the response's data object.
                List<ExpressDataBeab> list = resultBean.getData().expressData.jsonResult.lastResult.data;
                lv.setAdapter(new EsperssageAdapter(ExpressageActivity.this,list));

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expressage);
        String expressCode = getIntent().getStringExtra("expressCode");
        String  expressSn= getIntent().getStringExtra("expressSn");
        ((TextView)findViewById(R.id.title_center_text)).setText("物流详情");
        RelativeLayout title_left = (RelativeLayout) findViewById(R.id.title_left_img);
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExpressageActivity.this.finish();
            }
        });
        // Assigned before the request is sent, because the handler sets its adapter when the
        // response arrives.
        lv = (ListView) findViewById(R.id.lv_expressage);
        Map<String,String> maps = new HashMap<String, String>();
        maps.put("username", MyApp.getUserName());
        maps.put("token",MyApp.getUserToken());
        maps.put("expresscode",expressCode);
        maps.put("expresssn",expressSn);
        postvolley(URLUtil.express, maps);
    }
    public void postvolley(String url, Map<String, String> maps) {
        HttpUtils.postVolley(MyApp.getMyContext(), url, maps, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error", "连接失败---");
            }

            @Override
            public void onResponse(String response) {
                // Only code 0 is acted on; the whole bean travels in msg.obj so the handler can
                // read the tracking data from it.
                final ResultBean resultBean = JsonUtils.parseJson(response, ResultBean.class);
                if (resultBean.code == 0) {
                    Message msg =new Message();
                    msg.what=1;
                    msg.obj=resultBean;
                    mHandler.sendMessage(msg);
                    }
            }
        });
    }

}

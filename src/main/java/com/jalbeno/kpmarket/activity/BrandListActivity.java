/*
 * Shows every brand in a plain text list. onCreate wires the back button and the item click, then
 * loadData requests the home URL. The parsed HomeBean's brandList is kept in a field, and its
 * names are fed to an ArrayAdapter. A tap uses the row position to look up that brand's storeId in
 * the same field and opens BrandShopActivity with it, so the field and the adapter must always
 * come from the same list.
 */
package com.jalbeno.kpmarket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.bean.HomeBean;
import com.jalbeno.kpmarket.utils.ToastUtils;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌街全部品牌：首页数据中的brandList，点击进入店铺
 */
public class BrandListActivity extends Activity {

    private ListView lv_brand;
    /**
     * Set only when a home response arrives. Rows exist only after the adapter is set from this
     * list, so an item click always finds it filled.
     */
    private List<HomeBean.Brand> brandList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_list);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("品牌街");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_brand = (ListView) findViewById(R.id.lv_brand);
        lv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BrandListActivity.this, BrandShopActivity.class);
                // storeId is narrowed to int before it is passed as the to_store extra.
                intent.putExtra("to_store", (int) brandList.get(position).storeId);
                startActivity(intent);
            }
        });
        loadData();
    }

    private void loadData() {
        HttpUtils.getVolley(this, URLUtil.HOME, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.showToast("网络出现问题");
            }

            @Override
            public void onResponse(String s) {
                HomeBean homeBean = JsonUtils.parseJson(s, HomeBean.class);
                // A response code of 10003 shows the maintenance toast and leaves the list without
                // an adapter.
                if (homeBean.code == 10003) {
                    ToastUtils.showToast("服务器维护中");
                } else {
                    brandList = homeBean.data.brandList;
                    // Names are copied in list order, so row n shows the name of brandList entry
                    // n, which keeps the click lookup aligned.
                    List<String> names = new ArrayList<>();
                    for (HomeBean.Brand brand : brandList) {
                        names.add(brand.name);
                    }
                    lv_brand.setAdapter(new ArrayAdapter<String>(BrandListActivity.this, android.R.layout.simple_list_item_1, names));
                }
            }
        });
    }
}

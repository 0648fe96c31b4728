/*
 * Shows the category list and a search bar. The first onCreateView requests the categories and
 * then inflates and caches the layout, and later calls return the cached view. A successful
 * response stores the list and builds the ListView adapter from it, while an expired session
 * clears the user and opens the login screen. Tapping a row opens the goods list for that
 * category, and tapping the search bar opens the search screen.
 */
package com.jalbeno.kpmarket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.activity.GoodsListActivity;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.activity.SearchActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.CategoryBean;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.Constants;
import com.jalbeno.kpmarket.utils.ToastUtils;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;

import java.util.List;

public class CategoryFragment extends Fragment implements View.OnClickListener {
    /**
     * Stays null until a successful response; CategoryAdapter and the row click handler read it,
     * so initListView runs only after it is set.
     */
    private List<CategoryBean> mCateList;

    private View layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view means the request runs only once per fragment instance; the view
        // itself is detached from its old parent in onDestroy.
        if (layout != null) {
            return layout;
        }
        loadData();
        layout = inflater.inflate(R.layout.fragment_category, container, false);
        layout.findViewById(R.id.rllayout_cate_searchbar).setOnClickListener(this);
        return layout;
    }

    public void loadData() {
        String url = URLUtil.CATEGORY;
        HttpUtils.getVolley(MyApp.getMyContext(), url, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("CategoryData", "----连接错误----");
                ToastUtils.showToast("网络出现问题");
            }

            @Override
            public void onResponse(String s) {
                Log.d("CategoryResponse", s);
                ResultBean resultBean = JsonUtils.parseJson(s, ResultBean.class);
                // Code 0 fills the list and 10002 means the session expired; any other code is
                // ignored with no message.
                if (resultBean.code == 0) {
                    mCateList = resultBean.getData().getCategoryList();
                    initListView();
                } else if (resultBean.code == 10002) {
                    Util.showTextToast(getActivity(), "账户已过期，请重新登录");
                    // MyApp.DeleteUser runs before the attached check, so the user is cleared even
                    // when the fragment has already left its activity.
                    MyApp.DeleteUser();
                    if (getActivity() == null) return;
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewGroup parent;
        // A view can have only one parent, so the cached layout is detached here to let it be
        // added again.
        if ((parent = (ViewGroup) layout.getParent()) != null) {
            parent.removeView(layout);
        }
    }

    public void initListView() {
        ListView lv_category = (ListView) layout.findViewById(R.id.lv_category);
        CategoryAdapter mAdapter = new CategoryAdapter();
        lv_category.setAdapter(mAdapter);
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mCateList directly.
                gotoGoodsList(mCateList.get(position));
            }
        });
    }

    public void gotoGoodsList(CategoryBean categoryBean) {
        Intent intent = new Intent(MyApp.getMyContext(), GoodsListActivity.class);
        // The category travels as an extra, so CategoryBean must be Serializable or Parcelable;
        // from_where carries the FROM_CATEGORY flag.
        intent.putExtra("to_goodsList", categoryBean);
        intent.putExtra("from_where", Constants.INTENT_FLAG.FROM_CATEGORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rllayout_cate_searchbar:
                startActivity(new Intent(MyApp.getMyContext(), SearchActivity.class));
                break;
        }
    }

    /**
     * Reads mCateList directly, so it must be created only once the list is set, as initListView
     * does.
     */
    public class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCateList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled; the ViewHolder kept in the view's tag
            // saves a findViewById call on each reuse.
            if (convertView == null) {
                convertView = View.inflate(MyApp.getMyContext(), R.layout.item_category_lv, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_catelist = (TextView) convertView.findViewById(R.id.tv_cate_list);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_catelist.setText(mCateList.get(position).getName());
            return convertView;
        }

        class ViewHolder {
            TextView tv_catelist;
        }
    }


}

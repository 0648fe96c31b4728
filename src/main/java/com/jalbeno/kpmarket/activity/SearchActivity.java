/*
 * Lets the user type a keyword or pick a past one, then opens GoodsListActivity with it and closes
 * itself. History lives in the key-value store behind PreUtils. saveHistory writes it under keys
 * "0", "1", … and getHistory reads it back, newest first, into mHistoryList, which SearchAdapter
 * shows. onCreate must call getHistory before initListView, because that list decides whether the
 * history list or the empty-history hint appears. A TextWatcher swaps the back and search buttons
 * depending on whether the box is empty.
 */
package com.jalbeno.kpmarket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.utils.Constants;
import com.jalbeno.kpmarket.utils.PreUtils;
import com.jalbeno.kpmarket.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索
 */
public class SearchActivity extends Activity implements View.OnClickListener {
    private EditText etSearch;
    private Button btn_his_clear;
    private TextView tv_search_search, tv_search_back;
    /**
     * Past keywords, newest first and without duplicates; getHistory rebuilds it and SearchAdapter
     * reads it by position.
     */
    private List<String> mHistoryList;
    private String mSearchText;
    private SearchAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        getHistory();
        initListView();
        setOnListener();
    }

    public void initView() {
        etSearch = (EditText) findViewById(R.id.et_search);
        tv_search_search = (TextView) findViewById(R.id.tv_search_search);
        tv_search_back = (TextView) findViewById(R.id.tv_search_back);
        btn_his_clear = (Button) findViewById(R.id.btn_search_his_clear);
        // watcher is a field initializer, so it already exists here when onCreate runs.
        etSearch.addTextChangedListener(watcher);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, whatever its actionId, runs the search, and returning true
                // marks the action as handled.
                Search();
                return true;
            }
        });

    }

    public void setOnListener() {
        findViewById(R.id.iv_search_clear).setOnClickListener(this);
        tv_search_search.setOnClickListener(this);
        tv_search_back.setOnClickListener(this);
        btn_his_clear.setOnClickListener(this);
    }

    public void initListView() {
        // With no history the adapter is never created, the clear button is hidden and the empty
        // hint is shown instead.
        if (mHistoryList.isEmpty()) {
            btn_his_clear.setVisibility(View.GONE);
            findViewById(R.id.tv_search_nohis).setVisibility(View.VISIBLE);
        } else {
            ListView lv_search = (ListView) findViewById(R.id.lv_search);
            searchAdapter = new SearchAdapter();
            lv_search.setAdapter(searchAdapter);
            lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Putting the chosen entry in the box first lets Search read it the same way
                    // as typed text.
                    etSearch.setText(mHistoryList.get(position));
                    Search();
                }
            });
        }
    }

    public void Search() {
        // Trimming means input of only spaces counts as empty and shows the toast.
        mSearchText = etSearch.getText().toString().trim();
        if (!mSearchText.equals("")) {
            // go2GoodsList and saveHistory both read mSearchText, so it must be set above before
            // either runs; finish then closes this screen so going back skips it.
            go2GoodsList();
            saveHistory();
            finish();
        } else {
            ToastUtils.showToast("搜索输入不能为空");
        }
    }

    public void saveHistory() {
        // The new entry's key is the number of entries PreUtils.getAll returns: with keys "0" to
        // "2" stored, it is written under "3". getHistory relies on keys running from 0 to size
        // minus one.
        HashMap<String, String> map = PreUtils.getAll(this);
        PreUtils.putString(this, String.valueOf(map.size()), mSearchText);
    }

    public void getHistory() {
        List<String> tempList = new ArrayList<>();
        mHistoryList = new ArrayList<>();
        HashMap<String, String> map = PreUtils.getAll(this);
        // Keys are read from the highest down, so newer searches come first; a key that is not
        // found yields the text "null".
        for (int i = map.size() - 1; i >= 0; i--) {
            tempList.add(PreUtils.getString(this, String.valueOf(i), "null"));
        }
        // Keeps only the first, newest, copy of each keyword: "a", "b", "a" stored under 0, 1, 2
        // are read as a, b, a and become [a, b].
        for (String searchText : tempList) {
            if (!mHistoryList.contains(searchText)) {
                mHistoryList.add(searchText);
            }
        }
    }

    public void go2GoodsList() {
        Intent intent = new Intent(this, GoodsListActivity.class);
        intent.putExtra("from_where", Constants.INTENT_FLAG.FROM_SEARCH);
        intent.putExtra("search_keyword", mSearchText);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_clear:
                etSearch.setText("");
                break;
            case R.id.tv_search_back:
                finish();
                break;
            case R.id.tv_search_search:
                Search();
                break;
            case R.id.btn_search_his_clear:
                PreUtils.clearAll(this);
                // After clearing, getHistory rebuilds an empty list, so the adapter shows no rows
                // once notified.
                getHistory();
                btn_his_clear.setVisibility(View.GONE);
                findViewById(R.id.tv_search_nohis).setVisibility(View.VISIBLE);
                searchAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty box shows back and any text shows search, so exactly one of the two is
            // visible.
            if (s.toString().length() == 0) {
                tv_search_search.setVisibility(View.GONE);
                tv_search_back.setVisibility(View.VISIBLE);
            } else {
                tv_search_back.setVisibility(View.GONE);
                tv_search_search.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);

    }

    public class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mHistoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, since history entries have no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows inflate with the context from MyApp.getMyContext() rather than the
                // activity, and with no parent.
                convertView = View.inflate(MyApp.getMyContext(), R.layout.item_search_lv, null);
                holder.iv_search_history = (TextView) convertView.findViewById(R.id.iv_search_history);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.iv_search_history.setText(mHistoryList.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView iv_search_history;
        }
    }

}

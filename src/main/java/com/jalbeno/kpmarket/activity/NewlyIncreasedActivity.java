/*
 * Creates or edits a delivery address and lets the user pick its area through a three-level
 * province, city and county picker shown in a bottom popup. Each level is fetched by posting to
 * URLUtil.address with the parent id and level appended. One shared response callback routes the
 * result by areaLevel and saving, either filling a list or closing the screen after a save. List
 * swaps and repositioning of the tab underline run 500 ms later through a Timer that posts to
 * myhandler. The same maps object first receives the chosen area ids and then the user and address
 * fields, and is posted to the add or update URL.
 */
package com.jalbeno.kpmarket.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.adapter.MyAddressAdapter;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ReceiversBean;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.bean.area;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NewlyIncreasedActivity extends Activity implements View.OnClickListener{

    private EditText newly_consignee_name, newly_consignee_phone;//收货人姓名 电话
    private EditText newly_consignee_address;//详细地址
    private TextView newly_consignee_area;//收货地区
    private LinearLayout add_area_linear;//收货地区布局
    private Button newly_consignee_save;//保存按钮
    private PopupWindow citypopupWindow;
    private View layout,viewbar;
    TextView rb_city,rb_province,rb_district,rb_town;
    private MyAddressAdapter myAdapter;
    /**
     * Address passed in by the caller; its cityId decides whether this screen edits an existing
     * address or creates a new one.
     */
    private ReceiversBean extras;
    int tabLineLength;
    /**
     * Shared between the picker and the save: level 3 clears it and stores the three area ids, and
     * the save button later adds user, token and address fields to it.
     */
    Map<String,String> maps=new HashMap<>();//上传的JSON数据
    int provicenId,cityId,countryId;
    /**
     * Reused buffer for getLocationOnScreen; only the x coordinate in index 0 is read, as the
     * underline's left margin.
     */
    int []location=new int[2];
    List<area> provincelist=new ArrayList<>();
    List<area> citylist=new ArrayList<>();
    List<area> countylist=new ArrayList<>();
    /**
     * Picker position: 0 shows provinces, 1 cities, 2 counties, and 3 means a county was just
     * chosen and the popup should close.
     */
    int areaLevel=0;
    TextView tv1;
    /**
     * Set to 1 while a save request is outstanding, so a successful reply with areaLevel 0
     * finishes the screen instead of opening the picker.
     */
    int saving=0;
    /**
     * 0 posts to the add URL, 1 posts to the update URL with the receiver id.
     */
    int updata=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newly_increased);
        TextView text= (TextView) findViewById(R.id.title_center_text);
        text.setText("新增收货地址");
        // The intent must carry a ReceiversBean under "recriver", because it is dereferenced below
        // without a null check.
        extras = (ReceiversBean) getIntent().getSerializableExtra("recriver");
        newly_consignee_name = (EditText) findViewById(R.id.newly_consignee_name);
        newly_consignee_phone = (EditText) findViewById(R.id.newly_consignee_phone);
        newly_consignee_address = (EditText) findViewById(R.id.newly_consignee_address);
        newly_consignee_area = (TextView) findViewById(R.id.newly_consignee_area);
        add_area_linear = (LinearLayout) findViewById(R.id.add_area_linear);
        newly_consignee_save = (Button) findViewById(R.id.newly_consignee_save);
        RelativeLayout title_left_img = (RelativeLayout) findViewById(R.id.title_left_img);
        title_left_img.setOnClickListener(this);
        newly_consignee_save.setOnClickListener(this);
        add_area_linear.setOnClickListener(this);
        // A cityId of 0 is treated as a new address; any other value prefills the fields and
        // switches saving to update mode.
        if(extras.getCityId()!=0){
            newly_consignee_name.setText(extras.getReceiverName());
            newly_consignee_phone.setText(extras.getReceiverMobile());
            newly_consignee_address.setText(extras.getDetails());
            newly_consignee_area.setText(extras.getProvinceName()+ "  "+extras.getCityName()+"  "+extras.getCountryName() );
            updata = 1;
        }

    }


    /**
     * Builds a fresh popup each time it opens, binding the adapter to provincelist and wiring the
     * item clicks and the three level tabs; it must run before initBar or myhandler, which read
     * layout, viewbar and the tab views.
     */
    public void initPopWindowForCitys() {

        layout = LayoutInflater.from(this).inflate(R.layout.dialog_address_newly, null);
        //城市列表
        ListView listview = (ListView)layout.findViewById(R.id.lv_city);
        layout.invalidate();
        citypopupWindow = new PopupWindow(layout ,
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        ImageView btn_city_canle = (ImageView) layout.findViewById(R.id.back_window);
        rb_province= (TextView) layout.findViewById(R.id.rb_province);
        rb_city= (TextView) layout.findViewById(R.id.rb_city);
        rb_district= (TextView) layout.findViewById(R.id.rb_district);
        rb_town= (TextView) layout.findViewById(R.id.rb_town);
        rb_province.setText("请选择");
        // Closing resets areaLevel to 0 so that the next opening starts again at provinces.
        btn_city_canle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭窗口
                citypopupWindow.dismiss();
                citypopupWindow.setFocusable(false);
                areaLevel=0;
            }
        });

        citypopupWindow.setFocusable(true);
        //省级的循环
        myAdapter = new MyAddressAdapter(this, provincelist);
        listview.setAdapter(myAdapter);
        // Each pick advances areaLevel before its request is sent, so the response callback sees
        // the new level and stores the children in the right list.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The delayed message reads areaLevel when it fires, not now, so it acts on the
                // level set below.
                updatePickerLater(2);
                if(areaLevel==0){
                    areaLevel=1;
                 // 当前第一级
                    Map<String,String> map = new HashMap<>();
                    provicenId = provincelist.get(position).getId();
                    rb_province.setText(provincelist.get(position).getName());
                    rb_city.setVisibility(View.VISIBLE);
                    rb_district.setVisibility(View.INVISIBLE);
                    rb_city.setText("请选择");
                    String urlStr= null;
                    try {
                        // For example, province id 11 gives the base address followed by "11/2",
                        // which asks for the level-2 children of 11.
                        urlStr = new URL(URLUtil.address).toString()+provicenId+"/2";
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    postvolley(urlStr,map);
                }else if (areaLevel==1){
                    areaLevel=2;
                    // 当前第二级
                    cityId = citylist.get(position).getId();
                    rb_city.setText(citylist.get(position).getName());
                        rb_district.setVisibility(View.VISIBLE);
                    rb_district.setText("请选择");
                    Map<String,String> map1 = new HashMap<>();
                    String urlStr = null;
                    try {
                        urlStr = new URL(URLUtil.address).toString()+cityId+"/3";
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    postvolley(urlStr,map1);
                }
                else if (areaLevel==2){
                    // Choosing a county needs no request; the delayed message with areaLevel 3
                    // closes the popup and copies the picks into maps and the area field.
                    areaLevel=3;
                    // 当前第三级
                    countryId = countylist.get(position).getId();
                    rb_district.setText(countylist.get(position).getName());
                    // This queues a second message after the one at the top of this method; by the
                    // time it fires, the first has already reset areaLevel to 0.
                    updatePickerLater(2);
                }
            }
        });

        // 添加城市选项卡切换
        rb_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePickerLater(2);
                areaLevel=0;
                myAdapter.setnotinotifyDataSetChanged(provincelist);
            }
        });

        rb_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePickerLater(2);
                areaLevel=1;
                myAdapter.setnotinotifyDataSetChanged(citylist);

            }
        });

        rb_district.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePickerLater(2);
                areaLevel=2;
                myAdapter.setnotinotifyDataSetChanged(countylist);

            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_area_linear://选择地区
                Map<String,String> map = new HashMap<>();
                String urlStr = null;
                try {
                    urlStr = new URL(URLUtil.address).toString()+"0/1";
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                postvolley(urlStr,map);
                break;
            case R.id.newly_consignee_save://保存
                String name=newly_consignee_name.getText().toString();
                String mobile=newly_consignee_phone.getText().toString();
                String address=newly_consignee_address.getText().toString();
                // Checks run in the order name, address, phone, and only the first failure is
                // reported; only the exact empty string is rejected, so a name made of spaces
                // passes.
                if(!"".equals(name)){
                    if(!"".equals(address)){
                        if(Util.isMobileNO(mobile)) {//校验手机号
                            // Marks the save as pending so the response callback finishes the
                            // screen instead of reopening the picker.
                            saving=1;
                            // These are added to whatever area ids are already in maps from the
                            // last completed pick.
                            maps.put("username", MyApp.getUserName());
                            maps.put("token", MyApp.getUserToken());
                            maps.put("receiverName", name);
                            maps.put("receiverMobile", mobile);
                            maps.put("details", address);
                            if(updata==0) {//新增
                                postvolley(URLUtil.addaddress, maps);
                            } else if(updata==1) {//修改

                                maps.put("receiverId", String.valueOf(extras.getId()));
                                postvolley(URLUtil.updataaddress, maps);
                            }
                        } else {
                            Util.showTextToast(this,"请检查手机号");
                        }
                    } else {
                        Util.showTextToast(this,"请输入详细地址");
                    }
                } else {
                    Util.showTextToast(this,"请输入收件人");
                }
                break;
            case R.id.title_left_img://返回
                finish();
                break;
            default:
        }
    }


    /**
     * Applies tabLineLength as the underline width; it reads viewbar from layout, so the popup
     * must already have been built.
     */
    public void initBar() {
        viewbar = layout.findViewById(R.id.id_bar);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewbar
                .getLayoutParams();
        lp.width = tabLineLength;
        viewbar.setLayoutParams(lp);
    }

    /**
     * Posts message n to myhandler after 500 ms so the popup views have been laid out and getWidth
     * and getLocationOnScreen return real values.
     */
    public void updatePickerLater(int n) {
        final int a=n;
        // A daemon timer runs the task on a background thread, so the task only posts a message
        // and leaves all view work to myhandler.
        Timer timer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = a;
               myhandler.sendMessage(message);
            }
        };
        timer.schedule(task, 500);
    }

    /**
     * Message 1 positions the underline when the popup first opens; message 2 follows a pick or
     * tab change, swapping the adapter list and closing the popup at level 3.
     */
    Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Called before tabLineLength is measured below, so it still applies the old
                    // width; the call after the switch applies the new one.
                    initBar();
                    LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) viewbar
                            .getLayoutParams();
                    if(areaLevel==0){
                        rb_province.getLocationOnScreen(location);
                        tabLineLength = rb_province.getWidth(); //取控件textView宽度
                        ll.leftMargin = location[0];
                    }
                    else if (areaLevel==1){
                        rb_city.getLocationOnScreen(location);
                        tabLineLength = rb_city.getWidth(); //取控件textView宽度
                        ll.leftMargin = location[0];
                    }
                    viewbar.setLayoutParams(ll);
                    break;
                case 2:
                    LinearLayout.LayoutParams ll_two = (LinearLayout.LayoutParams) viewbar
                            .getLayoutParams();
                    if(areaLevel==0){
                        rb_province.getLocationOnScreen(location);
                        tabLineLength = rb_province.getWidth(); //取控件textView宽度
                        ll_two.leftMargin = location[0];
                    }
                    else if (areaLevel==1){
                        rb_city.getLocationOnScreen(location);
                        tabLineLength = rb_city.getWidth(); //取控件textView宽度
                        ll_two.leftMargin = location[0];

                        // The city list is swapped here rather than in the response callback, so
                        // the list changes at the same moment the underline moves.
                        myAdapter.setnotinotifyDataSetChanged(citylist);
                    }
                    else if (areaLevel==2){
                        rb_district.getLocationOnScreen(location);
                        tabLineLength = rb_district.getWidth(); //取控件textView宽度
                        ll_two.leftMargin = location[0];
                        myAdapter.setnotinotifyDataSetChanged(countylist);
                    }
                    else if(areaLevel==3){
                        // Resetting to 0 makes the next response count as a province or save
                        // reply, and clearing maps drops any fields left from an earlier save
                        // attempt.
                        citypopupWindow.dismiss();
                        areaLevel=0;
                        maps.clear();
                        maps.put("provinceId",String.valueOf(provicenId));
                        maps.put("cityId",String.valueOf(cityId));
                        maps.put("countryId",String.valueOf(countryId));
                        String province=rb_province.getText().toString();
                        String city=rb_city.getText().toString();
                        String country=rb_district.getText().toString();
                        newly_consignee_area.setText(province +"  "+city+"  "+country);
                    }
                    viewbar.setLayoutParams(ll_two);
                    break;
                default:
                    break;
            }
            // Runs after every message, so the width measured inside the switch takes effect.
            initBar();
        }
    };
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

    private void postvolley(String url,Map<String,String> map) {
        // Handles every request made here; the reply is told apart only by areaLevel and saving,
        // so those must be set before the call is made.
        HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error", "连接失败---");
                saving=0;//保存失败，再选地区时仍打开选择框
            }

            @Override
            public void onResponse(String response) {
                // The reply is parsed into a ResultBean, and code 0 means success.
                ResultBean result= (ResultBean) JsonUtils.parseJsonArray(response,ResultBean.class);
                if (result.code!=0){
                    saving=0;//保存失败，再选地区时仍打开选择框
                }
                if (result.code==0){
                    // A level-0 success with no pending save is the province list, which opens the
                    // popup and then positions the underline.
                    if(areaLevel==0&&saving==0){
                        provincelist=result.getData().getArea();
                        startPopupwindow();
                        updatePickerLater(1);
                    }
                    else if(areaLevel==1){
                        citylist=result.getData().getArea();
                        updatePickerLater(2);
                    }
                    else if(areaLevel==2){
                        countylist=result.getData().getArea();
                        updatePickerLater(2);
                    }
                    else if(areaLevel==0&&saving==1){
                        saving=0;
                        finish();
                    }
                } else if(result.code==10002) {
                    Util.showTextToast(NewlyIncreasedActivity.this,"账户已过期，请重新登录");
                    MyApp.DeleteUser();
                    Intent i=new Intent(NewlyIncreasedActivity.this,LoginActivity.class);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Rebuilds the popup, sizes it to half the display height and shows it anchored to the bottom
     * of the window holding add_area_linear; any exception is printed and the popup is skipped.
     */
    private void startPopupwindow() {
        initPopWindowForCitys();
        try {
            Display disp = getWindow().getWindowManager()
                    .getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            disp.getMetrics(dm);
            // 显示窗口
            citypopupWindow.setAnimationStyle(
                    R.style.PopupAnimation);
            citypopupWindow.setHeight(dm.heightPixels / 2);
            citypopupWindow.showAtLocation(
                    add_area_linear, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
            // Refreshes the list so the provinces just stored appear in the newly shown popup.
            myAdapter.notifyDataSetChanged();
            citypopupWindow.update();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

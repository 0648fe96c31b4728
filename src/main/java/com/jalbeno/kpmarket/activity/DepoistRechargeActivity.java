/*
 * Shows a balance screen whose labels and input hint depend on the int extra "flag", which
 * defaults to 0 when the extra is absent. With flag 0 it switches the button and field labels to
 * withdrawal wording and gives the amount field a red, small-print hint; any other value keeps the
 * layout's own texts. The list is filled by a DepoistAdapter built from this activity, and the
 * resume/pause hooks report the screen to Umeng analytics.
 */
package com.jalbeno.kpmarket.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.adapter.DepoistAdapter;
import com.umeng.analytics.MobclickAgent;

public class DepoistRechargeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depoist_recharge);
        int flag=getIntent().getIntExtra("flag",0);
        TextView title_txt=(TextView)findViewById(R.id.title_center_text);
        title_txt.setText("余额");
        RelativeLayout title_left_img=(RelativeLayout)findViewById(R.id.title_left_img);
        TextView depoist_name=(TextView)findViewById(R.id.depoist_name);
        TextView depoist_pre_paid=(TextView)findViewById(R.id.depoist_pre_paid);
        // The title bar's left area acts as a back control and simply closes this screen.
        title_left_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView lv=(ListView)findViewById(R.id.balance_depoist_listview);
        EditText balance_name_edit=(EditText)findViewById(R.id.balance_name_edit);
        Button fragment_with_button=(Button)findViewById(R.id.fragment_with_button);
        if (flag==0){
            fragment_with_button.setText("提    现");
            depoist_name.setText("提现金额");
            depoist_pre_paid.setText("提现方式");
            balance_name_edit.setHintTextColor(Color.RED);
            String text=("请输入提现金额    提现金额不能超过余额!");
            SpannableString ss = new SpannableString(text);
            // The second argument makes the size density-independent, so the hint renders at 10dp
            // on every screen rather than 10 raw pixels.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(10, true);
            // The span covers the whole text, so the entire hint is drawn at the small size.
            ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannedString ss2 = new SpannedString(ss);
            balance_name_edit.setHint(ss2);

        }
        lv.setAdapter(new DepoistAdapter(this));
    }
    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause must be called in pairs so the analytics session for
        // this page opens and closes correctly.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

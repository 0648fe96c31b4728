/*
 * Lets the user enter a name and an ID number, then passes both to BandBankCardActivity. Each
 * field has its own clear icon. The next button only checks that neither trimmed value is empty.
 * Resume and pause are reported to the analytics agent.
 */
package com.jalbeno.kpmarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.utils.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * One onClick serves both clear icons and the next button, and it tells them apart by view id.
 */
public class CertificationActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText certify_name_edit;
    private EditText certify_pass_edit;
    private ImageView certify_name_cancel;
    private ImageView certify_pass_cancel;
    private Button certify_next_button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        TextView title_center_text=(TextView) findViewById(R.id.title_center_text);
        title_center_text.setText("实名认证");
        RelativeLayout title_left_img=(RelativeLayout) findViewById(R.id.title_left_img);
        title_left_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        certify_pass_edit=(EditText) findViewById(R.id.certify_pass_edit);
        certify_name_edit=(EditText) findViewById(R.id.certify_name_edit);
        certify_name_cancel=(ImageView) findViewById(R.id.certify_name_cancel);
        // The clear icon for the pass field is found by the id certify_bank_cancel, so onClick has
        // to switch on that same id to empty certify_pass_edit.
        certify_pass_cancel=(ImageView) findViewById(R.id.certify_bank_cancel);
        certify_next_button=(Button) findViewById(R.id.certify_next_button);
        certify_next_button.setOnClickListener(this);
        certify_pass_cancel.setOnClickListener(this);
        certify_name_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.certify_name_cancel:
                certify_name_edit.setText("");
                break;
            case R.id.certify_bank_cancel:
                certify_pass_edit.setText("");
                break;
            case R.id.certify_next_button:
                // Both values are trimmed, so input that is only spaces counts as empty. The name
                // is checked first, so its toast wins when both fields are empty.
                String name=certify_name_edit.getText().toString().trim();
                String card=certify_pass_edit.getText().toString().trim();
                if(!"".equals(name)){
                    if(!"".equals(card)){
                        // The values travel under the keys "name" and "card", which the next
                        // screen must read by these exact strings. This activity is not finished,
                        // so going back returns here.
                        Intent intent=new Intent(this,BandBankCardActivity.class);
                        intent.putExtra("name",name);
                        intent.putExtra("card",card);
                        startActivity(intent);
                    }else {
                        Util.showTextToast(CertificationActivity.this, "请输入正确的身份证号");
                    }
                }else{
                    Util.showTextToast(CertificationActivity.this, "用户名不能为空");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics agent is called in pairs, here and in onPause, so each visible period is
        // opened and closed.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

/*
 * Coupon screen: it sets the title, makes the back button finish the activity, and puts a new
 * UndiscountedFragment into the discount_content container.
 */
package com.jalbeno.kpmarket.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.fragment.UndiscountedFragment;

/**
 * 我的优惠卷：内容为UndiscountedFragment
 */
public class DiscountActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的优惠卷");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // replace removes any fragment already in the container. If the activity is recreated and
        // the manager restores the old fragment, the new one takes its place instead of stacking
        // on top of it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.discount_content, new UndiscountedFragment()).commit();
    }
}

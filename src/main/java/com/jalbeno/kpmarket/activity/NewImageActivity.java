/*
 * Shows a static page titled "说明" whose back button in the title bar closes it.
 */
package com.jalbeno.kpmarket.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;

public class NewImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_image);
        TextView textView= (TextView)findViewById(R.id.title_center_text);
        textView.setText("说明");
        RelativeLayout layout= (RelativeLayout)findViewById(R.id.title_left_img);
        // The title bar's left area acts as a back button and just finishes this activity.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewImageActivity.this.finish();
            }
        });
    }
}

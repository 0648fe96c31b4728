/*
 * Full-screen web page. The intent's url extra is loaded into the WebView, the flag extra becomes
 * the title text, and the left title image closes the screen.
 */
package com.jalbeno.kpmarket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;

/**
 * 网页页面：加载url，标题为flag
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        TextView title_center_text = (TextView) findViewById(R.id.title_center_text);
        title_center_text.setText(getIntent().getStringExtra("flag"));
        findViewById(R.id.title_left_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webview);
        //使得所有的链接都在WebView中打开而不会调用系统浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that the app has handled the link. The loadUrl
                // call then opens it in this same view rather than in an outside browser.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

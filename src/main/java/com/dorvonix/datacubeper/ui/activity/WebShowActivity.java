/*
 * Shows an HTML page bundled in the app's assets. actionStart passes the file name, which is
 * appended to the android_asset URL prefix. The fixed title shown first is replaced by the page's
 * own title once the WebView reports one.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvonix.datacubeper.R;

/**
 * 显示 assets 里的网页（注册协议、授权协议），标题取网页的 title
 */
public class WebShowActivity extends AppCompatActivity {

    public static void actionStart(Context context, String htmlFileName) {
        Intent intent = new Intent(context, WebShowActivity.class);
        intent.putExtra("html", htmlFileName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_show);
        setTitle("协议");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        WebView webView = (WebView) findViewById(R.id.show_web);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // This runs each time a page reports its title, so the bar follows whichever page
                // is currently loaded.
                setTitle(title);
            }
        });
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("html"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

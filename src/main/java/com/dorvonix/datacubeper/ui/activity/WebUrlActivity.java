/*
 * Opens a remote URL in a WebView with JavaScript and DOM storage enabled. The title, URL and
 * share flag travel as intent extras and are read back from the intent whenever needed, so the
 * menu and the shared text always match what was launched. Back steps through the page history
 * before closing, and the WebView is destroyed together with the activity.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvonix.datacubeper.R;

/**
 * 网页：标题栏显示 title，WebView 打开 url；share 为 true 时标题栏有"分享"，把标题和地址发给别的应用
 */
public class WebUrlActivity extends AppCompatActivity {

    /**
     * Menu item id for share; it only has to differ from android.R.id.home, which the same switch
     * also checks.
     */
    private static final int MENU_SHARE = 1;

    private WebView webView;

    public static void actionStart(Context context, String title, String url) {
        // The three-argument form leaves sharing off.
        actionStart(context, title, url, false);
    }

    public static void actionStart(Context context, String title, String url, boolean share) {
        Intent intent = new Intent(context, WebUrlActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("share", share);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);

        setTitle(getIntent().getStringExtra("title"));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        //页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item exists only when the share extra was true; the default of false leaves
        // the menu without it.
        if (getIntent().getBooleanExtra("share", false)) {
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "分享").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case MENU_SHARE:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("title"));
                // The shared text is the title, a space and the URL, and the subject is the title
                // alone.
                intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("title") + " " + getIntent().getStringExtra("url"));
                startActivity(Intent.createChooser(intent, "分享"));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //网页内可后退时先后退
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView held in the field is released here, before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}

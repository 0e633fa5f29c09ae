/*
 * Shows the app name and the version from BaseApplication on a static screen that the up arrow
 * closes.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends AppCompatActivity {

    /**
     * Puts no extras on the intent; everything shown is read in onCreate.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle("关于我们");
        // The action bar can be absent under a theme without one, so the up arrow is set up only
        // when it exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.show_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.show_version)).setText("版本号：" + BaseApplication.getVersion());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes the screen. The call still goes on to the superclass, and its
        // return value is passed back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

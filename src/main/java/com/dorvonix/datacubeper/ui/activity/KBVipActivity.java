/*
 * Shows a fixed VIP guide text under an Up arrow. Subclasses change only the text by overriding
 * guideText, which onCreate reads after the layout is set.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

/**
 * VIP教程（代理商 3），内置文字；YDVipActivity 只换文字
 */
public class KBVipActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_guide);
        setTitle("VIP教程");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.show_text)).setText(guideText());
    }

    /**
     * Returns the string resource id that is put into show_text. Override it to reuse this screen
     * and its back handling with other text.
     */
    protected int guideText() {
        return R.string.vip_guide_kb;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows the support phone number and service hours from string resources. Tapping the call view
 * opens the dialer with that number filled in. Both the label and the dial URI read
 * R.string.service_phone, so changing that one resource updates both.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;

/**
 * 联系客服：客服电话和服务时间，点击拨号
 */
public class ContaceUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contace_us);
        setTitle("联系客服");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.show_phone)).setText("客服电话：" + getString(R.string.service_phone));
        ((TextView) findViewById(R.id.show_time)).setText("服务时间：" + getString(R.string.service_time));
        // ACTION_DIAL only fills in the number through a "tel:" URI, so unlike ACTION_CALL it
        // needs no call permission.
        findViewById(R.id.show_call).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //打开拨号界面，由用户确认拨出
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_phone))));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen; the superclass still gets the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Displays a fixed status text chosen by an int "type" extra, used for the stages of a POS
 * application. onCreate sets the title, falling back to a default when none is given, and passes
 * the type to message, which maps it to a string. Type 5 shows the caller's "message" extra
 * instead of a built-in text.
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

/**
 * 状态说明页：按 type 显示一段说明（POS 申请的各个状态），type 5 显示调用方给的 message
 * <p>
 * 首页申请POS按 tua_status 传入：1→1，2→8，5→2，6→4，7/61→6，62→5（审核说明），其它→3
 */
public class SimpleShowActivity extends AppCompatActivity {

    /**
     * Passes only type and title; actionStart never sets the "message" extra that type 5 reads.
     */
    public static void actionStart(Context context, int type, String title) {
        Intent intent = new Intent(context, SimpleShowActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_show);

        String title = getIntent().getStringExtra("title");
        // A null title, such as one from a caller that left it out, falls back to the POS
        // application title.
        setTitle(title == null ? "申请开通POS" : title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.text_view_message)).setText(message(getIntent().getIntExtra("type", 3)));
    }

    private String message(int type) {
        switch (type) {
            case 1:
                return "您的申请已提交，请耐心等待审核";
            case 2:
                return "审核已通过，POS机正在准备寄出";
            case 4:
                return "POS机已寄出，请注意查收";
            case 5:
                // Returns null when no "message" extra was supplied, which leaves the TextView
                // empty.
                return getIntent().getStringExtra("message");
            case 6:
                return "您的POS已开通，可以正常使用";
            case 8:
                return "您的资料正在审核中，请耐心等待";
            // Type 3, and any value without its own case such as 7, shows the abnormal-status
            // text.
            default:
                return "申请状态异常，请联系客服";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returns true here once the Up press is handled, so it is not passed on to the
            // superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

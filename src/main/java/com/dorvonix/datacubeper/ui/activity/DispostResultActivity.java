/*
 * Shows the result screen after a top-up or a withdrawal. The int extra "type" picks the title and
 * headline, and the string extra "money" is shown after a yuan sign. The page only reads its
 * launching Intent, and it closes from the finish button or the Up arrow.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

/**
 * 充值、提现的结果页：extra "type" 为 1 是充值，其他为提现；"money" 为金额
 */
public class DispostResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispost_result);

        // A launch without "type" falls back to 0, so it gets the withdrawal wording.
        int type = getIntent().getIntExtra("type", 0);
        String money = getIntent().getStringExtra("money");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView titleText = (TextView) findViewById(R.id.show_title);
        if (type == 1) {
            setTitle("充值结果");
            titleText.setText("充值成功");
        } else {
            setTitle("提现结果");
            titleText.setText("提现申请已提交");
        }
        ((TextView) findViewById(R.id.show_money)).setText("¥" + money);

        findViewById(R.id.show_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the page, but every item still goes on to super for default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

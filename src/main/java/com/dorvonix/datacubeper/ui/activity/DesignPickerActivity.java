/*
 * Shows the chosen card's name with the last four digits of its number and offers two ways to
 * plan. The CardBean arrives as a Serializable extra under "bean" and is passed on unchanged,
 * either to DesignPosActivity or to DesignSureActivity with false as its third argument.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.CardBean;

/**
 * 智能规划：为一张卡选择POS规划或自动规划
 */
public class DesignPickerActivity extends AppCompatActivity {

    private CardBean cardBean;

    /**
     * The card goes in under "bean", the key onCreate reads it back from.
     */
    public static void actionStart(Context from, CardBean cardBean) {
        Intent intent = new Intent(from, DesignPickerActivity.class);
        intent.putExtra("bean", cardBean);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_picker);
        setTitle("智能规划");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        cardBean = (CardBean) getIntent().getSerializableExtra("bean");
        // Math.max keeps substring's start at zero or above. A 16-digit number gives start 12,
        // which shows the last four digits; a 3-digit number gives start 0, which shows the whole
        // number.
        String num = cardBean.getBankcard_num();
        ((TextView) findViewById(R.id.text_view_card)).setText(cardBean.getBankcard_name() + " ["
                + num.substring(Math.max(0, num.length() - 4)) + "]");

        findViewById(R.id.text_view_pos_plan).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                DesignPosActivity.actionStart(DesignPickerActivity.this, cardBean);
            }
        });
        findViewById(R.id.text_view_auto_refund).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                DesignSureActivity.actionStart(DesignPickerActivity.this, cardBean, false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

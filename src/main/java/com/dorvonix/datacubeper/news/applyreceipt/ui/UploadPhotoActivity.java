/*
 * Picks one upload fragment and title from the int extra "type" and shows the fragment directly in
 * android.R.id.content, with no layout of its own. The up arrow finishes the activity.
 */
package com.dorvonix.datacubeper.news.applyreceipt.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * 上传照片：按 "type" 放入对应的上传页，101 身份证、102 手持身份证、103 银行卡、105 手持银行卡。
 * 上传页提交成功后自己设置 RESULT_OK 并关闭本页
 */
public class UploadPhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment;
        String title;
        // A missing extra defaults to 101, and any value other than 102, 103 or 105 also lands on
        // the ID card page.
        switch (getIntent().getIntExtra("type", 101)) {
            case 102:
                fragment = new UpLoadHandIdCardReceiptFragment();
                title = "手持身份证照片";
                break;
            case 103:
                fragment = new UpLoadBankCardReceiptFragment();
                title = "银行卡照片";
                break;
            case 105:
                fragment = new UploadHandBankCardReceiptFragment();
                title = "手持银行卡照片";
                break;
            default:
                fragment = new UpLoadIdCardReceiptFragment();
                title = "身份证照片";
                break;
        }
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A fragment object is created on every onCreate but added only on a fresh start; after
        // recreation the fragment manager restores the earlier one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

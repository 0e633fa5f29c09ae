/*
 * Opens the transaction record screen preset to the profit-share type, by storing that type in
 * DataUtil before the parent's onCreate runs.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;

import com.dorvonix.datacubeper.utils.DataUtil;

/**
 * 分润记录：首页与分享页直接用 Intent 打开，即分润类型（Type_Fenruns）的交易记录
 */
public class FenRunRecordActivity extends TransRecordActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //记录类型经 DataUtil 传给 TransRecordActivity
        DataUtil.setType(Type_Fenruns);
        super.onCreate(savedInstanceState);
    }
}

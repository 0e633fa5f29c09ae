/*
 * Opens the POS application form: the PosTermActivity screen, started under this subclass.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 申请开通POS：即 PosTermActivity 的申请表
 */
public class PosApplyActivity extends PosTermActivity {

    public static void actionStart(Context from) {
        from.startActivity(new Intent(from, PosApplyActivity.class));
    }
}

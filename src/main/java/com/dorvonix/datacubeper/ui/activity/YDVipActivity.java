/*
 * Reuses the KBVipActivity screen and supplies only a different guide string resource.
 */
package com.dorvonix.datacubeper.ui.activity;

import com.dorvonix.datacubeper.R;

/**
 * VIP教程（代理商 9），内置文字
 */
public class YDVipActivity extends KBVipActivity {

    @Override
    protected int guideText() {
        return R.string.vip_guide_yd;
    }
}

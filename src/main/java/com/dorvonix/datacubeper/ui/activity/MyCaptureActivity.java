package com.dorvonix.datacubeper.ui.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫一扫：zxing-android-embedded 的扫码页，以本应用的名字声明（竖屏）
 */
public class MyCaptureActivity extends CaptureActivity {
}

// Stand-in for com.tencent.android.tpush.XGPushRegisterResult (Tencent XG push SDK). The app reads
// nothing from it.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}

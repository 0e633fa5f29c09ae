// Stand-in for com.tencent.android.tpush.XGPushTextMessage (Tencent XG push SDK). The app reads
// nothing from it.
package com.tencent.android.tpush;

public class XGPushTextMessage {
}

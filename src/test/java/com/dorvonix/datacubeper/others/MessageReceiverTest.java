/*
 * Sends a push broadcast of the clicked type through the application and checks that the receiver
 * declared in the manifest logs exactly one line under its tag. Robolectric delivers broadcasts
 * only when the main looper runs, so the looper must be drained before the log is read.
 */
package com.dorvonix.datacubeper.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    /** The manifest declares the receiver for the push action, so a push broadcast reaches it. */
    @Test
    public void aPushBroadcastReachesTheReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps delivery within this app's own receivers; the type extra selects the
        // clicked case, and the title and content only fill the message.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_CLICKED)
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "账单提醒")
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "今日有还款"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only entries under this one tag count, so log lines from other classes do not change the
        // size checked next.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MessageReceiver");
        assertEquals(1, logs.size());
        // Only the prefix is fixed; the text after it is not checked.
        assertTrue(logs.get(0).msg.startsWith("onNotifactionClickedResult: "));
    }
}

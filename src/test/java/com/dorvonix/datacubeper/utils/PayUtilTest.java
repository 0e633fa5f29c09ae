package com.dorvonix.datacubeper.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.dorvonix.datacubeper.request.DealInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayUtilTest {

    @After
    public void restorePayTask() {
        PayTask.setResultForTest(null);
    }

    /** Pays through the billing stand-in and returns what reached the DealInterface. */
    private String pay() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] outcome = new String[1];
        new PayUtil().payEvent(activity, "out_trade_no=1&amp;total_amount=9.9", new DealInterface() {
            @Override
            public void failure(String message) {
                outcome[0] = "failure " + message;
            }

            @Override
            public void success(Object mDatas) {
                outcome[0] = "success";
            }
        });
        for (int i = 0; i < 200 && outcome[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome[0];
    }

    @Test
    public void unpaidOrderIsReportedAsCancelled() throws Exception {
        assertEquals("failure 已取消支付", pay());
    }

    @Test
    public void otherStatusesAndSuccess() throws Exception {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "系统异常");
        PayTask.setResultForTest(result);
        assertEquals("failure 4000 系统异常", pay());

        result.put("resultStatus", "9000");
        assertEquals("success", pay());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }
}

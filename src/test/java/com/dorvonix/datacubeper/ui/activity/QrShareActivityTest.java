/*
 * Robolectric test of the QR share screen against the ApiServerRule server. It logs a user in,
 * opens the screen from the share tab, and checks the invitation code text and the server's QR
 * address. It then checks sharing twice. While external storage is removed, a share ends in a
 * toast. Once storage is mounted, a share starts a chooser that wraps a send intent whose stream
 * is a readable image file.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.shell.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import apiserver.ApiState;

@RunWith(RobolectricTestRunner.class)
public class QrShareActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** Opened from the share tab with the user's code; the QR image comes from the server. */
    @Test
    public void opensWithTheCodeAndSharesASnapshot() {
        // The user is registered first; the user id and the key that login returns go into
        // BaseApplication before any screen is built.
        ApiState.User u = api.server.state.addUser("13900000003", "Cy", "pw1234", "1001", null);
        BaseApplication.setUser_id(u.userId);
        BaseApplication.setKey(api.server.state.login(u));
        QrShareActivity qr = Ui.fromShareTab(R.id.show_qr, QrShareActivity.class);
        // The launch intent is kept so that a second instance can be built from it once the
        // storage state changes.
        Intent open = qr.getIntent();
        assertEquals("邀请码：" + u.uniqueCode, ((TextView) qr.findViewById(R.id.textView13)).getText().toString());
        // The QR address comes from the server state and ends with the user's own code as its
        // query value.
        assertTrue(u.qrcode.endsWith("qrcode?code=" + u.uniqueCode));

        // With storage reported as removed, the share click stops at a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        qr.findViewById(R.id.show_share).performClick();
        assertEquals("内存卡不可用，无法分享", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built again from the saved intent with storage mounted, so it opens for the same user
        // and code.
        qr = Robolectric.buildActivity(QrShareActivity.class, open).setup().get();
        qr.findViewById(R.id.show_share).performClick();
        Intent chooser = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a file Uri whose path must decode as a bitmap; decodeFile gives null for
        // an unreadable file, so the next line would then throw and fail the test.
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(BitmapFactory.decodeFile(png.getPath()).getWidth() > 0);
    }
}

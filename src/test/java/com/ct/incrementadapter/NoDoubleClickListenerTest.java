package com.ct.incrementadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the module needs none of the app
public class NoDoubleClickListenerTest {

    @Test
    public void secondClickWithinIntervalIsIgnored() {
        final int[] count = {0};
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                count[0]++;
            }
        });

        view.performClick();
        assertEquals(1, count[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NoDoubleClickListener.MIN_CLICK_DELAY_TIME - 1));
        view.performClick();
        assertEquals(1, count[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        view.performClick();
        assertEquals(2, count[0]);
    }
}

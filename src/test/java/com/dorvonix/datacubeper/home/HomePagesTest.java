/*
 * Drives four screens under Robolectric the way their callers open them, then checks what each
 * shows and does. The web page is started through WebUrlActivity.actionStart from a plain host
 * activity, and the started intent is replayed into a new controller. The state page is built
 * straight from extras, and the dialog is shown through a fragment manager. The capture screen is
 * built from the intent that the scanner integration creates. No state is shared between tests,
 * because each one builds its own host activity.
 */
package com.dorvonix.datacubeper.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.news.common.bean.HomeItem;
import com.dorvonix.datacubeper.news.home.adapter.HomeNewItemAdapter;
import com.dorvonix.datacubeper.ui.activity.MyCaptureActivity;
import com.dorvonix.datacubeper.ui.activity.SimpleShowActivity;
import com.dorvonix.datacubeper.ui.activity.WebUrlActivity;
import com.dorvonix.datacubeper.widget.CommonDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;

/** The web page, the state page and the upgrade dialog and the scan screen as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    /**
     * Starts the page the way app code does: actionStart records the intent in the host's shadow,
     * and getNextStartedActivity hands it back, so the page is built from the real extras rather
     * than hand-made ones. The share flag decides whether the page adds a menu item.
     */
    private static WebUrlActivity web(boolean share) {
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WebUrlActivity.actionStart(from, "链接分享", "http://127.0.0.1:18089/page?x=1", share);
        Intent started = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(WebUrlActivity.class, started).setup().get();
    }

    @Test
    public void webPageShowsItsTitleLoadsTheUrlAndShares() {
        WebUrlActivity activity = web(true);
        assertEquals("链接分享", activity.getTitle().toString());
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:18089/page?x=1", shadowOf(webView).getLastLoadedUrl());

        // RoboMenu collects the items the activity adds, so the first one can be selected without
        // a toolbar or window.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.getItem(0));
        // Sharing goes through a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT; its text is the title, a space, then the URL.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("链接分享 http://127.0.0.1:18089/page?x=1", send.getStringExtra(Intent.EXTRA_TEXT));

        // The three-argument form opens the page without the share action.
        WebUrlActivity plainPage = web(false);
        RoboMenu plain = new RoboMenu(plainPage);
        plainPage.onCreateOptionsMenu(plain);
        // With share false the activity adds no item at all, so the menu size is 0 rather than one
        // hidden item.
        assertEquals(0, plain.size());
    }

    @Test
    public void aMenuCellReboundToAnItemWithoutIconShowsNoPicture() throws Exception {
        // One item has an image path and one has none, so the same holder can be bound first to a
        // picture and then to nothing.
        HomeItem withIcon = new HomeItem();
        withIcon.setImage("upload/home/pos.png");
        HomeNewItemAdapter adapter = new HomeNewItemAdapter(R.layout.layout_list_item_home_menu, Arrays.asList(withIcon, new HomeItem()));
        FrameLayout parent = new FrameLayout(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        // A single holder is bound to position 0 and then to position 1, as happens when a
        // recycled cell is reused; the final check needs the second binding to win over the first
        // image load.
        BaseViewHolder cell = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(cell, 0);
        adapter.bindViewHolder(cell, 1);
        // Twenty rounds of 50 ms give about one second of real time for background loading, and
        // each idle runs what was posted to the main looper. A late result for position 0 would
        // therefore land before the check.
        for (int i = 0; i < 20; i++) { // the first load, were it still running, ends here
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The icon must still hold a BitmapDrawable, and its bitmap must be null; a picture
        // delivered for position 0 would make the bitmap non-null.
        assertNull(((BitmapDrawable) ((ImageView) cell.getView(R.id.image_view_icon)).getDrawable()).getBitmap());
    }

    @Test
    public void stateScreenShowsTheMessageOfEachType() {
        // The array is indexed by type, so slots 0, 5 and 7 are null; the loop never reads them,
        // and type 5 is checked separately below with its own message.
        String[] expected = {null, "您的申请已提交，请耐心等待审核", "审核已通过，POS机正在准备寄出", "申请状态异常，请联系客服",
                "POS机已寄出，请注意查收", null, "您的POS已开通，可以正常使用", null, "您的资料正在审核中，请耐心等待"};
        // Each of these types maps to a fixed message, and every one keeps the title passed as an
        // extra.
        for (int type : new int[]{1, 2, 3, 4, 6, 8}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleShowActivity.class)
                    .putExtra("type", type).putExtra("title", "申请开通POS");
            SimpleShowActivity activity = Robolectric.buildActivity(SimpleShowActivity.class, intent).setup().get();
            assertEquals(expected[type], ((TextView) activity.findViewById(R.id.text_view_message)).getText().toString());
            assertEquals("申请开通POS", activity.getTitle().toString());
        }
        // Type 5 shows the review's own text that the gate passes as "message".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleShowActivity.class)
                .putExtra("type", 5).putExtra("message", "营业执照不清晰");
        SimpleShowActivity activity = Robolectric.buildActivity(SimpleShowActivity.class, intent).setup().get();
        assertEquals("营业执照不清晰", ((TextView) activity.findViewById(R.id.text_view_message)).getText().toString());
    }

    @Test
    public void dialogButtonClosesThenRunsItsAction() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards, because a captured local must be final.
        final boolean[] ok = {false};
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage("请先升级落地POS");
        dialog.setOKText("前往");
        dialog.setOnOKListener(new CommonDialog.OnOKListener() {
            @Override
            public void onOK() {
                ok[0] = true;
            }
        });
        // show only queues a fragment transaction; executePendingTransactions runs it so that
        // getView returns the inflated layout.
        dialog.show(activity.getSupportFragmentManager(), "HomeFragment");
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(dialog.isCancelable());
        assertEquals("请先升级落地POS", ((TextView) dialog.getView().findViewById(R.id.text_view_message)).getText().toString());
        TextView button = (TextView) dialog.getView().findViewById(R.id.show_sure);
        assertEquals("前往", button.getText().toString());
        // The click both runs onOK and dismisses the dialog. The dismissal is another transaction,
        // so it must be executed before the tag lookup can return null.
        button.performClick();
        assertTrue(ok[0]);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("HomeFragment"));

        // Without the action the dialog can only be closed by its button.
        CommonDialog closing = new CommonDialog();
        closing.setCanCancel(false);
        assertFalse(closing.isCancelable());
    }

    @Test
    public void scanScreenOpensAsTheScannerIntentAsksAndBackCancels() {
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The intent comes from IntentIntegrator with MyCaptureActivity as its target, so the
        // screen receives the same extras a real scan request carries.
        Intent scan = new IntentIntegrator(from).setCaptureActivity(MyCaptureActivity.class).createScanIntent();
        MyCaptureActivity capture = Robolectric.buildActivity(MyCaptureActivity.class, scan).setup().get();
        // Back finishes the screen with a result. parseActivityResult turns that result into an
        // IntentResult whose contents are null, which is how a cancelled scan is told apart from a
        // read one.
        capture.onBackPressed();
        assertTrue(capture.isFinishing());
        // What the home page reads back as "取消了扫描".
        IntentResult result = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE,
                shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertNull(result.getContents());
    }
}

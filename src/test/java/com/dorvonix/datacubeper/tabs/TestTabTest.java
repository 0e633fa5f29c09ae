package com.dorvonix.datacubeper.tabs;

import static com.dorvonix.datacubeper.tabs.TabsFixture.launch;
import static com.dorvonix.datacubeper.tabs.TabsFixture.post;
import static com.dorvonix.datacubeper.tabs.TabsFixture.row;
import static com.dorvonix.datacubeper.tabs.TabsFixture.started;
import static com.dorvonix.datacubeper.tabs.TabsFixture.tab;
import static com.dorvonix.datacubeper.tabs.TabsFixture.tap;
import static com.dorvonix.datacubeper.tabs.TabsFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.QueryBean;
import com.dorvonix.datacubeper.bean.QueryCardBean;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;
import com.dorvonix.datacubeper.ui.activity.TestHistoryActivity;
import com.dorvonix.datacubeper.ui.activity.TestMessActivity;
import com.dorvonix.datacubeper.ui.activity.TestResultActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apiserver.ApiState;

/** The card-test tab (page 2, TestFragment as AnCardTestFragment): issue 13, T-J1…T-J3. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TestTabTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void withoutTestsOnlyTheHeaderShowsAndItsButtonsOpenTheScreens() {
        api.signIn("13800000051");
        BaseActivity main = launch();
        View page = tab(main, R.id.show_test);
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.show_recycler)).getChildCount());
        tap(text(page, "测评新卡"));
        assertNull(started(main, TestMessActivity.class).getSerializableExtra("card"));
        tap(text(page, "测评记录"));
        assertNull(started(main, TestHistoryActivity.class).getSerializableExtra("query"));
        tap(text(page, "测评结果"));
        assertNull(started(main, TestResultActivity.class).getStringExtra("order_no"));
    }

    @Test
    public void aTestedCardIsListedWithItsBinFieldsAndItsRowLeadsOn() throws Exception {
        ApiState.User u = api.signIn("13800000052");
        post(u, "API_PSNL/api/card_evaluation", "api_name_code", "apistore-a12", "cardholder", "李四",
                "bankcard_num", "6225750012345678", "id_card", "110101199001011234", "mobile", "13800000052");
        BaseActivity main = launch();
        View page = tab(main, R.id.show_test);
        View row = row(page, "6225********5678");
        text(row, "招商银行");
        text(row, "李四");
        text(row, "银联");
        text(row, "招商银行信用卡");
        tap(row.findViewById(R.id.space1));
        Intent history = started(main, TestHistoryActivity.class);
        assertEquals("6225750012345678", ((QueryBean) history.getSerializableExtra("query")).getApr_send_datas().getBankcard_num());
        tap(text(row, "再测一次"));
        assertEquals("李四", ((QueryCardBean) started(main, TestMessActivity.class).getSerializableExtra("card")).getCardholder());
    }
}

/*
 * Shows one card's bill screen. A header is filled from a server request, and two tabs sit over a
 * ViewPager holding BillFragment and BillDetailFragment. Buttons add a payment, edit the card,
 * export bills and toggle a repaid mark. The card is not passed in the intent: actionStart puts it
 * in DataUtil and initBasicData reads it back, so actionStart has to be the way in. onCreate must
 * call initBasicData before requestData, since requestData uses cardBean. The fragments are told
 * to refresh through EventBus events in onResume and when the pager settles on a page. A
 * successful card edit, returning with request code 10001, triggers requestData again.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.others.EnvType;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.adapter.CtPageAdapter;
import com.dorvonix.datacubeper.ui.fragment.BillDetailFragment;
import com.dorvonix.datacubeper.ui.fragment.BillFragment;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BillActivity extends AppCompatActivity {

    /**
     * The card is passed through the shared DataUtil slot, not as an intent extra. It must be
     * non-null, because initBasicData calls methods on it straight away.
     */
    public static void actionStart(Context context, @NonNull CardBean cardBean) {
        Intent intent = new Intent(context, BillActivity.class);
        DataUtil.setCardBean(cardBean);
        context.startActivity(intent);
    }

    /**
     * headView is the header block; its TextViews are filled from the card and from the
     * requestData reply.
     */
    private View headView;
    /**
     * The same CardBean instance that DataUtil holds; the repaid flag is changed on it in place.
     */
    private CardBean cardBean;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);

        // 数据初始化
        initBasicData();
        requestData();
    }

    /**
     * Links pager positions to bill kinds: 0 for the full bill (BillFragment) and 1 for the
     * details (BillDetailFragment).
     */
    public enum BillType {
        BillTypeFull(0),
        BillTypeDetail(1);

        private int value = 0;

        BillType(int value) {
            this.value = value;
        }

        /**
         * Returns null for any index other than 0 or 1. With two pages, the pager only ever passes
         * 0 or 1.
         */
        public static BillType valueOf(int index) {
            BillType type = null;
            switch (index) {
                case 0:
                    type = BillTypeFull;
                    break;
                case 1:
                    type = BillTypeDetail;
                    break;
                default:
                    break;
            }
            return type;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Sets up the action bar, tabs, pager, header and the four click handlers; it also loads
     * cardBean, which requestData needs.
     */
    private void initBasicData() {
        setTitle("交易管理");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true); // 使左上角图标是否可以点击
            actionBar.setDisplayHomeAsUpEnabled(true); // 给左上角图标的左边加上一个返回的图标
        }

        // 创建fragment
        Fragment[] fragments;
        BillFragment billFragment = new BillFragment();
        fragments = new Fragment[]{billFragment, new BillDetailFragment()};
        // Each fragment receives its pager index as the "type" argument, so 0 and 1 line up with
        // the BillType values.
        for (int i = 0; i < fragments.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            fragments[i].setArguments(bundle);
        }

        // 初始化上方标题
        tabLayout = (TabLayout) findViewById(R.id.show_tabLayout);

        // The tabs must be added in the same order as the fragments, because tab positions are
        // used directly as pager indexes.
        tabLayout.addTab(tabLayout.newTab().setText("账单明细"));  //默认选中第一页
        tabLayout.addTab(tabLayout.newTab().setText("交易明细"));
        // 设置监听
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab to pager here; the pager to tab direction is handled by setScrollPosition in
                // onPageScrolled.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        // 初始化viewpager
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        List<Fragment> fragmentList = new ArrayList<>(Arrays.asList(fragments));
        // 创建ViewPager的适配器
        CtPageAdapter adapter = new CtPageAdapter(getSupportFragmentManager(), fragmentList);
        // ViewPager的适配器
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 4 keeps both fragments alive.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the tab indicator along with the swipe offset as it happens.
                tabLayout.setScrollPosition(position, positionOffset, true);
                // An offset of exactly 0 means the pager rests on a page. For example, a swipe
                // from 0 to 1 reports offsets such as 0.4 and 0.9, then position 1 with offset 0,
                // which refreshes BillTypeDetail. This callback can also fire at offset 0 without
                // any swipe.
                if (positionOffset == 0.0) {
                    refreshFragmentData(BillType.valueOf(position));
                }
            }

            @Override
            public void onPageSelected(int position) {
                // do nothing
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });

        findViewById(R.id.show_share).setVisibility(View.VISIBLE);
        // The repaid flag starts as false; requestData sets it from the server's is_repayed value.
        cardBean = DataUtil.getCardBean();
        cardBean.setRepayed(false);

        headView = findViewById(R.id.show_head);
        // Keeps only the last four characters of the card number, so "123456789" becomes "6789". A
        // number of four characters or fewer is shown whole.
        String card = cardBean.getBankcard_num().length() > 4 ? cardBean.getBankcard_num()
                        .substring(cardBean.getBankcard_num().length() - 4) :
                cardBean.getBankcard_num();
        ((TextView) headView.findViewById(R.id.show_mess)).setText("- - - - - - - -   " + card + cardBean.getCardholder());

        findViewById(R.id.show_share).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // In the test environment this opens AddPayActivity; otherwise it only shows a
                // "feature being upgraded" toast.
                if (EnvType.isTest()) {
                    AddPayActivity.actionStart(BillActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), "功能升级中", Toast.LENGTH_SHORT).show();
                }
            }
        });

        headView.findViewById(R.id.show_edit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Opens AddCardActivity in edit mode; the RESULT_CODE used here is matched again
                // in onActivityResult.
                Intent intent = new Intent(BillActivity.this, AddCardActivity.class);
                intent.putExtra("type", AddCardActivity.TYPE_EDIT);
                startActivityForResult(intent, RESULT_CODE);
            }
        });

        findViewById(R.id.space1).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                ExportEachActivity.ExportBankType bankType = ExportEachActivity.ExportBankType
                        .transFrom(cardBean.getBankcard_name());

                // A card with an empty bank name, or one that transFrom maps to ExportNotSupport,
                // is stopped before any export.
                boolean unsupported = cardBean.getBankcard_name().equals("") || bankType == ExportEachActivity.ExportBankType.ExportNotSupport;
                Log.e("2018", "ty1=" + bankType + "  noSupport=" + unsupported + "   cardBean.getBankcard_name()=" + cardBean.getBankcard_name());
                if (unsupported) {
                    //银行为空或不支持，则不让其进入导出页面
                    Toast.makeText(BaseApplication.getContext(), "当前不支持此银行", Toast.LENGTH_SHORT).show();
                } else if (EnvType.isTest()) {
                    // The test environment allows any supported bank type; other environments also
                    // check the list of eight below.
                    ExportEachActivity.actionStart(BillActivity.this, bankType);
                } else {
                    // noSupport stays true unless bankType equals one of the eight listed types.
                    boolean noSupport = true;
                    ExportEachActivity.ExportBankType[] banks = {ExportEachActivity.ExportBankType.ExportBankPA,
                            ExportEachActivity.ExportBankType.ExportBankZX, ExportEachActivity.ExportBankType.ExportBankJS,
                            ExportEachActivity.ExportBankType.ExportBankPF, ExportEachActivity.ExportBankType.ExportBankXY,
                            ExportEachActivity.ExportBankType.ExportBankZS, ExportEachActivity.ExportBankType.ExportBankGD,
                            ExportEachActivity.ExportBankType.ExportBankJT};
                    for (ExportEachActivity.ExportBankType bank : banks) {
                        if (bankType == bank) {
                            noSupport = false;
                        }
                    }
                    if (noSupport) {
                        Toast.makeText(BaseApplication.getContext(), "当前不支持此银行", Toast.LENGTH_SHORT).show();
                    } else {
                        ExportEachActivity.actionStart(BillActivity.this, bankType);
                    }
                }
            }
        });

        findViewById(R.id.space2).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (StateUtil.isNetworkAvailable()) {
                    RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(
                            SpecialConverterFactory.ConverterType.Converter_Single));
                    // Sends "1" when the card is currently not repaid and "0" when it is, so the
                    // request always asks for the opposite of the local state.
                    requestHelper.getRequestApi().requestMarkRepayed(cardBean.getId(),
                            cardBean.isRepayed() ? "0" : "1")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<TopBean>() {
                                @Override
                                public void onCompleted() {
                                    // do nothing
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Any failure, not only a timeout, shows the "connection
                                    // timeout" toast, and the local flag stays unchanged.
                                    Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(TopBean topBean) {
                                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                    // Only code 1 flips the local flag. The label then names the
                                    // next action, so a repaid card shows "mark not paid off".
                                    if (topBean.getCode() == 1) {
                                        cardBean.setRepayed(!cardBean.isRepayed());
                                        ((TextView) findViewById(R.id.show_sign)).setText(cardBean.isRepayed() ? "标记未还清" : "标记已还清");
                                    }
                                }
                            });
                } else {
                    Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //请求卡片信息
    private void requestData() {
        // The HUD is dismissed in both onError and onNext.
        RemindUtil.remindHUD(this);
        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(
                SpecialConverterFactory.ConverterType.Converter_Single));
        // Sends the card id together with the string resource slink_data_bill_top.
        requestHelper.getRequestApi().requestCard(cardBean.getId(), getString(R.string.slink_data_bill_top))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        RemindUtil.dismiss();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        JSONObject object = topBean.getResponse().optJSONObject("respData");
                        // An error reply has no respData: its message is shown instead.
                        if (object == null) {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only the string "1" counts as repaid; a missing field or any other value
                        // gives false.
                        cardBean.setRepayed(object.optString("is_repayed").equals("1"));
                        ((TextView) findViewById(R.id.show_sign)).setText(cardBean.isRepayed() ? "标记未还清" : "标记已还清");
                        // A JSON null in fix_line or tmp_line is shown as "-" rather than as the
                        // text optString would give.
                        String fix_credit = object.isNull("fix_line") ? "-" : object.optString("fix_line");
                        String tmp_credit = object.isNull("tmp_line") ? "-" : object.optString("tmp_line");

                        ((TextView) headView.findViewById(R.id.show_repay)).setText("还款日：" + object.optString("repay_day_date"));
                        ((TextView) headView.findViewById(R.id.show_account)).setText("账单日：" + object.optString("bill_day"));
                        ((TextView) headView.findViewById(R.id.show_fix)).setText("固定额度：" + fix_credit);
                        ((TextView) headView.findViewById(R.id.show_tmp)).setText("临时额度：" + tmp_credit);

                        // When is_over_repay is "1", the header shows only the days left until the
                        // bill is issued. Otherwise it shows the days until payment is due, the
                        // surplusrepay amount and a "-" minimum payment.
                        if (object.optString("is_over_repay").equals("1")) {
                            //已出账
                            ((TextView) headView.findViewById(R.id.show_left)).setText("");
                            ((TextView) headView.findViewById(R.id.show_back)).setText("");
                            ((TextView) headView.findViewById(R.id.show_less)).setText("剩余" + object.optString("distance_day") + "天出账");
                        } else {
                            //未出账
                            ((TextView) headView.findViewById(R.id.show_left)).setText(object.optString("distance_day") + "天后应还");
                            ((TextView) headView.findViewById(R.id.show_back)).setText(object.optString("surplusrepay"));
                            ((TextView) headView.findViewById(R.id.show_less)).setText("最低应还：-");
                        }
                    }
                });
    }

    /**
     * Used as the request code for the edit screen, not as a result code.
     */
    private final int RESULT_CODE = 10001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both values must match, so a cancelled edit does not reload the card.
        if (resultCode == RESULT_OK && requestCode == RESULT_CODE) {
            //编辑完账单后重新请求卡片信息
            requestData();
        }
    }

    @Override
    protected void onResume() {
        // This always refreshes the full-bill page, whichever tab is showing, each time the screen
        // resumes.
        super.onResume();

        // 这里主动刷新第一个布局
        refreshFragmentData(BillType.BillTypeFull);
    }

    /**
     * Builds an EventBusBean from the target fragment's simple name and the BillType value, then
     * posts it. For example, BillTypeDetail gives ("BillDetailFragment", 1, null, false).
     */
    private void refreshFragmentData(BillType type) {
        String name = type.value() == 0 ? BillFragment.class.getSimpleName() :
                BillDetailFragment.class.getSimpleName();
        EventBusBean<String> eventBusBean = new EventBusBean<>(name, type.value(), null, false);
        EventBus.getDefault().post(eventBusBean);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes the activity, and super is still called afterwards.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}

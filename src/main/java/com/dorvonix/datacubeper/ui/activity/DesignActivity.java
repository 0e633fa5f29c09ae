/*
 * Shows a two-page planning screen, "today's operations" and "smart planning", as
 * DesignSubFragment pages in a DeactivatedViewPager switched by a SegmentView in a custom toolbar.
 * onCreate sets a no-action-bar theme before inflating and builds the pages through
 * initBasicTestData. Every onResume hides the bottom warning bar and asks the server for the
 * closed-trade count; a nonzero count shows the bar with that number, and tapping the bar opens
 * TradeCloseActivity with it. Requests are held in a CompositeSubscription that onDestroy clears.
 * initBasicData holds another, TabLayout-based setup that posts page refreshes over EventBus.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.adapter.CtPageAdapter;
import com.dorvonix.datacubeper.ui.fragment.DesignFragment;
import com.dorvonix.datacubeper.ui.fragment.DesignSubFragment;
import com.dorvonix.datacubeper.widget.DeactivatedViewPager;
import com.dorvonix.datacubeper.widget.SegmentView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 *　数据规划
 */
public class DesignActivity extends AppCompatActivity {

    /**
     * Page indices: 0 is today and 1 is the plan, matching the fragment array order and the
     * DesignType values.
     */
    public static final int DesignTypeToday = 0;
    public static final int DesignTypeDesign = 1;

    /**
     * Filled by initBasicTestData; initBasicData instead fills viewPager_p, and both look up
     * R.id.viewpager.
     */
    private DeactivatedViewPager viewPager;

    private View bottomView;
    /**
     * The last nonzero count from requestFailData, later passed to TradeCloseActivity. A later
     * reply of 0 hides the bar but leaves this value unchanged.
     */
    private int failNum;
    private TabLayout tabLayout;
    private ViewPager viewPager_p;
    /**
     * requestFailData adds one subscription per resume; clear() in onDestroy unsubscribes all of
     * them so no callback reaches the views of a destroyed activity.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public static void actionStart(Context from) {
        Intent intent = new Intent(from, DesignActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout inflates without an action
        // bar, which lets initBasicTestData install the toolbar as the support action bar.
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_design2);

        initBasicTestData();
    }

    @Override
    protected void onResume() {
        // The fail count is fetched on every resume, not only at creation, so returning from
        // another screen shows the current count.
        super.onResume();

        // 请求数据
        requestFailData();
    }

    @Override
    protected void onDestroy() {
        subscriptions.clear();
        super.onDestroy();
    }

    /**
     *　初始化数据
     */
    private void initBasicData() {
        setTitle("数据规划");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.tabLayout = (TabLayout)findViewById(R.id.show_tabLayout);
        this.tabLayout.addTab(this.tabLayout.newTab().setText("今日操作"));
        this.tabLayout.addTab(this.tabLayout.newTab().setText("智能规划"));

        this.bottomView = findViewById(R.id.show_bottom);

        DesignFragment todayFragment = new DesignFragment();
        DesignFragment designFragment = new DesignFragment();

        Fragment[] fragments = new Fragment[] {
                todayFragment,
                designFragment
        };

        // Each fragment gets its index under "type": 0 for today and 1 for design.
        for (int i = 0; i < fragments.length; ++i) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            fragments[i].setArguments(bundle);
        }

        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager_p.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager_p.setCurrentItem(tab.getPosition());
            }
        });

        this.viewPager_p = (ViewPager)findViewById(R.id.viewpager);

        List<Fragment> fragmentList = new ArrayList<>(Arrays.asList(fragments));
        CtPageAdapter adapter = new CtPageAdapter(getSupportFragmentManager(), fragmentList);
        this.viewPager_p.setAdapter(adapter);
        // A limit of 2 covers both pages, so neither fragment is destroyed when the user switches
        // between them.
        this.viewPager_p.setOffscreenPageLimit(2);

        this.viewPager_p.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabLayout.setScrollPosition(position, positionOffset, true);
                // An offset of 0 means the page has settled. Because onPageScrolled fires
                // repeatedly, a refresh for that page's DesignType may be posted more than once.
                if (positionOffset == 0) {
                    refreshFragmentData(DesignType.valueOf(position));
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        this.bottomView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                TradeCloseActivity.actionStart(DesignActivity.this, failNum);
            }
        });

    }

    /**
     * 测试数据
     */
    private void initBasicTestData() {
        // 标题
        Toolbar toolbar = (Toolbar)findViewById(R.id.show_tool);
        // Must come before getSupportActionBar(), which would otherwise return no toolbar to
        // configure.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is left empty; the toolbar area shows the SegmentView instead.
        setTitle("");

        // 视图切换
        this.viewPager = (DeactivatedViewPager)findViewById(R.id.viewpager);
        DesignSubFragment todayFragment = new DesignSubFragment();
        DesignSubFragment designFragment = new DesignSubFragment();
        this.bottomView = findViewById(R.id.show_bottom);

        Fragment[] fragments = new Fragment[] {
                todayFragment,
                designFragment
        };

        for (int i = 0; i < fragments.length; ++i) {
            Bundle bundle = new Bundle();
            // Uses the key "design_type", not the "type" key used by initBasicData.
            bundle.putInt("design_type", i);
            fragments[i].setArguments(bundle);
        }

        List<Fragment> fragmentList = new ArrayList<>(Arrays.asList(fragments));
        CtPageAdapter adapter = new CtPageAdapter(getSupportFragmentManager(), fragmentList);
        this.viewPager.setAdapter(adapter);
        this.viewPager.setOffscreenPageLimit(2);

        // 按钮切换
        SegmentView segmentView = (SegmentView) findViewById(R.id.show_seg);
        // The segment index is used directly as the page index, which relies on the segments being
        // in the same order as the fragments array.
        segmentView.setOnSelectChangeListener(new SegmentView.OnSelectChangeListener() {
            @Override
            public void onChange(int index, SegmentView segmentView) {
                viewPager.setCurrentItem(index);
            }
        });

        // 事件
        this.bottomView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                TradeCloseActivity.actionStart(DesignActivity.this, failNum);
            }
        });

    }

    /**
     *　请求失败数据
     */
    private void requestFailData() {
        // The bar is hidden before the request, so a zero count or an error (which is ignored)
        // leaves it hidden.
        this.bottomView.setVisibility(View.GONE);
        RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        subscriptions.add(helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_check_fail_count))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // optInt gives 0 when respData is missing or not numeric, which counts as
                        // no failures. For example, respData 3 sets failNum to 3 and shows the
                        // warning with 3 cards.
                        if (topBean.getResponse().optInt("respData") != 0) {
                            DesignActivity.this.failNum = topBean.getResponse().optInt("respData");
                            DesignActivity.this.bottomView.setVisibility(View.VISIBLE);

                            ((TextView)findViewById(R.id.show_warn)).setText(String.format("紧急：有%d张卡片交易关闭，请前往处理！", DesignActivity.this.failNum));
                        }
                    }
                }));
    }

    public enum DesignType {
        DesignTypeToday(0),
        DesignTypeDesign(1);
        private int value = 0;
        DesignType(int value) {
            this.value = value;
        }

        /**
         * This overloads the compiler-generated valueOf(String); it maps 0 and 1 to the constants
         * and returns null for any other value.
         */
        public static DesignType valueOf(int value) {
            switch (value) {
                case 0:
                    return DesignType.DesignTypeToday;
                case 1:
                    return DesignType.DesignTypeDesign;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }

    /**
     *　刷新当前fragment
     *
     *  @param designType
     */
    private void refreshFragmentData(DesignType designType) {
        // Posts an event tagged with DesignFragment's simple name and carrying the page type
        // value; listeners registered on the default EventBus receive it.
        EventBus.getDefault().post(new EventBusBean<>(DesignFragment.class.getSimpleName(),
                designType.value(),
                null,
                false));
    }

    /**
     * Same handling as BindPhoneActivity: the up arrow finishes the activity before super runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:

                break;
        }
        return super.onOptionsItemSelected(item);
    }

}

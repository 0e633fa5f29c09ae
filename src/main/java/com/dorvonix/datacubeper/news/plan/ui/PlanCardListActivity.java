/*
 * Lets the user pick a credit card to plan for, then opens the matching planning screen. onCreate
 * wires a PlanCardListAdapter to a list this activity owns, then calls loadData. loadData fetches
 * the cards off the main thread and refills that same list on the main thread. The "type" intent
 * extra decides which screen a tap opens. Pending requests live in a CompositeSubscription, which
 * is cleared when the activity is destroyed.
 */
package com.dorvonix.datacubeper.news.plan.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.news.common.utils.WrapContentLinearLayoutManager;
import com.dorvonix.datacubeper.news.plan.logic.PlanCardListAdapter;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.DesignPosActivity;
import com.dorvonix.datacubeper.ui.activity.DesignSureActivity;
import com.dorvonix.datacubeper.utils.RemindUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PlanCardListActivity extends AppCompatActivity {

    /**
     * Values the caller puts in the "type" extra. A missing extra counts as TYPE_AUTO_PLAN.
     */
    public static final int TYPE_POS_PLAN = 101;
    public static final int TYPE_AUTO_PLAN = 102;

    private RecyclerView mRecyclerView;
    private PlanCardListAdapter mAdapter;
    /**
     * This list is the adapter's own data. loadData edits it in place and then notifies the
     * adapter, so the list must never be replaced.
     */
    private List<CardBean> mCardBeanList;

    private final CompositeSubscription subscriptions = new CompositeSubscription();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_card_list);
        initActionBar();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mCardBeanList = new ArrayList<>();
        mAdapter = new PlanCardListAdapter(R.layout.account_recycler_item_new, mCardBeanList);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // The adapter is bound to the RecyclerView before setEmptyView, so the no-data layout can
        // be inflated against it.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_no_data);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps on unknown type values do nothing. The position indexes mCardBeanList
                // directly, which matches the adapter because the two share one list.
                int type = getIntent().getIntExtra("type", TYPE_AUTO_PLAN);
                switch (type) {
                    case TYPE_POS_PLAN:
                        DesignPosActivity.actionStart(PlanCardListActivity.this,mCardBeanList.get(position));
                        break;
                    case TYPE_AUTO_PLAN:
                        DesignSureActivity.actionStart(PlanCardListActivity.this,mCardBeanList.get(position),false);
                        break;
                    default:
                        break;
                }
            }
        });
        loadData();
    }

    public void loadData() {
        RemindUtil.remindHUD(this);
        Map<String, String> param = new HashMap<>();
        // The request asks only for cards where can_planning is "1".
        param.put("can_planning", "1");
        subscriptions.add(new RequestHelper(true, true, true
                , new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, CardBean.class))
                .getRequestApi()
                .loadCreditBankCardData(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        ToastUtils.show(getApplicationContext(), "连接失败 " + e.toString());
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        // Only code 1 counts as success and replaces the whole list. Any other
                        // code keeps the current rows and shows the server's message.
                        if (topBean.getCode() == 1) {
                            mCardBeanList.clear();
                            mCardBeanList.addAll(topBean.getData());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show(getApplicationContext(), topBean.getMessage());
                        }
                    }
                }));
    }

    private void initActionBar() {
        setTitle("选择规划卡片");
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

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

    @Override
    protected void onDestroy() {
        // Clearing unsubscribes any request still pending, so its callbacks never run against a
        // destroyed activity.
        subscriptions.clear();
        super.onDestroy();
    }
}

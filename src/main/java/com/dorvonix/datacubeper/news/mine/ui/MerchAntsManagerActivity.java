/*
 * Shows the merchant types fetched from the server in a list and opens the edit screen for a
 * tapped item. loadData requests the list through MerchantManagerLogic, parses the reply, refills
 * mMerchantsList (the same list instance the adapter displays) and notifies the adapter. The edit
 * screen is started for a result, and a RESULT_OK return triggers loadData again so the list shows
 * the saved change.
 */
package com.dorvonix.datacubeper.news.mine.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.bean.Merchants;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.news.mine.logic.MerchantListAdapter;
import com.dorvonix.datacubeper.news.mine.logic.MerchantManagerLogic;
import com.dorvonix.datacubeper.utils.RemindUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 商户管理类型
 */
public class MerchAntsManagerActivity extends AppCompatActivity {

    private MerchantListAdapter mMerchantListAdapter;
    private RecyclerView mRecyclerView;
    /**
     * This list is owned here and shared by reference with the adapter. It is only assigned in
     * initView and afterwards refilled in place, so the adapter always sees the current data.
     */
    private List<Merchants> mMerchantsList;

    private MerchantManagerLogic mLogic;
    /**
     * Request code that ties the edit screen's result back to onActivityResult.
     */
    private final int RESULT_CODE_REFRESH = 1001;

    /**
     * Starts this screen without expecting a result back.
     */
    public static void actionStart(Activity activity) {
        activity.startActivity(new Intent(activity, MerchAntsManagerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merch_ants_manager);

        initActionBar();
        initView();
        loadData();
    }

    private void initActionBar() {
        setTitle("商户管理");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initView() {
        // mLogic must be created here, because onCreate calls initView before loadData, which uses
        // it.
        mLogic = new MerchantManagerLogic();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mMerchantsList = new ArrayList<>();
        mMerchantListAdapter = new MerchantListAdapter(R.layout.layout_list_item_merchants_manager, mMerchantsList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Binding the adapter to the RecyclerView first lets setEmptyView inflate the no-data
        // layout by its resource id.
        mMerchantListAdapter.bindToRecyclerView(mRecyclerView);
        mMerchantListAdapter.setEmptyView(R.layout.layout_no_data);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Leaves a 3-pixel gap below every row.
                outRect.bottom = 3;
            }
        });
        mRecyclerView.setAdapter(mMerchantListAdapter);

        mMerchantListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped Merchants is passed as a Serializable extra, which
                // EditMerchAntsManagerActivity reads back in initData.
                startActivityForResult(
                        new Intent(MerchAntsManagerActivity.this, EditMerchAntsManagerActivity.class)
                                .putExtra(EditMerchAntsManagerActivity.INTENT_merchants, (Serializable) mMerchantsList.get(position))
                        , RESULT_CODE_REFRESH);
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The HUD shown here is dismissed in both onError and onNext.
        RemindUtil.remindHUD(this);
        mLogic.loadMerchantTypeList(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                RemindUtil.dismiss();
                ToastUtils.show(getApplicationContext(), "连接失败");
            }

            @Override
            public void onNext(TopBean topBean) {
                RemindUtil.dismiss();
                Log.e("2018", "商户管理列表->" + topBean.getResponse().toString());

                // Code 1 replaces the whole list with the parsed items; any other code keeps the
                // current rows and shows the server's message instead.
                if (topBean.getCode() == 1) {
                    mMerchantsList.clear();
                    mMerchantsList.addAll(mLogic.parsingJson(topBean.getResponse()));
                    mMerchantListAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(getApplicationContext(), topBean.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the edit screen reports success; backing out of it returns without
        // RESULT_OK and keeps the current list.
        if (requestCode == RESULT_CODE_REFRESH) {
            if (resultCode == RESULT_OK) {
                loadData();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

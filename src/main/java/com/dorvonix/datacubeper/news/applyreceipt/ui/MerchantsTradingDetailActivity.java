/*
 * Lists the merchant's trading records page by page in a RecyclerView. onCreate wires up the
 * adapter, its empty view and its load-more listener, then asks for page 1. Each later page is
 * fetched when the adapter requests more. loadData sends the page number and size, turns each JSON
 * item into a record and appends it to the list the adapter shows, then advances mCurrentPage by
 * one. Pages are counted from 1, and the server's totalPages decides when loading stops.
 */
package com.dorvonix.datacubeper.news.applyreceipt.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.applyreceipt.logic.MerchantsDetailsListAdapter;
import com.dorvonix.datacubeper.news.common.bean.MerchantsTradingDetail;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 交易明细
 */

public class MerchantsTradingDetailActivity extends AppCompatActivity{
    private RecyclerView mRecyclerView;
    /**
     * The same list object is handed to the adapter. loadData appends to it, and the adapter shows
     * the new rows after notifyDataSetChanged.
     */
    private List<MerchantsTradingDetail> mTradingDetails;
    private MerchantsDetailsListAdapter mDetailsListAdapter;
    private final int PAGE_SIZE = 10;
    /**
     * The next page to request, starting at 1. It moves on only after a reply with code 1, so a
     * page that failed is requested again on retry.
     */
    private int mCurrentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_traning_detail);
        initActionBar();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mTradingDetails = new ArrayList<>();
        mDetailsListAdapter = new MerchantsDetailsListAdapter(R.layout.layout_list_item_merchants_detail,mTradingDetails);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Passing the RecyclerView lets the adapter fire this listener as the list scrolls near
        // its end. Each call loads the page in mCurrentPage.
        mDetailsListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData();
            }
        },mRecyclerView);

        // The no-data layout appears while the list holds no rows, for example before the first
        // page arrives or when the server returns none.
        mDetailsListAdapter.setEmptyView(R.layout.layout_no_data);
        mDetailsListAdapter.disableLoadMoreIfNotFullPage();
        mDetailsListAdapter.setEnableLoadMore(true);
        mRecyclerView.setAdapter(mDetailsListAdapter);

        // Resets paging so the first request asks for page 1.
        mCurrentPage = 1;
        loadData();
    }

    private void loadData() {
        RemindUtil.remindHUD(this);
        Map<String,String> param = new HashMap<String,String>();
        // Both values are sent as strings. With PAGE_SIZE 10, the first request carries pageSize
        // "10" and page "1".
        param.put("pageSize",""+PAGE_SIZE);
        param.put("page",""+mCurrentPage);
        RequestHelper requestHelper = new RequestHelper(true,true,true,
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));

        requestHelper.getRequestApi().loadMerchantDetail(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error marks load-more as failed and leaves mCurrentPage
                        // unchanged.
                        RemindUtil.dismiss();
                        ToastUtils.show(getApplicationContext(),"连接失败 " + e.toString());
                        mDetailsListAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        if (topBean.getCode() == 1){
                            JSONArray array = topBean.getResponse().optJSONArray("respData");
                            // If respData is missing or is not an array, no rows are added, but
                            // the paging steps below still run.
                            if (array != null){
                                List<MerchantsTradingDetail> detailList = new ArrayList<MerchantsTradingDetail>();
                                // Each field is copied with optString, so a missing key becomes an
                                // empty string in the record.
                                for (int i = 0; i < array.length(); i++) {
                                    MerchantsTradingDetail detail = new MerchantsTradingDetail();
                                    JSONObject object = array.optJSONObject(i);
                                    detail.setYb_id(object.optString("yb_id"));
                                    detail.setYb_user_id(object.optString("yb_user_id"));
                                    detail.setYb_sn(object.optString("yb_sn"));
                                    detail.setYb_amount(object.optString("yb_amount"));
                                    detail.setYb_add_time(object.optString("yb_add_time"));
                                    detail.setYb_payment_state(object.optString("yb_payment_state"));
                                    detail.setYb_payment_text(object.optString("yb_payment_text"));
                                    detailList.add(detail);
                                }
                                //更新
                                mTradingDetails.addAll(detailList);
                                mDetailsListAdapter.notifyDataSetChanged();
                            }
                            // A missing totalPages reads as 0, so mCurrentPage >= 0 holds and
                            // load-more ends. Example: with totalPages 3, pages 1 and 2 call
                            // loadMoreComplete and page 3 calls loadMoreEnd.
                            int allPages = topBean.getResponse().optInt("totalPages");
                            if(mCurrentPage >= allPages){
                                mDetailsListAdapter.loadMoreEnd();
                            }else {
                                mDetailsListAdapter.loadMoreComplete();
                            }
                            // The increment comes after the end check, so that check compares the
                            // page that was just loaded.
                            mCurrentPage ++;
                        }else {
                            // Any code other than 1 marks load-more as failed and keeps
                            // mCurrentPage, so a retry fetches the same page.
                            mDetailsListAdapter.loadMoreFail();
                        }
                    }
                });
    }

    private void initActionBar() {
        setTitle("交易明细");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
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
}

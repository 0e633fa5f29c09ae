/*
 * Lists card evaluation records: all of them when no QueryBean is passed, or only those for one
 * card when the card number is taken from the QueryBean. onCreate binds CardTestAdapter to
 * queryBeans and makes one request through requestCommon with a converter that yields QueryBean
 * data. Child clicks use the row position to choose the bean: one target opens TestResultActivity
 * for that order and time, and any other opens TestMessActivity prefilled with the record's card
 * so it can be evaluated again.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.QueryBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.test.logic.CardTestAdapter;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 测评记录：全部（null）或一张卡的测评。点卡片信息看该次结果，点按钮再测一次
 */
public class TestHistoryActivity extends AppCompatActivity {

    /**
     * A null queryBean is allowed and means all records are listed.
     */
    public static void actionStart(Activity from, QueryBean queryBean) {
        Intent intent = new Intent(from, TestHistoryActivity.class);
        intent.putExtra("query", queryBean);
        from.startActivity(intent);
    }

    /**
     * Shared with the adapter, so it is only changed in place before notifyDataSetChanged.
     */
    private List<QueryBean> queryBeans = new ArrayList<>();
    private CardTestAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_history);
        setTitle("测评记录");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CardTestAdapter(R.layout.test_recycler_item, queryBeans);
        // The adapter is bound to the RecyclerView before setEmptyView, and the empty view appears
        // while queryBeans is empty, including before the reply arrives.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.test_history_empty);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The position indexes queryBeans directly, which relies on the adapter having no
                // header rows ahead of the data.
                QueryBean bean = queryBeans.get(position);
                // Only the space1 view opens the result; every other child view that reports
                // clicks starts a new evaluation with this record's card data.
                if (view.getId() == R.id.space1) {
                    TestResultActivity.actionStart(TestHistoryActivity.this, bean.getOrder_no(), bean.getAdd_time());
                } else {
                    TestMessActivity.actionStart(TestHistoryActivity.this, bean.getApr_send_datas());
                }
            }
        });

        QueryBean queryBean = (QueryBean) getIntent().getSerializableExtra("query");
        // The card number is read through getApr_send_datas, so a passed QueryBean is expected to
        // carry that card object.
        requestData(queryBean == null ? null : queryBean.getApr_send_datas().getBankcard_num());
    }

    private void requestData(String bankcardNum) {
        Map<String, String> param = new HashMap<>();
        // The same api_name_code is sent when an evaluation is submitted in TestMessActivity.
        param.put("api_name_code", "apistore-a12");
        // With no card number the key is left out entirely rather than sent empty, so the server
        // returns all records.
        if (bankcardNum != null) {
            param.put("bankcard_num", bankcardNum);
        }
        // Converter_Trans with QueryBean.class makes getData in the reply return the converted
        // list that is added below.
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, QueryBean.class));
        helper.getRequestApi().requestCommon(getString(R.string.slink_data_record_card), param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        if (topBean.getCode() == 1) {
                            // Each successful reply replaces the whole list; there is no paging
                            // here.
                            queryBeans.clear();
                            queryBeans.addAll(topBean.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            // On a non-1 code the list is left as it was and the server message is
                            // shown.
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen; the superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Lets the user pick a bank branch and hands it back to the caller through setResult. It reads
 * "card_number", "bank_name", "deposit_province" and "deposit_city" from the starting intent,
 * posts them as the query and shows a HUD until the reply arrives. The rows live in mBranchList,
 * which the adapter shares. A tap puts that row's values into the result intent and finishes.
 * There is no actionStart, so callers build the Intent with these extras themselves and must start
 * it for a result to get the choice.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 支行选择：按银行和开户省市列出支行，选中后返回支行名称 "bank_name" 和联行号 "bank_cnaps"
 */
public class BranchInformationActivity extends AppCompatActivity {
    /**
     * Used directly as the adapter's data; in this class rows are only ever appended, in
     * requestBranchData's success callback.
     */
    private List<JSONObject> mBranchList = new ArrayList<>();
    private BaseQuickAdapter<JSONObject, BaseViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merch_ants_manager);
        setTitle("选择支行");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.layout_list_item_branch, mBranchList) {
            @Override
            protected void convert(BaseViewHolder helper, JSONObject item) {
                helper.setText(R.id.text_view_branch_name, item.optString("branch_name"));
                helper.setText(R.id.text_view_branch_cnaps, item.optString("cnaps"));
            }
        };
        // bindToRecyclerView attaches the adapter and lets setEmptyView(int) inflate its layout
        // against that RecyclerView. The empty layout shows whenever mBranchList has no rows,
        // including after a failed request.
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setEmptyView(R.layout.layout_no_data);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the tapped row is read, and the caller gets RESULT_OK with both strings.
                // Leaving with back or up sets no result, so the caller sees the default cancelled
                // result.
                setResult(RESULT_OK, new Intent()
                        .putExtra("bank_name", mBranchList.get(position).optString("branch_name"))
                        .putExtra("bank_cnaps", mBranchList.get(position).optString("cnaps")));
                finish();
            }
        });
        requestBranchData();
    }

    private void requestBranchData() {
        // The HUD opened here is closed in both onError and onNext, so every outcome dismisses it.
        RemindUtil.remindHUD(this);
        Map<String, String> param = new HashMap<>();
        param.put("card_number", getIntent().getStringExtra("card_number"));
        param.put("bank_name", getIntent().getStringExtra("bank_name"));
        param.put("deposit_province", getIntent().getStringExtra("deposit_province"));
        param.put("deposit_city", getIntent().getStringExtra("deposit_city"));
        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi().requestBranchData(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        // The toast appends e.toString(), so the user sees the exception class and
                        // message.
                        ToastUtils.show(getApplicationContext(), "连接失败 " + e.toString());
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        if (topBean.getCode() == 1) {
                            JSONArray array = topBean.getResponse().optJSONArray("respData");
                            // If "respData" is missing, nothing is added and the empty view stays;
                            // the adapter is still notified.
                            for (int i = 0; array != null && i < array.length(); i++) {
                                mBranchList.add(array.optJSONObject(i));
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show(getApplicationContext(), topBean.getMessage());
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows one share wallet: its balance and a paged list of its withdrawals, with a button that
 * opens RageWithDrawActivity with the same three extras. onResume reloads both the balance and
 * page 1 of the records, so they refresh on first display and after returning from a withdrawal.
 * Record pages are fetched with requestWithDrawList and filtered on the client by withdraw_type.
 * sumPage and currentPage are shared between the load-more listener and requestRecord and decide
 * whether another page is requested. The balance comes from a separate requestMess call whose
 * field is chosen by balanceKey.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 分享钱包（奖励 / POS分润）：extra "title"、"type_input"（"1" 奖励，"3" POS分润）、
 * "type_withdraw"（提现类型）。显示该钱包余额、提现入口与它的提现记录
 */
public class ShareWalletActivity extends AppCompatActivity {

    /**
     * All three values come from the starting Intent and are forwarded unchanged to the withdraw
     * screen; typeWithdraw also filters the record list.
     */
    private String title, typeInput, typeWithdraw;
    private TextView moneyText, emptyText;
    /**
     * Backing list owned by the adapter: requestRecord mutates it in place and then notifies the
     * adapter, so it must never be replaced by a new list.
     */
    private List<JSONObject> records = new ArrayList<>();
    private BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;
    /**
     * Stays -1 until a record page is received; the load-more listener requests nothing while it
     * is -1.
     */
    private int sumPage = -1;
    /**
     * The last page requested; it is reset to 1 on every onResume.
     */
    private int currentPage = 1;

    /**
     * slink_data_balance 中各钱包余额的字段：余额，"1" 奖励，"3" POS分润
     */
    static String balanceKey(String typeInput) {
        if ("1".equals(typeInput)) {
            return "user_commission";
        } else if ("3".equals(typeInput)) {
            return "user_fenruns_pos";
        }
        return "user_balance";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_wallet);
        title = getIntent().getStringExtra("title");
        typeInput = getIntent().getStringExtra("type_input");
        typeWithdraw = getIntent().getStringExtra("type_withdraw");
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        moneyText = (TextView) findViewById(R.id.show_money);
        emptyText = (TextView) findViewById(R.id.show_empty);

        findViewById(R.id.show_withdraw).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(ShareWalletActivity.this, RageWithDrawActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("type_input", typeInput);
                intent.putExtra("type_withdraw", typeWithdraw);
                startActivity(intent);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Each record row is filled from the raw JSON object, and missing fields fall back to the
        // optString and optLong defaults.
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.share_wallet_item, records) {
            @Override
            protected void convert(BaseViewHolder helper, JSONObject item) {
                String num = item.optString("bankcard_num");
                // Keeps the last four characters of the card number: "6222001234" becomes "1234",
                // and a value of four characters or fewer is shown whole.
                helper.setText(R.id.show_mess, "提现至尾号" + (num.length() > 4 ? num.substring(num.length() - 4) : num)
                        + "（手续费 " + item.optString("poundage") + "）");
                // add_time is multiplied by 1000 before formatting; TestMessActivity applies the
                // same factor to the add_time it passes on.
                helper.setText(R.id.show_time, TimeUtil.format("yyyy-MM-dd HH:mm", item.optLong("add_time") * 1000L));
                helper.setText(R.id.show_money, "-" + item.optString("amount"));
            }
        };
        recyclerView.setAdapter(adapter);

        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.show_refresh);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The spinner is stopped at once, because the next page arrives asynchronously and
                // updates the list on its own.
                refreshlayout.finishLoadmore();
                // Requests another page only after at least one response has set sumPage and more
                // pages remain. For example, with sumPage 3 and currentPage 3 nothing more is
                // requested.
                if (sumPage != -1 && sumPage > currentPage) {
                    currentPage++;
                    requestRecord(currentPage);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //提现回来后刷新余额与记录
        requestBalance();
        // Resetting the page to 1 makes requestRecord clear the old rows before adding fresh ones.
        currentPage = 1;
        requestRecord(currentPage);
    }

    private void requestBalance() {
        // No HUD covers this request; a failure shows only a toast and leaves the previous balance
        // text in place.
        new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi()
                .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_balance))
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
                            // respData is read as an object, and the field matching this wallet is
                            // chosen by balanceKey.
                            moneyText.setText(topBean.getResponse().optJSONObject("respData").optString(balanceKey(typeInput)));
                        } else {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //提现记录，只列本钱包（type_withdraw）的
    private void requestRecord(final int page) {
        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi()
                .requestWithDrawList("", "", "20", page + "")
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
                        if (topBean.getCode() != 1) {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // count_page is taken from every successful reply and replaces the earlier
                        // value.
                        sumPage = topBean.getResponse().optInt("count_page");
                        // Only page 1 clears the list; later pages are appended to it.
                        if (page == 1) {
                            records.clear();
                        }
                        JSONArray array = topBean.getResponse().optJSONArray("respData");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            // The comparison is made on the server value, so if typeWithdraw is
                            // null no row matches and the list stays empty.
                            if (array.optJSONObject(i).optString("withdraw_type").equals(typeWithdraw)) {
                                records.add(array.optJSONObject(i));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The empty hint depends on the filtered list, so it can show even when
                        // the server returned rows of other types.
                        emptyText.setVisibility(records.size() == 0 ? View.VISIBLE : View.GONE);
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

/*
 * Shows the user's wallet balance and opens three follow-up screens. onCreate wires one shared
 * NoDoubleClickListener to the recharge, withdraw and record views and picks the action by the
 * clicked view's id. onResume calls requestBalance, so the balance is fetched when the screen
 * first shows and again every time the user returns to it. requestBalance checks connectivity,
 * sends the user id, key and a string resource through RequestHelper on the io scheduler, and
 * writes the result into moneyText on the main thread.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.StateUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 账户余额：显示余额，进入充值、提现与交易详情
 */
public class BalanceActivity extends AppCompatActivity {

    /**
     * Starts the screen with a plain Intent and no extras; this class reads none.
     */
    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, BalanceActivity.class));
    }

    /**
     * Assigned once in onCreate and written only from the main-thread onNext callback; onResume
     * always runs after onCreate, so it is set before any refresh.
     */
    private TextView moneyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        setTitle("账户余额");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        moneyText = (TextView) findViewById(R.id.show_money);

        // One listener serves all three entries, and the default branch ignores any other view id.
        // The record screen is opened with TransRecordActivity.Type_Wallet as its type argument.
        NoDoubleClickListener listener = new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.show_recharge:
                        RechargeBalActivity.actionStart(BalanceActivity.this);
                        break;
                    case R.id.show_withdraw:
                        RageWithDrawActivity.actionStart(BalanceActivity.this);
                        break;
                    case R.id.show_record:
                        TransRecordActivity.actionStart(BalanceActivity.this, TransRecordActivity.Type_Wallet);
                        break;
                    default:
                        break;
                }
            }
        };
        findViewById(R.id.show_recharge).setOnClickListener(listener);
        findViewById(R.id.show_withdraw).setOnClickListener(listener);
        findViewById(R.id.show_record).setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //充值、提现回来后刷新余额
        requestBalance();
    }

    private void requestBalance() {
        // With no network, a toast is shown, no request is sent and moneyText keeps whatever it
        // showed before.
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi()
                .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_balance))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any transport or conversion error gets the same timeout toast, and the
                        // shown balance is left unchanged.
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // Code 1 is success: "user_balance" is read as a string from inside
                        // "respData" and shown exactly as sent, with no formatting. Any other code
                        // shows the server's message and keeps the old value.
                        if (topBean.getCode() == 1) {
                            moneyText.setText(topBean.getResponse().optJSONObject("respData").optString("user_balance"));
                        } else {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, but the call still falls through to the superclass for
        // every item, including this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

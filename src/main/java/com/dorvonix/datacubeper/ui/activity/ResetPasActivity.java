/*
 * Resets the trading password on this screen and hands login-password resets to
 * ResetLoginPasActivity. onCreate binds the two trading-password fields and two buttons: one
 * starts the login-password screen on top of this one, the other runs resetPayEvent. resetPayEvent
 * validates locally, then sends only the new password to requestResetPay on an IO thread, handles
 * the reply on the main thread, and closes the screen when the code is 1. A RemindUtil HUD covers
 * the request and is dismissed on either outcome.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 重置密码：登录密码进入重置登录密码界面，交易密码在本界面设置
 */
public class ResetPasActivity extends AppCompatActivity {

    /**
     * payEdit holds the new trading password and paySureEdit its repetition; paySureEdit is only
     * compared, never sent.
     */
    private EditText payEdit, paySureEdit;

    /**
     * Starts with no extras; nothing identifying the user is passed to this screen.
     */
    public static void actionStart(Activity from) {
        Intent intent = new Intent(from, ResetPasActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pas);
        setTitle("重置密码");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        payEdit = (EditText) findViewById(R.id.show_pay);
        paySureEdit = (EditText) findViewById(R.id.show_pay_sure);
        // Opens the login-password screen without finishing this one, so backing out of it returns
        // here.
        findViewById(R.id.show_login_pas).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                ResetLoginPasActivity.actionStart(ResetPasActivity.this);
            }
        });
        findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                resetPayEvent();
            }
        });
    }

    /**
     * 重置交易密码
     */
    private void resetPayEvent() {
        // Same order of checks as the login-password flow: an empty field first, then a mismatch,
        // then no network. The first failure shows a toast and nothing is sent.
        if (TextUtils.isEmpty(payEdit.getText()) || TextUtils.isEmpty(paySureEdit.getText())) {
            Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.equals(payEdit.getText(), paySureEdit.getText())) {
            Toast.makeText(BaseApplication.getContext(), "两次新密码不同", Toast.LENGTH_SHORT).show();
        } else if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        } else {
            // The HUD must be dismissed on every exit from the subscriber; both onError and onNext
            // do this before anything else.
            RemindUtil.remindHUD(this);
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            // Only the new password is passed; no phone number or user id goes into this call from
            // here.
            helper.getRequestApi().requestResetPay(payEdit.getText().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            RemindUtil.dismiss();
                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            // The server's message is shown for every reply; code 1 also closes
                            // the screen.
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            if (topBean.getCode() == 1) {
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen, then still returns the superclass result rather than true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

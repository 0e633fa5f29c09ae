/*
 * Shows the user's bound savings card and lets them bind one in two steps. The first step sends a
 * verification code for the card number and phone. The second submits the card, bank, phone and
 * code. initBasicData finds the views and routes both buttons through one listener that switches
 * on the view id. requestData fetches the current card on start and again after a successful bind.
 * Requests run on the io scheduler with results on the main thread, and only the bind step shows a
 * progress HUD.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的储蓄卡：显示已绑定的储蓄卡；填写卡号、银行、预留手机号，获取验证码后绑定
 */
public class OurCardActivity extends AppCompatActivity {

    /**
     * This status label is written only by a successful reply in requestData.
     */
    private TextView cardText;
    private EditText numEdit;
    private EditText bankEdit;
    private EditText telEdit;
    /**
     * Holds the code the user enters after show_send; it is cleared after a successful bind.
     */
    private EditText codeEdit;

    /**
     * Starts the screen with no extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, OurCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_card);
        // initBasicData must run first, because the reply in requestData writes into cardText.
        initBasicData();
        requestData();
    }

    private void initBasicData() {
        setTitle("我的储蓄卡");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        cardText = (TextView) findViewById(R.id.show_card);
        numEdit = (EditText) findViewById(R.id.show_num);
        bankEdit = (EditText) findViewById(R.id.show_bank);
        telEdit = (EditText) findViewById(R.id.show_tel);
        codeEdit = (EditText) findViewById(R.id.show_code);
        // Both buttons get separate instances of the same listener class, and each instance routes
        // by the clicked view's id.
        findViewById(R.id.show_send).setOnClickListener(new CtOnClickListener());
        findViewById(R.id.show_submit).setOnClickListener(new CtOnClickListener());
    }

    /**
     * One handler serves both buttons: show_send asks for a code, show_submit binds the card, and
     * any other id is ignored.
     */
    private class CtOnClickListener extends NoDoubleClickListener {

        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.show_send:
                    sendCodeEvent();
                    break;
                case R.id.show_submit:
                    bindCardEvent();
                    break;
                default:
                    break;
            }
        }
    }

    //已绑定的储蓄卡
    private void requestData() {
        // Built with the three-flag constructor, like the other profile lookups, and fetched with
        // the user id, the key and the slink_data_deposit_card resource.
        RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_deposit_card))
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
                        // A code of 1 with no respData object means no card is bound.
                        if (topBean.getCode() == 1) {
                            JSONObject respData = topBean.getResponse().optJSONObject("respData");
                            if (respData == null) {
                                cardText.setText("尚未绑定储蓄卡");
                            } else {
                                // Only the last four characters of bankcard_num are shown, and a
                                // number of four characters or fewer is shown whole.
                                String num = respData.optString("bankcard_num");
                                // For example, bankcard_name B and bankcard_num 1234567890 give "B
                                // 尾号[7890]", while a number 123 gives "B 尾号[123]".
                                cardText.setText(respData.optString("bankcard_name") + " 尾号["
                                        + (num.length() > 4 ? num.substring(num.length() - 4) : num) + "]");
                            }
                        } else {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //验证码发到银行预留手机号
    private void sendCodeEvent() {
        // Only the card number and phone are needed for a code. The inputs are not trimmed, so a
        // field holding only spaces passes this check.
        if (TextUtils.isEmpty(numEdit.getText()) || TextUtils.isEmpty(telEdit.getText())) {
            Toast.makeText(BaseApplication.getContext(), "请填写卡号和预留手机号", Toast.LENGTH_SHORT).show();
        } else if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        } else {
            // No HUD is shown here, because the reply only shows the server message and changes no
            // field.
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi().requestBindCardMsg(numEdit.getText().toString(), telEdit.getText().toString())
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
                            // The message is shown for every code, and nothing else reacts to the
                            // result.
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    //绑定储蓄卡
    private void bindCardEvent() {
        // All four fields must be non-empty, and this is the only check. A code typed in without
        // pressing show_send also passes.
        if (TextUtils.isEmpty(numEdit.getText()) || TextUtils.isEmpty(bankEdit.getText())
                || TextUtils.isEmpty(telEdit.getText()) || TextUtils.isEmpty(codeEdit.getText())) {
            Toast.makeText(BaseApplication.getContext(), "有信息未填写", Toast.LENGTH_SHORT).show();
        } else if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        } else {
            // The HUD is dismissed in both onError and onNext, so each path closes it.
            RemindUtil.remindHUD(this);
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            // Card number, bank, phone and code are sent untrimmed, in that order.
            helper.getRequestApi().requestInsertCreditCard(numEdit.getText().toString(), bankEdit.getText().toString(),
                    telEdit.getText().toString(), codeEdit.getText().toString())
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
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            // On success only the code field is cleared, while the card, bank and
                            // phone stay filled, and requestData refreshes the label.
                            if (topBean.getCode() == 1) {
                                codeEdit.setText("");
                                requestData();
                            }
                        }
                    });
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
        // Up closes the screen, and every item still goes on to super.
        return super.onOptionsItemSelected(item);
    }
}

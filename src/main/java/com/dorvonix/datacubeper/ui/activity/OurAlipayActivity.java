/*
 * Shows the user's bound Alipay account and lets them bind one by entering an account and a real
 * name. onCreate wires the views and the submit button in initBasicData, then calls requestData to
 * fetch the current binding. bindAlipayEvent validates the inputs and shows a progress HUD while
 * the bind request runs. After a successful reply it calls requestData again, so the label shows
 * the new binding. Both requests run on the io scheduler and deliver results on the main thread,
 * where the views are updated.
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
 * 我的支付宝：显示已绑定的支付宝账号；填写账号和真实姓名后绑定
 */
public class OurAlipayActivity extends AppCompatActivity {

    /**
     * This status label is filled only by requestData and keeps its text when a reply fails.
     */
    private TextView boundText;
    private EditText accountEdit;
    private EditText nameEdit;

    /**
     * Starts the screen with no extras, since it needs nothing from the caller.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, OurAlipayActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_alipay);
        // The views must be found before requestData, because its reply writes into boundText.
        initBasicData();
        requestData();
    }

    private void initBasicData() {
        setTitle("我的支付宝");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        boundText = (TextView) findViewById(R.id.show_bound);
        accountEdit = (EditText) findViewById(R.id.show_account);
        nameEdit = (EditText) findViewById(R.id.show_name);
        findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                bindAlipayEvent();
            }
        });
    }

    //已绑定的支付宝
    private void requestData() {
        // This helper is built with three boolean flags ahead of the converter, unlike the bind
        // request. The user id, the key and the slink_data_alipay resource go to requestMess.
        RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_alipay))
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
                        // Only code 1 counts as success. Any other code shows the server message
                        // and leaves the label as it was.
                        if (topBean.getCode() == 1) {
                            JSONObject respData = topBean.getResponse().optJSONObject("respData");
                            // A successful reply with no respData object is read as no binding.
                            if (respData == null) {
                                boundText.setText("尚未绑定支付宝");
                            } else {
                                // For example, account X and realName Y show as 已绑定：X（Y）. A
                                // missing key becomes an empty string through optString.
                                boundText.setText("已绑定：" + respData.optString("account") + "（" + respData.optString("realName") + "）");
                            }
                        } else {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //绑定支付宝
    private void bindAlipayEvent() {
        // The checks run in order and stop at the first failure: account, then real name, then
        // network. Inputs are trimmed, so a field holding only spaces counts as empty.
        if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
            Toast.makeText(BaseApplication.getContext(), "请输入支付宝账号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            Toast.makeText(BaseApplication.getContext(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
        } else if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        } else {
            // The HUD opened here is dismissed in both onError and onNext, so every reply path
            // closes it.
            RemindUtil.remindHUD(this);
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            // The trimmed values are sent, not the raw field text.
            helper.getRequestApi().requestBindAlipay(accountEdit.getText().toString().trim(), nameEdit.getText().toString().trim())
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
                            // The server message is shown on both success and failure, and only
                            // code 1 triggers the refresh.
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            if (topBean.getCode() == 1) {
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

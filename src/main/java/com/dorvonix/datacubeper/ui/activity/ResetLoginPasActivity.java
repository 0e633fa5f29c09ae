/*
 * Resets the login password. The user enters the old password, the new one twice and an SMS code.
 * The phone number comes from the server and is shown read-only. Both requests are added to one
 * CompositeSubscription, which onDestroy clears so that late responses do not reach a closed
 * screen.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import com.dorvonix.datacubeper.utils.OtherUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.FillEditView;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 重置登录密码
 */

public class ResetLoginPasActivity extends AppCompatActivity {
    /**
     * Opens the screen directly, with no checks.
     */
    public static void actionStart(Context from) {
        Intent intent = new Intent(from, ResetLoginPasActivity.class);
        from.startActivity(intent);
    }

    /**
     * telEdit holds the phone number and is not editable. The other four fields must be filled
     * before a submit is sent.
     */
    private FillEditView pasEdit, pasNewEdit, sureEdit, telEdit, codeEdit;
    private TextView submitText, sendText;
    private OtherUtil otherUtil;
    /**
     * Holds the info and submit requests. clear() in onDestroy unsubscribes them, so their
     * callbacks no longer run.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_login_pas);
        initBasicData();
        incrementEvent();
        requestData();
    }

    private void initBasicData() {
        setTitle("重置登录密码");
        //显示返回按钮
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        pasEdit = (FillEditView) findViewById(R.id.show_pas);
        pasNewEdit = (FillEditView) findViewById(R.id.show_pas_new);
        sureEdit = (FillEditView) findViewById(R.id.show_share);
        submitText = (TextView) findViewById(R.id.show_submit);
        telEdit = (FillEditView) findViewById(R.id.show_tel);
        codeEdit = (FillEditView) findViewById(R.id.show_code);

        // Removing the key listener stops typing in the phone field, and the grey text marks it as
        // read-only. Its value comes only from requestData.
        telEdit.getMess().setKeyListener(null);
        telEdit.getMess().setTextColor(Color.parseColor("#aaaaaa"));

        otherUtil = new OtherUtil(this);
        sendText = (TextView) findViewById(R.id.show_send);
    }

    private void incrementEvent() {
        submitText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The phone field is not part of this check because the server fills it.
                if (pasEdit.isFill() && pasNewEdit.isFill() && sureEdit.isFill() && codeEdit.isFill()) {
                    // The new password and its confirmation must match exactly: "abc123" and
                    // "abc124" stop here with a toast.
                    if (!TextUtils.equals(pasNewEdit.getText(), sureEdit.getText())) {
                        Toast.makeText(BaseApplication.getContext(), "两次新密码不同", Toast.LENGTH_SHORT).show();
                    } else if (!StateUtil.isNetworkAvailable()) {
                        Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                    } else {
                        RemindUtil.remindHUD(ResetLoginPasActivity.this);
                        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                        // The old and new passwords go with the SMS code sent to the phone.
                        subscriptions.add(helper.getRequestApi().requestResetLogin(pasEdit.getText(), pasNewEdit.getText(), codeEdit.getText())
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
                                        // Only code 1 closes the screen; otherwise it stays open
                                        // with the inputs kept so the user can correct them.
                                        if (topBean.getCode() == 1) {
                                            finish();
                                        }
                                    }
                                }));
                    }
                } else {
                    Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
                }
            }
        });

        sendText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Asks OtherUtil to send a code to the phone shown in telEdit, with the
                // "modified_password" tag. sendText is passed along with it.
                otherUtil.sendCodeEvent(telEdit.getMess(), sendText, "modified_password");
            }
        });
    }

    private void requestData() {
        // Unlike submit, this runs without a network check, so an offline start ends in the
        // timeout toast.
        RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        subscriptions.add(helper.getRequestApi()
                .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_info))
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
                        JSONObject jsonObject = topBean.getResponse();
                        JSONObject data = jsonObject.optJSONObject("respData");

                        // The mobile number from respData fills the read-only phone field.
                        telEdit.setMess(data.optString("user_mobil"));
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Requests are cleared before super.onDestroy, so no callback runs on the screen once it
        // is destroyed.
        subscriptions.clear();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen, returning to whichever screen started it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

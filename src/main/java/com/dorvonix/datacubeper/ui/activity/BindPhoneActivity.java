/*
 * Lets the signed-in user bind a new mobile number. onCreate assigns the views, attaches one click
 * listener to the send-code and submit buttons, then loads the user's data to show the current
 * mobile number. Send-code hands the entered number to OtherUtil. Submit checks that both fields
 * are filled and the network is up, shows a HUD, posts the bind request, and closes the screen
 * when the reply code is 1. Every request subscribes on the io scheduler and delivers on the main
 * thread, so the callbacks can touch views directly.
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
import com.dorvonix.datacubeper.utils.OtherUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *　绑定新手机
 */
public class BindPhoneActivity extends AppCompatActivity {

    /**
     * Shows the user_mobil value that requestData receives; it keeps its layout text if the
     * request fails.
     */
    private TextView telText;
    private TextView sendCodeText;
    private TextView submitText;
    private EditText phoneEdit;
    private EditText codeEdit;
    /**
     * Built in initBasicData with this activity, so it exists before any click can reach
     * sendCodeEvent.
     */
    private OtherUtil otherUtil;

    /**
     * Passes no extras; the screen identifies the user only through BaseApplication's user id and
     * key.
     */
    public static void actionStart(Context from) {
        Intent intent = new Intent(from, BindPhoneActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        // The order matters: incrementEvent and requestData use view fields that initBasicData
        // assigns, so calling them first would dereference null fields.
        initBasicData();
        incrementEvent();
        requestData();
    }

    /**
     *　初始化数据
     */
    private void initBasicData() {
        setTitle("绑定新手机");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.telText = (TextView)findViewById(R.id.show_tel);
        this.phoneEdit = (EditText)findViewById(R.id.show_phone);
        this.codeEdit = (EditText)findViewById(R.id.show_code);
        this.sendCodeText = (TextView)findViewById(R.id.show_send_code);
        this.submitText = (TextView)findViewById(R.id.show_submit);

        this.otherUtil = new OtherUtil(this);
    }

    /**
     *　事件绑定
     */
    private void incrementEvent() {
        this.sendCodeText.setOnClickListener(new CtOnClickListener());
        this.submitText.setOnClickListener(new CtOnClickListener());
    }

    /**
     *　请求数据
     */
    private void requestData() {
        // Each request builds its own helper with a single-object converter, so the reply arrives
        // as one TopBean whose getResponse() is a JSONObject.
        RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // The slink_data_info string resource is passed along with the user id and key to choose
        // which data requestMess returns.
        helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, not only a timeout, shows this same timeout toast.
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // Reads the respData object and shows its user_mobil field; optString
                        // yields an empty string when that key is absent.
                        JSONObject respData = topBean.getResponse().optJSONObject("respData");
                        BindPhoneActivity.this.telText.setText(respData.optString("user_mobil"));
                    }
                });
    }

    
    /**
     * Shared by both buttons and dispatched on view id; because it extends NoDoubleClickListener,
     * clicks arrive through onNoDoubleClick rather than onClick.
     */
    private class CtOnClickListener extends NoDoubleClickListener{

        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.show_send_code:
                    // OtherUtil gets the phone field and the send button and reads the number
                    // itself; "modified_mobile" is the scene tag sent with the code request.
                    otherUtil.sendCodeEvent(phoneEdit, sendCodeText, "modified_mobile");
                    break;
                case R.id.show_submit:
                    // Submit goes straight to the bind request; no separate code check runs first.
                    resetPasswordEvent();
                    break;
                default:

                    break;
            }
        }
    }

    /**
     *　校验验证码，通过后绑定手机
     */
    private void bindPhoneEvent() {
        // Checks the code through requestCheckPhoneCode under the "register" scene and, on code 1,
        // continues into resetPasswordEvent for the bind itself.
        if (!TextUtils.isEmpty(this.phoneEdit.getText()) && !TextUtils.isEmpty(this.codeEdit.getText())) {
            if (!StateUtil.isNetworkAvailable()) {
                Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            }
            else {
                RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                helper.getRequestApi().requestCheckPhoneCode(this.phoneEdit.getText().toString(), this.codeEdit.getText().toString(), "register")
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
                                // Reply code 1 counts as success; any other code shows the
                                // server's message and stops.
                                if (topBean.getCode() == 1) {
                                    BindPhoneActivity.this.resetPasswordEvent();
                                }
                                else {
                                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        }
        else {
            Toast.makeText(BaseApplication.getContext(), "有信息未填写", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the phone and code to requestBindPhone. The HUD shown before the request is dismissed
     * in both onError and onNext, so every outcome clears it.
     */
    private void resetPasswordEvent() {
        // If either field is empty, this shows the unfilled-information toast and sends no
        // request.
        if (!TextUtils.isEmpty(this.phoneEdit.getText()) && !TextUtils.isEmpty(this.codeEdit.getText())) {
            if (!StateUtil.isNetworkAvailable()) {
                Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            }
            else {
                if (StateUtil.isNetworkAvailable()) {
                    RemindUtil.remindHUD(this);

                    // Unlike the other requests, this helper uses the single-argument constructor.
                    RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    helper.getRequestApi().requestBindPhone(this.phoneEdit.getText().toString(), codeEdit.getText().toString())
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

                                    // The server message is shown whatever the result; only code 1
                                    // closes the screen.
                                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();

                                    if (topBean.getCode() == 1) {
                                        BindPhoneActivity.this.finish();
                                    }
                                }
                            });
                }
                else {
                    Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else {
            Toast.makeText(BaseApplication.getContext(), "有信息未填写", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * The up arrow finishes the activity; super is still called and its result returned.
     */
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

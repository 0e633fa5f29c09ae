/*
 * Lets the user set a new login password for the phone number stored in DataUtil.getMess by an
 * earlier step. onCreate reads that number once into phone, shows it, and wires the submit button
 * to submitEvent. submitEvent checks both password fields locally, then sends the phone number and
 * the new password to requestSetNewPsw on an IO thread and handles the reply on the main thread. A
 * RemindUtil HUD covers the request and is dismissed on either outcome; a reply with code 1 closes
 * the screen.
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
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 忘记密码第二步：为验证过的手机号（DataUtil.getMess）设置新登录密码，成功后回到登录界面
 */
public class ResLoginPasLessActivity extends AppCompatActivity {

    /**
     * 手机号
     */
    private String phone;
    /**
     * pasEdit holds the new password and sureEdit its repetition; only pasEdit's text is ever
     * sent, sureEdit is used only for the equality check.
     */
    private EditText pasEdit, sureEdit;

    /**
     * Passes no extras: the phone number is taken from DataUtil, so it must already be stored
     * there when this screen is started.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ResLoginPasLessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_login_pas_less);
        setTitle("设置新密码");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Read once at creation, so a later change to the value in DataUtil does not reach a
        // screen that is already open.
        phone = DataUtil.getMess();
        ((TextView) findViewById(R.id.show_tel)).setText(phone);
        pasEdit = (EditText) findViewById(R.id.show_pas);
        sureEdit = (EditText) findViewById(R.id.show_share);
        findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                submitEvent();
            }
        });
    }

    /**
     * 提交新密码
     */
    private void submitEvent() {
        // Checks stop at the first failure, in this order: an empty field, then mismatched
        // entries, then no network. Only after all three pass is a request made.
        if (TextUtils.isEmpty(pasEdit.getText()) || TextUtils.isEmpty(sureEdit.getText())) {
            Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.equals(pasEdit.getText(), sureEdit.getText())) {
            Toast.makeText(BaseApplication.getContext(), "两次新密码不同", Toast.LENGTH_SHORT).show();
        } else if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        } else {
            // The HUD is shown before the request starts and is dismissed in both onError and
            // onNext; a new path out of the subscriber would also need to dismiss it or the HUD
            // stays up.
            RemindUtil.remindHUD(this);
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi().requestSetNewPsw(phone, pasEdit.getText().toString(), "check_referee")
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
                            // The server's message is shown for every reply, success or not; only
                            // code 1 closes the screen.
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            if (topBean.getCode() == 1) {
                                //登录界面在下面，关闭即回到登录
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button finishes this screen, but the method still returns whatever the superclass
        // returns rather than true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

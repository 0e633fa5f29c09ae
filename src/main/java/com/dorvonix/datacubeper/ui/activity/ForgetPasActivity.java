/*
 * Runs the forgot-password flow as two network steps: an SMS code request for the typed phone
 * number, then a check of that number and the typed code. sendCodeEvent guards against repeats,
 * sends the request and, on success, starts a 30-second countdown. The countdown rewrites the send
 * label every second and blocks resends while leftTime is non-zero. Submit calls checkCode only
 * when both fields are filled. A reply code of 1 stores the phone through DataUtil.setMess and
 * moves to ResLoginPasLessActivity. onDestroy clears pending SMS subscriptions and cancels the
 * timer.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.FillEditView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 忘记密码界面
 */

public class ForgetPasActivity extends AppCompatActivity {

    /**
     * 余下秒数
     */
    private int leftTime = 0;
    /**
     * Filled with respData from a successful SMS reply. The submit path sends the text of codeEdit
     * rather than this value.
     */
    private String code = "";
    /**
     * 定时器
     */
    private Timer timer;
    /**
     * Holds the SMS request subscription so onDestroy can drop it. clear() unsubscribes the
     * current entries and leaves the composite usable.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private TextView sendText;
    /**
     * 电话
     */
    private FillEditView telEdit;
    /**
     * 验证码
     */
    private FillEditView codeEdit;

    /**
     * Starts this screen from the caller's context with an explicit Intent that carries no extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ForgetPasActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pas);
        initBasicData();
        // Order matters: incrementEvent sets a listener on sendText and its handlers read the edit
        // fields, and all three stay null until initBasicData has looked them up.
        incrementEvent();
    }

    /**
     * 初始化View
     */
    private void initBasicData() {
        setTitle("忘记密码");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        telEdit = (FillEditView) findViewById(R.id.show_tel);
        codeEdit = (FillEditView) findViewById(R.id.show_code);
        sendText = (TextView) findViewById(R.id.show_send);
    }

    /**
     * 处理事件
     */
    private void incrementEvent() {
        // NoDoubleClickListener filters rapid repeat taps. The leftTime check in sendCodeEvent
        // separately drops taps while a countdown is running.
        sendText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                sendCodeEvent();
            }
        });
        findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Both fields must report isFill; otherwise a toast says information is still
                // missing and no request is made.
                if (codeEdit.isFill() && telEdit.isFill()) {
                    checkCode();
                } else {
                    Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 检查验证码
     */
    private void checkCode() {
        // Shows a progress HUD. Both onNext and onError dismiss it, while onCompleted does
        // nothing.
        RemindUtil.remindHUD(this);
        // Uses the same Converter_Single factory as sendCodeEvent, and the call yields TopBean
        // values read through getCode and getMessage.
        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // Network work runs on the io scheduler and results arrive on the main thread, so the
        // callbacks can touch views and start activities directly. The check_referee action
        // matches the one sent with the SMS request.
        requestHelper.getRequestApi().requestCheckPhoneCode(telEdit.getText(), codeEdit.getText(), "check_referee").subscribeOn(Schedulers.io())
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
                        // A code of 1 means success. LoginActivity later reads the stored phone
                        // back through DataUtil.getMess. This screen finishes so Back does not
                        // return to it. Any other code shows the server's message.
                        if (topBean.getCode() == 1) {
                            DataUtil.setMess(telEdit.getText());
                            ResLoginPasLessActivity.actionStart(ForgetPasActivity.this);
                            finish();
                        } else {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 发送验证码事件
     */
    private void sendCodeEvent() {
        // A non-zero leftTime means an earlier countdown is still running, so the tap is dropped
        // silently with no toast.
        if (leftTime != 0) {
            return;
        }
        // The checks run in order (countdown, network, phone field), and each one returns before
        // the HUD is shown. This way a rejected tap never leaves a HUD that nothing dismisses.
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!telEdit.isFill()) {
            Toast.makeText(BaseApplication.getContext(), "尚未填写手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        RemindUtil.remindHUD(this);
        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        Map<String, String> map = new HashMap<>();
        map.put("user_mobile", telEdit.getText());
        // The organisation number comes from a string resource and is sent with every SMS request.
        map.put("org_number", getString(R.string.org_number));  //机构信息
        // doAction and message_type both carry check_referee, the same action that checkCode later
        // sends with the code.
        map.put("doAction", "check_referee");
        map.put("message_type", "check_referee");
        subscriptions.add(requestHelper.getRequestApi().sendSMS(map)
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
                        Log.e("2018", "忘记密码发送短信->" + topBean.getResponse().toString());
                        // The server message is shown whatever the reply code is. The countdown
                        // only starts when the code is 1.
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        if (topBean.getCode() == 1) {
                            code = topBean.getResponse().optString("respData");
                            // Worked trace: leftTime becomes 30 and the first run has delay 0, so
                            // the label reads 29 at once, then 28 a second later. The 30th run
                            // reaches 0, cancels the timer and restores the gain_code text, after
                            // which sendCodeEvent accepts taps again.
                            leftTime = 30;
                            //定时器
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The Timer runs its task on its own background thread, so the
                                    // decrement and label updates are posted to the UI thread.
                                    // That keeps every write to leftTime on the same thread that
                                    // reads it in sendCodeEvent.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            leftTime--;
                                            sendText.setText((leftTime + "秒可再发送"));
                                            if (leftTime == 0) {
                                                // Cancelling from inside the task stops later runs.
                                                // The timer field always points at the timer of the
                                                // latest countdown.
                                                timer.cancel();
                                                sendText.setText(getString(R.string.gain_code));
                                            }
                                        }
                                    });
                                }
                            }, 0, 1000);
                        }
                    }
                }));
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
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing unsubscribes a pending SMS request so its callbacks do not run against a
        // destroyed screen. Cancelling the timer stops further label posts.
        subscriptions.clear();
        if (timer != null) {
            timer.cancel();
        }
    }
}

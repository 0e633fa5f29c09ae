/*
 * Collects CVV2, expiry, phone number and an SMS code for the card held in DataUtil.getCardBean()
 * and submits them to turn on automatic planning. The same card bean supplies the shown number and
 * bank name, the card number for the SMS request and the card id for the submission. sendSMS asks
 * the server for a code and, on success, starts an InnerThread that posts one message per second
 * to mHandler, which counts mSeconds down on the send-code label and re-enables it at the end. The
 * expiry picked in a TimePickerView is kept both as display text and as a seconds string from
 * getTime, and submit sends the fields only after verify passes.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.widget.FillEditView;
import com.dorvonix.datacubeper.widget.FillTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OpenAutoPlanActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mTextViewCardNum;
    private TextView mTextViewBank;
    private FillEditView mFillEditViewCVV2;
    private FillTextView mFillTextViewValidity;
    private FillEditView mFillEditViewPhone;
    private FillEditView mFillEditViewCode;
    private TextView mTextViewSendCode;

    /**
     * Seconds left on the countdown; set to 60 when a countdown starts and again when one runs
     * out.
     */
    private int mSeconds = 60;
    /**
     * Shared by the worker thread and the main thread. The handler and onDetachedFromWindow clear
     * it, which ends the InnerThread loop at its next check.
     */
    private boolean mIsThreadRunning;
    /**
     * The countdown's thread; a thread that is no longer this one stops.
     */
    private volatile Thread mThread;

    /**
     * mDateValidity is the seconds string sent as expiry_date, and mDateValidityText is the
     * yyyy/MM text shown in the field. Both stay null until a date is picked, and verify checks
     * the first.
     */
    private String mDateValidity;
    private String mDateValidityText;

    /**
     * Created as a field while the activity is built on the main thread, so its messages run there
     * and may touch views. Each what=1 message is one tick: the label shows mSeconds, then
     * mSeconds drops by one, and the tick that brings it to 0 resets it and restores the label.
     * Starting at 60, the label reads 60 down to 1 and is enabled again on the sixtieth tick.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Ticks still queued after the countdown stops are dropped here.
                    if (mIsThreadRunning) {
                        mTextViewSendCode.setText(mSeconds + "秒后可发送");
                        mSeconds--;

                        if (mSeconds <= 0) {
                            mSeconds = 60;
                            mIsThreadRunning = false;
                            mTextViewSendCode.setText("发送验证码");
                            mTextViewSendCode.setEnabled(true);
                        }
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Uses the same pattern that getTime parses, so the picked text converts back without loss.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_auto_plan);
        findViewById(R.id.button_submit).setOnClickListener(this);
        mTextViewCardNum = (TextView) findViewById(R.id.text_view_card_num);
        mTextViewBank = (TextView) findViewById(R.id.text_view_card_bank);
        mFillEditViewCVV2 = (FillEditView) findViewById(R.id.fill_edit_view_cvv2);
        mFillEditViewPhone = (FillEditView) findViewById(R.id.fill_edit_view_phone);
        mFillEditViewCode = (FillEditView) findViewById(R.id.fill_edit_view_code);
        mFillTextViewValidity = (FillTextView) findViewById(R.id.fill_text_view_validity_time);
        mTextViewSendCode = (TextView) findViewById(R.id.text_view_send_code);
        mFillTextViewValidity.setOnClickListener(this);
        mTextViewSendCode.setOnClickListener(this);
        initActionBar();
        initData();
    }

    private void initActionBar() {
        setTitle("开通自动规划");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initData() {
        String bankCard = DataUtil.getCardBean().getBankcard_num();
        // The number is shown only when it is longer than 8 characters; otherwise the label keeps
        // its layout text.
        if (!TextUtils.isEmpty(bankCard) && bankCard.length() > 8) {
            mTextViewCardNum.setText("卡号：" + bankCard);
        }
        mTextViewBank.setText(DataUtil.getCardBean().getBankcard_name());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit:
                submit();
                break;
            case R.id.fill_text_view_validity_time:
                TimePickerView timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The picker shows only year and month (the first two setType flags), so
                        // the stored text has no day or time.
                        mDateValidityText = mDateFormat.format(date);
                        mDateValidity = getTime(mDateValidityText);
                        mFillTextViewValidity.setMess(mDateValidityText);
                    }
                }).setType(new boolean[]{true, true, false, false, false, false})
                        .setLabel("年", "月", "", "", "", "")
                        .build();
                timePickerView.show();
                break;

            case R.id.text_view_send_code:
                sendSMS();
                break;

        }
    }

    /**
     * Parses yyyy/MM as midnight on the first day of that month in the default time zone, turns
     * the epoch milliseconds into a string and drops its last three digits to get whole seconds.
     * For example, 1700000000000 ms becomes "1700000000".
     */
    public String getTime(String dateStr) {
        //注意月份是MM
        String timeStamp = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
        try {
            Date date = sdf.parse(dateStr);
            timeStamp = String.valueOf(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp.substring(0, timeStamp.length() - 3);
    }

    /**
     * Checks CVV2, expiry, phone and code in that order and toasts only the first one that is
     * missing. It checks presence only, not format.
     */
    private boolean verify() {
        boolean isVerified = false;
        if (TextUtils.isEmpty(mFillEditViewCVV2.getText())) {
            Toast.makeText(getApplicationContext(), "请输入cvv2", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mDateValidity)) {
            Toast.makeText(getApplicationContext(), "请选择有效期", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mFillEditViewPhone.getText())) {
            Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mFillEditViewCode.getText())) {
            Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            isVerified = true;
        }
        return isVerified;
    }

    /**
     * Sends the card id from DataUtil together with the entered values, with expiry_date as the
     * seconds string from getTime. Only code 1 sets RESULT_OK and closes the screen; any other
     * reply leaves the form filled in.
     */
    private void submit() {
        if (verify()) {
            RemindUtil.remindHUD(this);
            Map<String, String> params = new HashMap<>();
            params.put("userbankcard_id", DataUtil.getCardBean().getId());
            params.put("cvv2", mFillEditViewCVV2.getText());
            params.put("expiry_date", mDateValidity + "");
            params.put("bankcard_tel", mFillEditViewPhone.getText());
            params.put("bind_code", mFillEditViewCode.getText());
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi().submitOpenAutoPlan(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            RemindUtil.dismiss();
                            Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            Toast.makeText(getApplicationContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            if (topBean.getCode() == 1) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
        }
    }

    private void sendSMS() {
        if (TextUtils.isEmpty(mFillEditViewPhone.getText())) {
            Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!mFillEditViewPhone.getText().matches("^[1][345789][0-9]{9}$")) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        } else {
            RemindUtil.remindHUD(this);
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi().requestBindCardMsg(DataUtil.getCardBean().getBankcard_num(), mFillEditViewPhone.getText())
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
                            Toast.makeText(getApplicationContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            // Only a successful send starts the countdown. The label is disabled
                            // first so it cannot be tapped again until the handler enables it.
                            // Assigning a new mThread makes any older InnerThread exit at its next
                            // loop check.
                            if (topBean.getCode() == 1) {
                                mTextViewSendCode.setEnabled(false);
                                mSeconds = 60;
                                mIsThreadRunning = true;
                                mThread = new InnerThread();
                                mThread.start();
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
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the flag so the worker stops posting ticks once the window is gone.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsThreadRunning = false;
    }

    /**
     * Posts one tick per second while mIsThreadRunning is true and it is still mThread. It touches
     * no views itself; the handler does the UI work.
     */
    private class InnerThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (mIsThreadRunning && mThread == this) {
                Message message = Message.obtain(mHandler, 1);
                message.sendToTarget();
                try {
                    // The sleep comes after the send, so the first tick shows at once. An
                    // interrupt is only logged, and the loop goes on checking both conditions.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

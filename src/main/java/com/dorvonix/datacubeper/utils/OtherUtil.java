/*
 * Sends an SMS verification request for a phone number and, once the server accepts it, runs a
 * 30-second resend countdown on a TextView; it also offers static helpers that mask bank card and
 * phone numbers for display. sendCodeEvent checks the network and input, shows the shared progress
 * HUD, runs the request on the io scheduler and handles the reply on the main thread. The leftTime
 * field ties the request and the countdown together: calls are ignored while it is above zero, and
 * the timer's ticks bring it back to zero.
 */
package com.dorvonix.datacubeper.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OtherUtil {


    /**
     * Supplies the HUD context, the string resources, the isFinishing check and runOnUiThread for
     * the countdown.
     */
    private Activity activity;

    /**
     * Seconds left before another code may be requested; zero means no countdown is running.
     */
    private int leftTime = 0;
    /**
     * Replaced by a new Timer on each accepted request and cancelled by its own tick at zero or
     * when the activity is finishing.
     */
    private Timer timer;

    private String smsCode = "";

    public OtherUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 发送短信
     * @param phoneEdit
     * @param timeText
     * @param type
     */
    public void sendCodeEvent(final EditText phoneEdit, final TextView timeText,String type)
    {
        // A call made during a countdown does nothing at all, with no toast, so repeated taps
        // cannot send a second SMS.
        if (leftTime == 0)
        {
            if (!StateUtil.isNetworkAvailable())
                Toast.makeText(BaseApplication.getContext(),"当前没有网络",Toast.LENGTH_SHORT).show();
            else
            {
                if (TextUtils.isEmpty(phoneEdit.getText()))
                    Toast.makeText(BaseApplication.getContext(),"尚未填写手机号",Toast.LENGTH_SHORT).show();
                else {

                    // The HUD is dismissed in both onError and onNext, so every finished request
                    // closes it.
                    RemindUtil.remindHUD(activity);

                    RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    Map<String,String> params = new HashMap<>();
                        // The phone number is sent as typed; only emptiness is checked, not its
                        // format or length.
                        params.put("user_mobile",phoneEdit.getText().toString());

                        params.put("org_number",activity.getString(R.string.org_number));
                    // type is passed through unchanged as message_type.
                    params.put("message_type",type);
                    helper.getRequestApi().sendSMS(params).subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(new Subscriber<TopBean>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    RemindUtil.dismiss();
                                    Toast.makeText(BaseApplication.getContext(),"连接超时",Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(TopBean topBean) {
                                    RemindUtil.dismiss();
                                    Log.e("2018","发送短信->"+topBean.getResponse().toString());
                                    // Only code 1 starts the countdown; any other code just shows
                                    // the server's message below.
                                    if (topBean.getCode() == 1)
                                    {
                                        leftTime = 30;

                                        timer = new Timer();
                                        // Delay 0 and period 1000 ms make the first tick
                                        // immediate: leftTime goes from 30 to 29 at once, and the
                                        // 30th tick, about 29 seconds later, reaches 0.
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                // A finishing activity stops the timer so later
                                                // ticks no longer touch its views.
                                                if (activity.isFinishing()) {
                                                    timer.cancel();
                                                } else {
                                                    // The decrement and the label update run on the UI
                                                    // thread, so leftTime is changed on the same thread
                                                    // as in onNext and the TextView is touched only by
                                                    // the thread that owns it.
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            leftTime--;
                                                            timeText.setText(leftTime+"秒可再发送");

                                                            // At zero the timer stops and the label goes back to
                                                            // the gain_code string, which also reopens the guard
                                                            // in sendCodeEvent.
                                                            if (leftTime == 0) {
                                                                timer.cancel();

                                                                timeText.setText(activity.getString(R.string.gain_code));
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }, 0, 1000);




                                    }

                                    // Shown for every reply, whether or not the code was 1.
                                    Toast.makeText(BaseApplication.getContext(),topBean.getMessage(),Toast.LENGTH_SHORT).show();
                                }
                            });

                }

            }

        }

    }

    /**
     * 获取验证码
     */
    public String getSmsCode()
    {
        return smsCode;
    }

    /**
     * 规范银行卡卡号--位数不定----末四位展示
     * @param bankCard
     * @param clip
     * @return
     */
    public static String transBankCardNum(String bankCard, int clip)
    {
        String str = bankCard;
        // Numbers of 8 characters or fewer are returned as they are; longer ones keep the first
        // and last four with clip stars between, e.g. "1234567890123456" with clip 6 gives
        // "1234******3456", so the result is 8 + clip characters long.
        if (bankCard.length() > 8)
        {
            StringBuilder mStringBuilder = new StringBuilder(bankCard.substring(0,4));

            for (int i=0; i < clip; i++)
                mStringBuilder.append("*");

            mStringBuilder.append(bankCard.substring(bankCard.length() - 4));

            str = mStringBuilder.toString();

        }
        return str;
    }

    /**
     * 规范银行卡卡号--位数不定----末四位展示
     * @param bankCard
     * @return
     */
    public static String transBankCardNum(String bankCard)
    {
        String str = bankCard;
        // Same masking with a fixed run of 8 stars, so a 16-character number keeps its length:
        // "1234567890123456" becomes "1234********3456".
        if (bankCard.length() > 8)
        {
            StringBuilder mStringBuilder = new StringBuilder(bankCard.substring(0,4));

            for (int i=0; i < 8; i++)
                mStringBuilder.append("*");

            mStringBuilder.append(bankCard.substring(bankCard.length() - 4));

            str = mStringBuilder.toString();

        }
        return str;
    }

    /**
     * 规范手机号--首四尾三显示
     * @param tel
     * @return
     */
    public static String transTel(String tel)
    {
        String str = tel;
        // Input shorter than 11 characters is returned unchanged.
        if (tel.length() < 11)
        {
        }
        else
        {
            // Keeps the first four and the last three characters with four stars between, e.g.
            // "13812345678" gives "1381****678"; longer input loses its middle and still yields 11
            // characters.
            StringBuilder mStringBuilder = new StringBuilder(tel.substring(0,4));

            for (int i=0; i < 4; i++)
                mStringBuilder.append("*");

            mStringBuilder.append(tel.substring(tel.length() - 3));

            str = mStringBuilder.toString();
        }
        return str;
    }
}

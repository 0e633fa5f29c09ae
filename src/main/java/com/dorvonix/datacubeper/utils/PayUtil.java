/*
 * Runs an Alipay payment through the SDK's PayTask and reports the outcome to a DealInterface
 * callback. payEvent pays with an order string the caller already has; aliPayEvent first asks the
 * server to create an order, stores its number and the amount, then pays with the returned order
 * string. Both call payV2 on a new thread, since it returns only when the payment ends, and post
 * its result map to mHandler, which turns the status into success or failure on the handler's
 * thread. The callback, order string, order number and amount are instance fields, so a later call
 * replaces what an earlier one stored.
 */
package com.dorvonix.datacubeper.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.DealInterface;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;

import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayUtil {
    /**
     * Message tag that mHandler matches to recognise a payment result.
     */
    private static final int SDK_PAY_FLAG = 1;

    public static String pay_balance = "yundous";
    public static String pay_upgrade = "upgrade";
    /**
     * Sent as the first argument of requestCreateOrder in aliPayEvent.
     */
    public static String aliPay = "alipay";
    public static String wxPay = "wxpay";

    /**
     * Set by each pay call and invoked from mHandler; a later call replaces the callback of an
     * earlier payment still in progress.
     */
    private DealInterface dealInterface;

    private String orderInfo;

    /**
     * Filled from the create-order response, so getOut_trade_no has a value only after aliPayEvent
     * got a reply.
     */
    private String out_trade_no;

    //支付的金额
    private String trade_amount;

    /**
     * info must already be the complete order string for the SDK; no server call is made here, and
     * trade_amount and out_trade_no are left as they were.
     */
    public void payEvent(final Activity activity, final String info, DealInterface dealInterface)
    {
        if (StateUtil.isNetworkAvailable())
        {
            if (TextUtils.isEmpty(info))
                Toast.makeText(BaseApplication.getContext(),"获取支付信息异常",Toast.LENGTH_SHORT).show();
            else
            {
                this.dealInterface=dealInterface;
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // The order string arrives with "&amp;" escapes, and only that entity is
                        // turned back into "&" before it reaches the SDK. This local shadows the
                        // field, so payEvent leaves orderInfo unchanged.
                        String orderInfo = info.replace("&amp;","&");

                        // payV2 blocks this worker thread until the payment ends and then returns
                        // the status map.
                        PayTask alipay = new PayTask(activity);

                        Map<String, String> result = alipay.payV2(orderInfo,true);

                        Message msg = new Message();
                        msg.what=SDK_PAY_FLAG;
                        msg.obj=result;
                        // The result crosses back through sendMessage, so the callback and toasts
                        // below run on mHandler's thread rather than on the worker.
                        mHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        }
        else
            Toast.makeText(BaseApplication.getContext(),"没有网络",Toast.LENGTH_SHORT).show();

    }

    /**
     * Handler() without a Looper binds to the thread that constructs PayUtil, so an instance has
     * to be created on a thread with a Looper, usually the main thread, or the constructor throws.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case SDK_PAY_FLAG:
                    // The message object is the map returned by payV2; PayResult wraps it and
                    // supplies the status and memo read below.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(BaseApplication.getContext(),"支付成功",Toast.LENGTH_SHORT).show();
                        // Passes this PayUtil so the callback can read getOut_trade_no and
                        // getTrade_amount.
                        dealInterface.success(PayUtil.this);
                    }
                    else
                    {
                        // “6001”代表用户中途取消
                        if (TextUtils.equals(resultStatus, "6001")) {
                            dealInterface.failure("已取消支付");
                        }
                        else
                            dealInterface.failure(resultStatus+" "+payResult.getMemo());

                    }

                    break;
            }
        }
    };

    /**
     * 向服务器创建订单后进行支付宝支付
     * @param type
     * @param amount
     */
    public void aliPayEvent(final Activity activity,String type,String amount,DealInterface dealInterface)
    {
        if (StateUtil.isNetworkAvailable())
        {
            // Stored before the request, so getTrade_amount holds the requested amount even if the
            // order call later fails.
            this.trade_amount= amount;
            this.dealInterface=dealInterface;
            RemindUtil.remindHUD(activity);

            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            // The aliPay value, the type and the amount go to requestCreateOrder; the reply is
            // handled on the main thread.
            helper.getRequestApi().requestCreateOrder(aliPay, type,amount).subscribeOn(Schedulers.io()).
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

                            // order_info and out_trade_no come from respData in the response, with
                            // "&amp;" turned back into "&" in the order string, the same step
                            // payEvent takes.
                            orderInfo = topBean.getResponse().optJSONObject("respData").optString("order_info").
                                    replace("&amp;","&");
                            out_trade_no = topBean.getResponse().optJSONObject("respData").
                                    optString("out_trade_no");


                            // Unlike payEvent, this runnable reads the orderInfo field, which
                            // holds the value stored just above.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(activity);

                                    Map<String, String> result = alipay.payV2(orderInfo,true);

                                    Message msg = new Message();
                                    msg.what=SDK_PAY_FLAG;
                                    msg.obj=result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();

                        }
                    });
        }
        else
            Toast.makeText(BaseApplication.getContext(),"没有网络",Toast.LENGTH_SHORT).show();


    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getTrade_amount() {
        return trade_amount;
    }
}

/*
 * Lets the user sign in to a chosen bank and import its bills, then follows the server's import
 * job until it ends. The screen builds one tab per login method of the bank; a tab change
 * reconfigures the form view, and submit posts its fields to create the job. The returned uid is
 * shared by circleSpider, which polls the job and branches on its response code: it finishes,
 * polls again, shows an error, or opens an SMS or image captcha dialog whose answer resumes
 * polling. The flags stop and show, set by the back-key dialog and onDestroy, end the loop or mute
 * its progress HUD.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.others.EnvType;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.ExportSubView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 银行账单导入
 */
public class ExportEachActivity extends AppCompatActivity {

    /**
     * The type is written both to the intent extra and to DataUtil, but initBasicData reads it
     * back from DataUtil only, so the DataUtil call must stay before startActivity.
     */
    public static void actionStart(Context context, ExportBankType type) {
        Intent intent = new Intent(context, ExportEachActivity.class);
        intent.putExtra("type", type);
        DataUtil.setExportBankType(type);
        context.startActivity(intent);
    }
    //children
    private ExportSubView subView;
    //事件监听
    private TextView submitText;
    /**
     * Shows the server message when polling ends on one of the error response codes.
     */
    private TextView errorText;
    private TabLayout tabLayout;
    //basic
    private ExportBankType mBankType;
    /**
     * Parallel to the tabs: tab i was built from titleKeys[i], so a tab's position indexes
     * straight into this array.
     */
    private ExportKeyType[] titleKeys;
    /**
     * Job id returned by createSpiderEvent and sent with every status poll, captcha answer and
     * resend request that follows.
     */
    private String uid = "";
    /**
     * Set by the back-key dialog and onDestroy, cleared when a new job starts; circleSpider checks
     * it before each poll, so a pending or delayed poll stops without a request.
     */
    private boolean stop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_each);
        // initBasicData must run first because it assigns submitText, which incrementEvent uses.
        initBasicData();
        incrementEvent();
    }

    /**
     * 基础资料
     */
    private void initBasicData() {

        // Paired with the unregister in onDestroy; needed so onAcceptEvent can toggle the submit
        // button.
        EventBus.getDefault().register(this);
        mBankType = DataUtil.getExportBankType();
        setTitle(mBankType.toName());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        subView = findViewById(R.id.show_sub);
        submitText = findViewById(R.id.show_submit);
        errorText = findViewById(R.id.show_error);
        subView.setBankType(mBankType);
        // For ExportNotSupport tabTitleKeys returns an empty array, so no tabs are added.
        titleKeys = tabTitleKeys(mBankType);
        tabLayout = findViewById(R.id.show_tabLayout);
        for (ExportKeyType key : titleKeys) {
            // Tabs are added in array order, which keeps tab positions aligned with titleKeys.
            tabLayout.addTab(tabLayout.newTab().setText(ExportKeyType.keyToCall(key)));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Edits are ended before the form view is reconfigured for the new login key.
                StateUtil.endAllEdit(ExportEachActivity.this);
                // The view is first set up with the bank alone, then with the bank plus the key of
                // each tab the user picks.
                subView.setBankType(mBankType, titleKeys[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //服务协议
        if (EnvType.agencyType() == EnvType.KaKa) {
            // Only the view's visibility changes for this agency type; the click listener below is
            // attached in either case.
            findViewById(R.id.show_protocol).setVisibility(View.GONE);
        }
        findViewById(R.id.show_protocol).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                WebShowActivity.actionStart(ExportEachActivity.this, "authorization_agreement.html");
            }
        });
    }

    /**
     * 事件监听
     */
    private void incrementEvent() {
        //提交
        submitText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Both gates must pass: the selected state is driven by EventBus events in
                // onAcceptEvent, and the form view decides if its input is complete.
                if (v.isSelected() && subView.isSubmit()) {
                    createSpiderEvent();
                }
            }
        });
    }

    /**
     * 创建爬虫
     */
    private void createSpiderEvent() {
        // With no network only a toast is shown; no HUD is opened and stop is left as is.
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(this, "开始连接银行");
            // A new job clears any stop left by an earlier cancel, so its polling can run.
            stop = false;
            // The creation request passes 20 to the helper where the status poll passes 60; the
            // captcha requests use the constructor without a number.
            RequestHelper helper = new RequestHelper(20, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            // Starts from the form's own fields and adds the crawl scope and the card id.
            Map<String, String> param = subView.spiderMap();
            param.put("crawling", "All");
            // Without a current card bean a fixed card id is sent instead of the bean's id.
            if (DataUtil.getCardBean() == null) {
                param.put("bankcard_id", "63");
            } else {
                param.put("bankcard_id", DataUtil.getCardBean().getId());
            }
            // The request runs on the IO scheduler and its callbacks on the main thread, so views
            // and fields are touched only from the UI thread.
            helper.getRequestApi().requestCreateSpider(param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            RemindUtil.dismiss();
                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            Log.e("2018", "爬虫->" + topBean.getResponse().toString());
                            // Only code 1 yields a job; any other code shows the server message
                            // and leaves no uid, so no polling starts.
                            if (topBean.getCode() == 1) {
                                // optString gives an empty string when respData is absent, and
                                // that empty uid is still used for polling.
                                uid = topBean.getResponse().optString("respData");
                                circleSpider();
                            } else {
                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 爬虫  循环
     */
    private void circleSpider() {
        // Each pass checks network, then stop, before any request; either failing ends the loop
        // with a toast.
        if (StateUtil.isNetworkAvailable()) {
            if (!stop) {
                // show is false while the back-key dialog is up, so a poll made then does not
                // raise the HUD over it.
                if (show) {
                    RemindUtil.remindHUD(this, "等待银行返回数据");
                }
                // A fresh helper is built on every pass; this poll passes 60 where job creation
                // passed 20.
                RequestHelper helper = new RequestHelper(60, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                helper.getRequestApi().requestSpiderStatus(uid)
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
                                // A missing respCode reads as an empty string and falls to the
                                // default branch, which closes the HUD and stops polling.
                                String code = topBean.getResponse().optString("respCode");
                                switch (code) {
                                    // Success closes the screen; onDestroy then sets stop and
                                    // cancels the SMS timer.
                                    case "0000"://获取数据成功
                                        RemindUtil.dismiss();
                                        Toast.makeText(BaseApplication.getContext(), "获取银行账单成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                        break;
                                    // Polls again right away with no delay, recursing through a
                                    // new request each time.
                                    case "3000"://立即再次查询
                                        circleSpider();
                                        break;
                                    // The HUD is closed before the captcha dialog opens; the image
                                    // URL comes from the code_url field inside respData.
                                    case "3001"://图形验证码
                                        RemindUtil.dismiss();
                                        // Polling pauses here until the dialog's submit or resend
                                        // gets a continue code back.
                                        imageCodeEvent(topBean.getResponse().optJSONObject("respData").optString("code_url"));
                                        break;
                                    case "0003"://短信验证码
                                        RemindUtil.dismiss();
                                        // Like the image captcha, polling waits for the user's
                                        // code before it goes on.
                                        smsCodeEvent();
                                        break;
                                    //显示错误信息
                                    case "0005":
                                    // Each of these codes ends polling and shows the server
                                    // message inline in errorText rather than as a toast.
                                    case "0004":
                                    case "0001":
                                    case "4000":
                                    case "5001":
                                    case "6001":
                                    case "4001":
                                        RemindUtil.dismiss();
                                        errorText.setText(topBean.getMessage());
                                        break;
                                    // Waits 5000 ms, then polls again; the Handler is bound to the
                                    // main looper because this callback runs there, and the stop
                                    // check in circleSpider drops the poll if the screen was left
                                    // meanwhile.
                                    case "0002"://间隔5秒
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                circleSpider();
                                            }
                                        }, 5000);
                                        break;
                                    // Any other code, including an empty one, just closes the HUD
                                    // and ends polling with no message.
                                    default:
                                        RemindUtil.dismiss();
                                        break;
                                }
                            }
                        });
            } else {
                // Reached after the user confirmed leaving via the back-key dialog, or after
                // onDestroy.
                Toast.makeText(BaseApplication.getContext(), "结束了银行请求", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 短信验证码  事件
     */
    private Timer timer;
    /**
     * Seconds left before resend is allowed; the resend button acts only at 0, and each new SMS
     * dialog starts it at 60 again.
     */
    private int leftTime = 0;

    /**
     * Builds the SMS code dialog; submit sends the code, and the negative button asks for a new
     * code once the countdown ends.
     */
    private void smsCodeEvent() {
        final View smsView = LayoutInflater.from(this).inflate(R.layout.send_code_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher)
                .setTitle("输入短信验证码")
                .setView(smsView)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextInputLayout layout = smsView.findViewById(R.id.layout2);
                        // The error state is cleared first so a past "please fill in" message
                        // vanishes when the input is now present.
                        layout.setErrorEnabled(false);
                        if (TextUtils.isEmpty(layout.getEditText().getText())) {
                            layout.setErrorEnabled(true);
                            layout.setError("请填写");
                        } else {
                            // The entered code is sent with the job uid under the Phone_code type.
                            RemindUtil.remindHUD(ExportEachActivity.this);
                            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                            helper.getRequestApi().requestTurnData(uid, "Phone_code", layout.getEditText().getText().toString())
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
                                            String code = topBean.getResponse().optString("respCode");
                                            // Both 0000 and 0002 mean the job can go on, so
                                            // polling resumes; any other code shows the server
                                            // message and polling stays stopped.
                                            if (!code.equals("0000") && !code.equals("0002")) {
                                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                            } else {
                                                circleSpider();
                                            }
                                        }
                                    });
                        }
                    }
                })
                .setNegativeButton("再次获取", null)
                .setNeutralButton("取消", null);
        // The dialog is shown before getButton is used, as AlertDialog buttons exist only after
        // show.
        final AlertDialog smsDialog = builder.create();
        smsDialog.show();
        smsDialog.setCanceledOnTouchOutside(false);
        // Replacing the negative button's listener after show drops the builder's auto-dismiss, so
        // a tap during the countdown does nothing and the dialog stays open.
        smsDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText("60秒可再次获取");
        smsDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Only once the countdown reaches 0 does a tap close the dialog and request a new
                // SMS under the Rephone_code type.
                if (leftTime == 0) {
                    smsDialog.dismiss();
                    RemindUtil.remindHUD(ExportEachActivity.this);
                    RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    helper.getRequestApi().requestReGainData(uid, "Rephone_code")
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
                                    String code = topBean.getResponse().optString("respCode");
                                    if (!code.equals("0000") && !code.equals("0002")) {
                                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // A continue code resumes polling, which may bring back
                                        // code 0003 and thus a new SMS dialog.
                                        circleSpider();
                                    }
                                }
                            });
                }
            }
        });
        //计时 60秒 倒计时
        leftTime = 60;
        // The countdown drives the negative button. Its "60秒" label set above is overwritten on
        // the first tick. A countdown of an earlier dialog stops here.
        if (timer != null) {
            timer.cancel();
        }
        // One Timer serves the screen; it is shared with onDestroy, which cancels it on exit.
        timer = new Timer();
        // Delay 0 and period 1000 ms: the first tick runs at once, so with leftTime 60 the label
        // shows 59 at once, and the 60th tick, about 59 s later, brings it to 0.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks run on the Timer's own thread; the count and button text are changed only
                // on the UI thread through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        leftTime--;
                        smsDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(leftTime + "秒可再次获取");
                        // At 0 the timer is stopped and the label returns to plain resend, which
                        // lets the listener above act.
                        if (leftTime == 0) {
                            timer.cancel();
                            smsDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText("再次获取");
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * 图像验证码  事件
     */
    private void imageCodeEvent(String imageUrl) {
        // Builds the image captcha dialog; submit sends the typed text, the negative button asks
        // for a new image, and both resume polling on a continue code.
        final View imageView = LayoutInflater.from(this).inflate(R.layout.send_image_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher)
                .setTitle("请输入图形验证码")
                .setView(imageView)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextInputLayout layout = imageView.findViewById(R.id.layout2);
                        layout.setErrorEnabled(false);
                        if (TextUtils.isEmpty(layout.getEditText().getText())) {
                            layout.setErrorEnabled(true);
                            layout.setError("请填写");
                        } else {
                            RemindUtil.remindHUD(ExportEachActivity.this);
                            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                            // The text is sent with the job uid under the Img_code type.
                            helper.getRequestApi().requestTurnData(uid, "Img_code", layout.getEditText().getText().toString())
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
                                            String code = topBean.getResponse().optString("respCode");
                                            if (!code.equals("0000") && !code.equals("0002")) {
                                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                            } else {
                                                circleSpider();
                                            }
                                        }
                                    });
                        }
                    }
                })
                .setNegativeButton("再次获取", new DialogInterface.OnClickListener() {
                    // This button is set through the builder, so the dialog closes on tap; it
                    // sends a Reimg_code request and resumes polling on 0000 or 0002.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RemindUtil.remindHUD(ExportEachActivity.this);
                        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                        helper.getRequestApi().requestReGainData(uid, "Reimg_code")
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
                                        String code = topBean.getResponse().optString("respCode");
                                        if (!code.equals("0000") && !code.equals("0002")) {
                                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                        } else {
                                            circleSpider();
                                        }
                                    }
                                });
                    }
                })
                .setNeutralButton("取消", null);
        // Shown before the image load so the inflated ImageView is attached when Picasso fills it.
        AlertDialog imageDialog = builder.create();
        imageDialog.show();
        imageDialog.setCanceledOnTouchOutside(false);
        //显示图形验证码
        ImageView showImageView = imageView.findViewById(R.id.show_img);
        // NO_CACHE skips reading and writing Picasso's memory cache, so a URL loaded before still
        // fetches a fresh image; the current drawable serves as placeholder while it loads.
        Picasso.with(this)
                .load(imageUrl)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(showImageView.getDrawable())
                .into(showImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
    }


    /**
     * 类型
     */
    public enum ExportKeyType {
        ExportKeyUserName,
        ExportKeyCardNum,
        ExportKeyTel,
        ExportKeyIDNum;

        /**
         * Maps each key to its tab label; all four constants are covered, and the empty default is
         * returned only if a constant is added without a case.
         */
        public static String keyToCall(ExportKeyType type) {
            String call = "";
            switch (type) {
                case ExportKeyUserName:
                    call = "用户名";
                    break;
                case ExportKeyCardNum:
                    call = "卡号";
                    break;
                case ExportKeyTel:
                    call = "手机号码";
                    break;
                case ExportKeyIDNum:
                    call = "身份证";
                    break;
            }
            return call;
        }
    }

    /**
     * 银行种类枚举
     */
    public enum ExportBankType {
        /**
         * Order is load-bearing: transFrom indexes values() by the positions in its list, and
         * toName and toBankCode index parallel arrays, so reordering or inserting constants
         * changes every lookup.
         */
        ExportBankZG,//中行
        ExportBankZS,//招行
        ExportBankGD,//光大
        ExportBankJS,//建设
        ExportBankMS,//民生
        ExportBankPA,//平安
        ExportBankPF,//浦发
        ExportBankXY,//兴业
        ExportBankZX,//中信
        ExportBankGS,//工商
        ExportBankGF,//广发
        ExportBankNY,//农业
        ExportBankJT,//交通
        /**
         * Last constant; toName gives it the final label, and toBankCode has no code at its index,
         * so it returns an empty string.
         */
        ExportNotSupport;

        /**
         * 转换类
         */
        private static class Bank {

            //index
            int position;
            //银行总类
            String[] bankNames;

            /**
             * position is the ordinal of the matching ExportBankType constant, and bankNames holds
             * the exact spellings that map to it.
             */
            public Bank(int position, String[] bankNames) {
                this.bankNames = bankNames;
                this.position = position;
            }

            public String[] getBankNames() {
                return bankNames;
            }

            public void setBankNames(String[] bankNames) {
                this.bankNames = bankNames;
            }

            public int getPosition() {
                return position;
            }

            public void setPosition(int position) {
                this.position = position;
            }
        }

        /**
         * 字符串转换成银行枚举
         */
        public static ExportBankType transFrom(String name) {

            //枚举对应的银行总类信息
            List<Bank> banks = new ArrayList<>();
            // The list is rebuilt on every call; each position must equal the ordinal of the bank
            // in the enum above.
            banks.add(new Bank(0, new String[]{"中国银行", "中行"}));
            banks.add(new Bank(1, new String[]{"招商银行", "招商", "招行"}));
            banks.add(new Bank(2, new String[]{"光大银行", "光大"}));
            banks.add(new Bank(3, new String[]{"建设银行", "建设", "建行"}));
            banks.add(new Bank(4, new String[]{"民生银行", "民生"}));
            banks.add(new Bank(5, new String[]{"平安银行", "平安"}));
            banks.add(new Bank(6, new String[]{"浦发银行", "浦发"}));
            banks.add(new Bank(7, new String[]{"兴业银行", "兴业"}));
            banks.add(new Bank(8, new String[]{"中信银行", "中信"}));
            banks.add(new Bank(9, new String[]{"工商银行", "工行", "中国工商银行", "工商"}));
            banks.add(new Bank(10, new String[]{"广发银行", "广发"}));
            banks.add(new Bank(11, new String[]{"农业银行", "农行", "农业"}));
            banks.add(new Bank(12, new String[]{"交通银行", "交通", "交行"}));
            // -1 marks no match and becomes ExportNotSupport, which is also the result for null,
            // since equals on a non-null alias never matches null.
            int bankIndex = -1;
            for (int i = 0; i < banks.size(); i++) {
                String[] data = banks.get(i).getBankNames();
                for (int k = 0; k < data.length; k++) {
                    // Matching is exact string equality, so a name with spaces or other text never
                    // matches; with every alias unique, at most one bank is hit.
                    if (data[k].equals(name)) {
                        bankIndex = banks.get(i).getPosition();
                    }
                }
            }
            // Example: "工行" is an alias of position 9, so values()[9] gives ExportBankGS; an
            // unknown name gives ExportNotSupport.
            return bankIndex == -1 ? ExportNotSupport : values()[bankIndex];
        }

        /**
         * 根据当前枚举得到对应的名字
         */
        public String toName() {
            // The labels follow the constant order, ending with the ExportNotSupport label, so the
            // array has one entry per constant.
            String[] banks = new String[]{"中国银行", "招商银行", "光大银行", "建设银行", "民生银行", "平安银行", "浦发银行", "兴业银行",
                    "中信银行", "工商银行", "广发银行", "农业银行", "交通银行", "不支持的银行"};
            String name = "";
            // A linear scan over values() finds this constant's index, which then indexes the
            // label array; the result equals ordinal().
            ExportBankType[] values = ExportBankType.values();
            ExportBankType value = this;
            for (int i = 0; i < values.length; i++) {
                if (values[i] == value) {
                    name = banks[i];
                }
            }
            return name;
        }

        /**
         * 根据当前枚举得到对应的Code，不支持的银行返回空字符串
         */
        public String toBankCode() {
            // Thirteen codes cover the thirteen banks in constant order; ExportNotSupport has no
            // entry.
            String[] bankCodes = new String[]{
                    "1006", //中行
                    "1007", //招行
                    "1008", //光大
                    "1003", //建设
                    "1005", //民生银行
                    "1001", //平安
                    "1004", //浦发
                    "1009", //兴业
                    "1002", //中信
                    "1010", //工商
                    "1011", //广发
                    "1012", //农业
                    "1013", //交通
            };
            String code = "";
            ExportBankType[] values = ExportBankType.values();
            ExportBankType value = this;
            // The bank-code bound stops the scan before ExportNotSupport, so that constant keeps
            // the empty code.
            for (int i = 0; i < values.length && i < bankCodes.length; i++) {
                if (values[i] == value) {
                    code = bankCodes[i];
                }
            }
            return code;
        }
    }

    /**
     * 银行对应的登录方式标签
     */
    public ExportKeyType[] tabTitleKeys(ExportBankType type) {

        // The empty array is the result for ExportNotSupport, which has no case below, and it
        // yields no tabs.
        ExportKeyType[] keys = new ExportKeyType[0];

        // The order in each array is the order the tabs appear in on screen.
        switch (type) {
            case ExportBankZG:
                keys = new ExportKeyType[]{ExportKeyType.ExportKeyUserName, ExportKeyType.ExportKeyCardNum};
                break;
            case ExportBankZS:
                keys = new ExportKeyType[]{ExportKeyType.ExportKeyIDNum};
                break;
            case ExportBankGD:
                keys = new ExportKeyType[]{ExportKeyType.ExportKeyIDNum, ExportKeyType.ExportKeyCardNum};
                break;
            case ExportBankJS:
                keys = new ExportKeyType[]{ExportKeyType.ExportKeyUserName, ExportKeyType.ExportKeyIDNum};
                break;
            case ExportBankMS:
                keys = new ExportKeyType[]{ExportKeyType.ExportKeyCardNum, ExportKeyType.ExportKeyUserName, ExportKeyType.ExportKeyTel};
                break;
            case ExportBankPA:
                keys = new ExportKeyType[]{ExportKeyType.ExportKeyUserName, ExportKeyType.ExportKeyIDNum, ExportKeyType.ExportKeyTel};
                break;
            case ExportBankPF:
                keys = new ExportKeyType[]{ExportKeyType.ExportKeyIDNum};
                break;
            case ExportBankXY:
                keys = new ExportKeyType[]{ExportKeyType.ExportKeyUserName, ExportKeyType.ExportKeyCardNum};
                break;
            case ExportBankZX:
                keys = new ExportKeyType[]{ExportKeyType.ExportKeyTel};
                break;
            case ExportBankGS:
                keys = new ExportKeyType[]{ExportKeyType.ExportKeyTel, ExportKeyType.ExportKeyUserName, ExportKeyType.ExportKeyCardNum};
                break;
            case ExportBankGF:
                keys = new ExportKeyType[]{ExportKeyType.ExportKeyTel, ExportKeyType.ExportKeyUserName, ExportKeyType.ExportKeyCardNum};
                break;
            case ExportBankNY:
                keys = new ExportKeyType[]{ExportKeyType.ExportKeyTel, ExportKeyType.ExportKeyUserName, ExportKeyType.ExportKeyIDNum, ExportKeyType.ExportKeyCardNum};
                break;
            case ExportBankJT:
                keys = new ExportKeyType[]{ExportKeyType.ExportKeyCardNum};
                break;
        }

        return keys;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes the screen, and its destroy path stops polling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    private long exitTime = 0;
    private boolean show = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only on key down and asks for confirmation rather than leaving at
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            RemindUtil.dismiss();
            // The HUD is closed and muted while the question is shown, so a poll that lands
            // meanwhile does not cover the dialog.
            show = false;
            new AlertDialog.Builder(this)
                    .setTitle("如您在获取银行数据，这将停止所有相关操作")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // stop is set before finish so a pending delayed poll or in-flight
                            // callback ends on its next stop check.
                            stop = true;
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaving the screen open re-enables the HUD for the next poll; the
                            // job itself was never halted.
                            show = true;
                        }
                    })
                    // Back key or an outside tap cancels like 取消.
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            show = true;
                        }
                    })
                    .show();
            // Returning true consumes the key so the activity is not closed by the default back
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Ends polling and the SMS countdown so neither touches this activity after it is gone.
        stop = true;
        if (timer != null) {
            timer.cancel();
        }
        // Must match the register in initBasicData, else the bus keeps a reference to the dead
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean<Boolean> bean) {
        // Events are shared across screens; only those tagged with this class's name change the
        // submit button.
        if (bean.getCla().equals(ExportEachActivity.class.getName())) {
            // The selected state is the first gate of the submit click, so this event is what
            // enables or disables submitting.
            submitText.setSelected(bean.getObject());
        }
    }
}

/*
 * Form for recording a spending or repayment entry against the card that DataUtil returns. Two
 * views act as a toggle for the kind, and a date picker sets tradeTime. Submit checks the amount,
 * the date and the network before sending the entry. The request number is fixed for this screen
 * instance, and the screen closes only when the server reports success.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.dorvonix.datacubeper.widget.FillEditView;
import com.dorvonix.datacubeper.widget.FillTextView;

import java.util.Date;
import java.util.Random;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 记一笔：给 DataUtil 中的当前卡片添加一条消费或还款记录
 */
public class AddPayActivity extends AppCompatActivity {

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AddPayActivity.class);
        context.startActivity(intent);
    }

    /**
     * Exactly one of the two is selected at a time. payView is the default and is sent as kind
     * "1"; backView is sent as "2".
     */
    private View payView, backView;
    private FillTextView dateText;
    private FillEditView moneyEdit, typeEdit, provinceEdit, cityEdit;
    //交易时间（毫秒）
    private long tradeTime = System.currentTimeMillis();
    //请求编号，同一界面重复提交时不变
    private final String requestNo = System.currentTimeMillis() + String.format("%07d", new Random().nextInt(10000000));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pay);
        setTitle("记一笔");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        payView = findViewById(R.id.show_pay);
        backView = findViewById(R.id.show_back);
        dateText = (FillTextView) findViewById(R.id.show_date);
        moneyEdit = (FillEditView) findViewById(R.id.show_money);
        typeEdit = (FillEditView) findViewById(R.id.show_type);
        provinceEdit = (FillEditView) findViewById(R.id.show_province);
        cityEdit = (FillEditView) findViewById(R.id.show_city);

        //消费 / 还款
        payView.setSelected(true);
        // Selecting either view clears the other, so isSelected on payView alone decides the kind.
        View.OnClickListener typeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payView.setSelected(v == payView);
                backView.setSelected(v == backView);
            }
        };
        payView.setOnClickListener(typeListener);
        backView.setOnClickListener(typeListener);

        // The date starts as today. tradeTime starts at the current moment, so leaving the date
        // unchanged passes the not-after-now check in submit.
        dateText.setMess(TimeUtil.format("yyyy-MM-dd", tradeTime));
        dateText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The picker shows only the year, month and day columns; the empty labels belong
                // to the hidden time columns.
                new TimePickerView.Builder(AddPayActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        tradeTime = date.getTime();
                        dateText.setMess(TimeUtil.format("yyyy-MM-dd", tradeTime));
                    }
                }).setType(new boolean[]{true, true, true, false, false, false})
                        .setLabel("年", "月", "日", "", "", "")
                        .build()
                        .show();
            }
        });

        findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                StateUtil.endAllEdit(AddPayActivity.this);
                submit();
            }
        });
    }

    private void submit() {
        String money = moneyEdit.getText();
        // A whole number, or one with one or two decimals, and above zero. "12.5" passes; "0.00",
        // "12." and "1.234" fail. The regex runs first, so parseDouble only sees valid text.
        if (!money.matches("^[0-9]+(\\.[0-9]{1,2})?$") || Double.parseDouble(money) <= 0) {
            Toast.makeText(getApplicationContext(), "请输入正确的金额", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any instant after now is rejected, so a future date chosen in the picker blocks the
        // submit.
        if (tradeTime > System.currentTimeMillis()) {
            Toast.makeText(getApplicationContext(), "交易日期不能晚于今天", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RemindUtil.remindHUD(this);
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // tradeTime is sent in seconds, so 1500000000123 ms becomes 1500000000. requestNo is the
        // screen's start time in milliseconds plus a zero-padded 7-digit random number (random 42
        // gives "0000042"). It is made once per screen instance, so every resubmit from this
        // screen sends the same number.
        helper.getRequestApi().requestAddPay(DataUtil.getCardBean().getId(), payView.isSelected() ? "1" : "2",
                String.valueOf(tradeTime / 1000), money, provinceEdit.getText(), cityEdit.getText(),
                typeEdit.getText(), requestNo)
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
                        // The HUD is closed on both outcomes. On failure the form keeps its input
                        // so the user can retry.
                        RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        if (topBean.getCode() == 1) {
                            finish();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving by the up arrow discards the entry.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

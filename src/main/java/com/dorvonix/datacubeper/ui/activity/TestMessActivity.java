/*
 * Collects cardholder, card number, ID card number and mobile number and submits them for a card
 * evaluation. When a QueryCardBean is passed, the name and card fields are prefilled so the same
 * card can be evaluated again. The submit button runs checkMess first and calls submit only when
 * it returns null. submit sends the four values through requestCommon under a HUD, and on code 1
 * opens TestResultActivity with the returned order number and time, then closes itself.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.QueryCardBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.widget.Input2View;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 卡片测评：填写持卡人、卡号、身份证号、手机号后提交，完成后打开测评结果。
 * 传入卡片时为再测一次，预填持卡人和卡号
 */
public class TestMessActivity extends AppCompatActivity {

    /**
     * A null cardBean means the form starts empty.
     */
    public static void actionStart(Activity from, QueryCardBean cardBean) {
        Intent intent = new Intent(from, TestMessActivity.class);
        intent.putExtra("card", cardBean);
        from.startActivity(intent);
    }

    /**
     * Input2View fields are read through mess() both during validation and again when the request
     * is built, so the sent values are the ones that passed the check.
     */
    private Input2View nameView, numView, idCardView, telView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_mess);
        setTitle("卡片测评");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        nameView = (Input2View) findViewById(R.id.show_name);
        numView = (Input2View) findViewById(R.id.show_num);
        idCardView = (Input2View) findViewById(R.id.show_card);
        telView = (Input2View) findViewById(R.id.show_tel);

        QueryCardBean cardBean = (QueryCardBean) getIntent().getSerializableExtra("card");
        if (cardBean != null) {
            // Only name and card number are prefilled; the ID card and mobile fields must always
            // be typed in.
            nameView.setMess(cardBean.getCardholder());
            numView.setMess(cardBean.getBankcard_num());
        }

        findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // checkMess returns the text to show, or null when every field is valid.
                String error = checkMess(nameView.mess(), numView.mess(), idCardView.mess(), telView.mess());
                if (error != null) {
                    Toast.makeText(BaseApplication.getContext(), error, Toast.LENGTH_SHORT).show();
                } else {
                    submit();
                }
            }
        });
    }

    /**
     * 检查填写的信息，返回要提示的文字，全部正确时返回 null
     */
    static String checkMess(String name, String num, String idCard, String tel) {
        // Empty fields are reported before any format check, so a blank form shows the fill-in
        // message, not a format error.
        if (name.isEmpty() || num.isEmpty() || idCard.isEmpty() || tel.isEmpty()) {
            return "尚有信息没有填写";
        }
        // Accepts 13 to 19 digits and nothing else. For example, 16 digits pass, while 12 digits
        // or a number containing spaces fail.
        if (!num.matches("\\d{13,19}")) {
            return "请输入正确的卡号";
        }
        // Accepts 17 digits followed by a digit or an X in either case, 18 characters in all. For
        // example, seventeen digits followed by "x" pass, and a 15-digit number fails.
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            return "请输入正确的身份证号";
        }
        // Accepts 11 digits that start with 1. For example, "13000000000" passes and "23000000000"
        // fails.
        if (!tel.matches("1\\d{10}")) {
            return "请输入正确的手机号码";
        }
        return null;
    }

    private void submit() {
        // The HUD is shown before the request and dismissed first in both onError and onNext.
        RemindUtil.remindHUD(this);
        Map<String, String> param = new HashMap<>();
        // The same api_name_code is used by TestHistoryActivity when it lists records.
        param.put("api_name_code", "apistore-a12");
        param.put("cardholder", nameView.mess());
        param.put("bankcard_num", numView.mess());
        param.put("id_card", idCardView.mess());
        param.put("mobile", telView.mess());
        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi()
                .requestCommon(getString(R.string.slink_card_evaluation), param)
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
                        if (topBean.getCode() == 1) {
                            // respData is expected to hold order_no and add_time for the new
                            // evaluation.
                            JSONObject data = topBean.getResponse().optJSONObject("respData");
                            TestResultActivity.actionStart(TestMessActivity.this, data.optString("order_no"),
                                    data.optLong("add_time") * 1000L);
                            // Finishing after starting the result screen means Back from the
                            // result skips this form.
                            finish();
                        } else {
                            // On failure the form stays filled so the user can correct it and
                            // submit again.
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen; the superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

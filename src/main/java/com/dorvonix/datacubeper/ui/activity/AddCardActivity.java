/*
 * Form for adding a credit card, or for editing the card that DataUtil holds. In add mode, a
 * TextWatcher on the number field looks up the issuing bank once the number reaches 15 characters,
 * and verify fails until that lookup fills the bank field. In edit mode the number and bank are
 * locked to the stored values. Submit checks the fields in form order and sends either an insert
 * or an edit request. A successful edit copies the returned fields onto the stored CardBean and
 * then finishes with RESULT_OK.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.dorvonix.datacubeper.widget.FillEditView;
import com.dorvonix.datacubeper.widget.FillTextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 添加信用卡；extra "type" 为 2 时编辑 DataUtil 中的当前卡片，保存后返回 RESULT_OK
 */
public class AddCardActivity extends AppCompatActivity {

    /**
     * Value of the "type" extra that opens edit mode. Neither actionStart overload sets "type", so
     * callers that want edit mode must build their own intent.
     */
    public static final int TYPE_EDIT = 2;

    public static void actionStart(Context context) {
        actionStart(context, null);
    }

    /**
     * @param cardNum 预先填好的卡号，可为空
     */
    public static void actionStart(Context context, String cardNum) {
        // The extra may be null; onCreate prefills the number only when it is non-empty.
        Intent intent = new Intent(context, AddCardActivity.class);
        intent.putExtra("card_num", cardNum);
        context.startActivity(intent);
    }

    /**
     * Set once in onCreate. It decides which fields are locked, which request submit sends and
     * whether a result is returned.
     */
    private boolean edit;
    /**
     * Set only in edit mode; add mode leaves it null and never reads it.
     */
    private CardBean cardBean;
    private FillEditView numEdit, nameEdit, telEdit, billEdit, repayEdit, limitEdit;
    private FillTextView bankText;
    //已查询过发卡行的卡号
    private String queriedNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);

        // Any other value, including a missing extra, opens the add form.
        edit = getIntent().getIntExtra("type", 0) == TYPE_EDIT;
        setTitle(edit ? "编辑卡片" : "添加信用卡");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        numEdit = (FillEditView) findViewById(R.id.show_num);
        bankText = (FillTextView) findViewById(R.id.show_bank);
        nameEdit = (FillEditView) findViewById(R.id.show_name);
        telEdit = (FillEditView) findViewById(R.id.show_tel);
        billEdit = (FillEditView) findViewById(R.id.show_bill);
        repayEdit = (FillEditView) findViewById(R.id.show_repay);
        limitEdit = (FillEditView) findViewById(R.id.show_limit);

        if (edit) {
            //卡号和银行不能改
            cardBean = DataUtil.getCardBean();
            numEdit.setMess(cardBean.getBankcard_num());
            // Removing the key listener makes the number read-only. No TextWatcher is attached in
            // this branch, so no bank lookup runs while editing.
            numEdit.getMess().setKeyListener(null);
            bankText.setMess(cardBean.getBankcard_name());
            nameEdit.setMess(cardBean.getCardholder());
            telEdit.setMess(cardBean.getBankcard_tel());
            billEdit.setMess(cardBean.getBill_day());
            // The repay day is taken from repay_day_date through TimeUtil.getSign with
            // DAY_OF_MONTH, while the bill day uses bill_day as stored.
            repayEdit.setMess(String.valueOf(TimeUtil.getSign(Calendar.DAY_OF_MONTH, cardBean.getRepay_day_date())));
            limitEdit.setMess(cardBean.getFix_line());
        } else {
            //卡号输完后查询发卡行
            numEdit.getMess().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text equal to the number already queried is ignored, so the bank stays and
                    // no second query starts. Any other change clears the bank first, so a stale
                    // bank never stays next to a new number.
                    if (!s.toString().equals(queriedNum)) {
                        bankText.setMess("");
                        // A lookup starts at 15 characters and runs again on each further change.
                        // For example, typing 16 digits queries at 15 and again at 16, and only
                        // the reply for 16 is kept.
                        if (s.length() >= 15) {
                            queryBank(s.toString());
                        }
                    }
                }
            });
            // The number is set after the watcher is attached, so a prefilled number of 15 or more
            // characters starts the bank lookup straight away.
            String cardNum = getIntent().getStringExtra("card_num");
            if (!TextUtils.isEmpty(cardNum)) {
                numEdit.setMess(cardNum);
            }
        }

        findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                StateUtil.endAllEdit(AddCardActivity.this);
                submit();
            }
        });
    }

    //发卡行
    private void queryBank(final String num) {
        // Recorded before the request, so the watcher skips a repeat of the same text. onError
        // clears it, so entering the same number again retries.
        queriedNum = num;
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi().requestCheckCard(num)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        queriedNum = "";
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // The bank is applied only if the field still holds the queried number. A
                        // late success for an older number is dropped without a message, while any
                        // failure code still shows the server message.
                        if (topBean.getCode() == 1 && num.equals(numEdit.getText())) {
                            // In Converter_Single mode respData is read from the raw response,
                            // here as an object that holds bank_name.
                            bankText.setMess(topBean.getResponse().optJSONObject("respData").optString("bank_name"));
                        } else if (topBean.getCode() != 1) {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 按表单顺序检查，只提示第一项
     */
    private boolean verify() {
        String message = null;
        // Fifteen to nineteen digits with no spaces or separators, so 16 digits pass and 14 digits
        // or spaced groups fail.
        if (!numEdit.getText().matches("^[0-9]{15,19}$")) {
            message = "请输入正确的卡号";
        } else if (!bankText.isFill()) {
            // In add mode this holds only after a successful lookup for the current number. In
            // edit mode the bank comes from the stored card.
            message = "未能识别卡片所属银行";
        } else if (!nameEdit.isFill()) {
            message = "请输入持卡人姓名";
        } else if (!telEdit.getText().matches("^[1][345789][0-9]{9}$")) {
            // Needs exactly 11 digits: a 1, then one of 3, 4, 5, 7, 8 or 9, then nine more. For
            // example, 13000000000 passes and 12000000000 fails.
            message = "请输入正确的手机号码";
        } else if (!isDay(billEdit.getText())) {
            message = "账单日请填写1-28";
        } else if (!isDay(repayEdit.getText())) {
            message = "还款日请填写1-28";
        }
        if (message != null) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
        return message == null;
    }

    /**
     * Accepts one or two digits from 1 to 28, so "07" passes as 7, and "0", "29" and empty text
     * fail. The regex runs first, so parseInt only ever sees one or two digits and cannot throw.
     */
    private boolean isDay(String text) {
        return text.matches("^[0-9]{1,2}$") && Integer.parseInt(text) >= 1 && Integer.parseInt(text) <= 28;
    }

    private void submit() {
        if (!verify()) {
            return;
        }
        // Checked after validation, so form errors are shown even when offline.
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("cardholder", nameEdit.getText());
        params.put("bankcard_tel", telEdit.getText());
        params.put("bill_day", billEdit.getText());
        params.put("repay_day", repayEdit.getText());
        params.put("fix_line", limitEdit.getText());

        // The HUD is dismissed in both onError and onNext, so every outcome of the request closes
        // it.
        RemindUtil.remindHUD(this);
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        rx.Observable<TopBean> observable;
        // An edit identifies the card only by bankcard_id. The number and bank name are sent only
        // for a new card, matching the fields locked in edit mode.
        if (edit) {
            params.put("bankcard_id", cardBean.getId());
            observable = helper.getRequestApi().requestEditCard(params);
        } else {
            params.put("bankcard_num", numEdit.getText());
            // The bank name is the text queryBank put in the view.
            params.put("bankcard_name", bankText.getMessText().getText().toString());
            observable = helper.getRequestApi().requestInsertCard(params);
        }
        observable.subscribeOn(Schedulers.io())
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
                        if (topBean.getCode() == 1) {
                            if (edit) {
                                //当前卡片换成修改后的信息
                                JSONObject data = topBean.getResponse().optJSONObject("respData");
                                // Only the editable fields are copied onto the CardBean taken from
                                // DataUtil in onCreate. Its id, number and bank name stay as they
                                // were.
                                CardBean newBean = (CardBean) new CardBean().trans(data);
                                cardBean.setCardholder(newBean.getCardholder());
                                cardBean.setBankcard_tel(newBean.getBankcard_tel());
                                cardBean.setBill_day(newBean.getBill_day());
                                cardBean.setBill_day_date(newBean.getBill_day_date());
                                cardBean.setRepay_day_date(newBean.getRepay_day_date());
                                cardBean.setFix_line(newBean.getFix_line());
                                // A result is set only for an edit; a new card finishes without
                                // one.
                                setResult(RESULT_OK);
                            }
                            finish();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving by the up arrow discards the form without sending anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

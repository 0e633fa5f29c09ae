/*
 * Lets the user edit one merchant type's minimum amount, maximum amount and money rule, then sends
 * the change to the server. The Merchants to edit arrives serialized in the starting intent.
 * onCreate must run initView before initData, because initData writes into the views that initView
 * looks up. Pressing submit runs check and then submit, and a reply with code 1 finishes the
 * screen with RESULT_OK so the caller reloads its list.
 */
package com.dorvonix.datacubeper.news.mine.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.bean.Merchants;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.news.common.view.SimpleEditTextView;
import com.dorvonix.datacubeper.news.common.view.SimpleTextView;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 商户管理编辑
 */
public class EditMerchAntsManagerActivity extends AppCompatActivity implements View.OnClickListener {

    private SimpleTextView mSimpleTextViewType;
    private SimpleEditTextView mSimpleEditTextViewMinPay;
    private SimpleEditTextView mSimpleEditTextViewMaxPay;
    private Spinner mSpinnerMoneyRules;
    /**
     * These are the spinner labels; position i stands for money rule code i+1, matching
     * MerchantManagerLogic.selectMerchantType.
     */
    private List<String> mMoneyRuleList = new ArrayList<>();
    /**
     * This is the intent extra key under which the caller passes a Serializable Merchants.
     */
    public static final String INTENT_merchants = "merchants";

    /**
     * Holds the merchant being edited; its id is sent back unchanged on submit, and its type name
     * is shown but cannot be edited.
     */
    private Merchants mMerchants;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_merch_ants_manager);

        initActionBar();
        initView();
        initData();
    }

    private void initActionBar() {
        setTitle("商户类型修改");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initView() {
        mSimpleTextViewType = (SimpleTextView) findViewById(R.id.simple_text_view_type);
        mSimpleEditTextViewMinPay = (SimpleEditTextView) findViewById(R.id.simple_edit_view_min_pay);
        mSimpleEditTextViewMaxPay = (SimpleEditTextView) findViewById(R.id.simple_edit_view_max_pay);
        mSpinnerMoneyRules = (Spinner) findViewById(R.id.spinner_money_rules);

        findViewById(R.id.button_submit).setOnClickListener(this);

        // Order matters here: initData and submit convert positions 0 to 3 to and from rule codes
        // 1 to 4.
        mMoneyRuleList.add("整角");
        mMoneyRuleList.add("整元");
        mMoneyRuleList.add("整十");
        mMoneyRuleList.add("整百");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, mMoneyRuleList);
        mSpinnerMoneyRules.setAdapter(arrayAdapter);
    }

    private void initData() {
        mMerchants = (Merchants) getIntent().getSerializableExtra(INTENT_merchants);
        mSimpleTextViewType.setText(mMerchants.getMerchant_type_name());
        // The gray text marks the type as fixed; only the amounts and the rule are submitted.
        mSimpleTextViewType.getTextView().setTextColor(getResources().getColor(R.color.text_color_gray_949494));
        mSimpleEditTextViewMinPay.setText(mMerchants.getMoney_min());
        mSimpleEditTextViewMaxPay.setText(mMerchants.getMoney_max());


        // Converts the rule code to a spinner position; for example, "3" becomes index 2 (整十), and
        // a code of "0" would give -1, which is clamped to the first entry.
        int index = Integer.parseInt(mMerchants.getMoney_rule()) - 1;
        mSpinnerMoneyRules.setSelection(index < 0 ? 0 : index, true);
    }

    /**
     * Requires both amount fields to be non-empty; a null merchant fails silently, while missing
     * amounts show a prompt. The two amounts are not compared with each other here.
     */
    private boolean check() {
        boolean result = false;
        if (mMerchants != null) {
            if (!TextUtils.isEmpty(mSimpleEditTextViewMinPay.getText()) &&
                    !TextUtils.isEmpty(mSimpleEditTextViewMaxPay.getText())) {
                result = true;
            } else {
                ToastUtils.show(getApplicationContext(), "请完善信息");
            }
        }
        return result;
    }

    /**
     * 提交
     */
    private void submit() {
        // Sends the amounts as typed, together with the rule code recomputed from the spinner
        // position; for example, position 1 is sent as "2".
        Map<String, String> param = new HashMap<>();
        param.put("id", mMerchants.getId());
        param.put("version", "v1.1");
        param.put("money_min", mSimpleEditTextViewMinPay.getText());
        param.put("money_max", mSimpleEditTextViewMaxPay.getText());
        param.put("money_rule", String.valueOf(mSpinnerMoneyRules.getSelectedItemPosition() + 1));

        // The progress HUD shown here is dismissed in both onError and onNext.
        RemindUtil.remindHUD(this);
        RequestHelper helper = new RequestHelper(true, true, true,
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));

        helper.getRequestApi().submitMerchantRules(param).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                RemindUtil.dismiss();
                ToastUtils.show(getApplicationContext(), "连接失败");
            }

            @Override
            public void onNext(TopBean topBean) {
                RemindUtil.dismiss();
                Log.e("2018", "修改商户管理类型->" + topBean.getResponse().toString());

                ToastUtils.show(getApplicationContext(), topBean.getMessage());
                // Only code 1 counts as success; any other code shows the server's message and
                // leaves the screen open so the user can correct the values and resubmit.
                if (topBean.getCode() == 1) {
                    // MerchAntsManagerActivity checks for RESULT_OK before reloading its list.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in initActionBar closes the screen without saving.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit:
                if (check()) {
                    submit();
                }
                break;
        }
    }
}

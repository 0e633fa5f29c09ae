/*
 * Lets the user change one planned item passed in as a DesignBean: its amount and, for a spending
 * item, the merchant type. It must be started with "type" and "bean" extras. On a success reply it
 * returns RESULT_OK with the type, the item's id, the typed amount and the business name from the
 * server.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.DesignBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.HttpParameterBuilder;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 调整一笔POS规划：改金额，消费还可换商户类型。成功后返回 "type"、"id"、"money"、"business_name"
 */
public class AdjustActivity extends AppCompatActivity {

    /**
     * Read from the "bean" extra. onCreate uses it at once, so the extra must be present.
     */
    private DesignBean designBean;
    /**
     * The raw "type" extra. Only "xiaofei" shows the merchant picker, and the value is passed back
     * unchanged in the result.
     */
    private String type;
    private EditText moneyEdit;
    private Spinner merchantSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);
        setTitle("调整规划");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        type = getIntent().getStringExtra("type");
        designBean = (DesignBean) getIntent().getSerializableExtra("bean");

        ((TextView) findViewById(R.id.text_view_info)).setText(designBean.getDone_msg() + " - "
                + designBean.getBankcard_name() + "[" + designBean.getBcard_num() + "]");
        ((TextView) findViewById(R.id.text_view_time)).setText(TimeUtil.format("yyyy-MM-dd HH:mm", designBean.getAdd_time()));
        moneyEdit = (EditText) findViewById(R.id.edit_text_money);
        // The current amount is prefilled so the user edits it rather than retyping it.
        moneyEdit.setText(designBean.getAmount());
        merchantSpinner = (Spinner) findViewById(R.id.spinner_merchant);
        // 只有消费有商户
        if ("xiaofei".equals(type)) {
            // DesignPosActivity fills the spinner and is given "不变" as an extra entry.
            DesignPosActivity.loadMerchantTypes(merchantSpinner, "不变");
        } else {
            findViewById(R.id.layout_merchant).setVisibility(View.GONE);
        }

        findViewById(R.id.text_view_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String money = moneyEdit.getText().toString();
        // An empty amount stops the submit before the network check.
        if (TextUtils.isEmpty(money)) {
            Toast.makeText(BaseApplication.getContext(), "请输入金额", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Position 0 sends an empty mcc_type, and later positions send the item text. When the
        // spinner is hidden it is never loaded, so it reports no selection (-1) and mcc_type is
        // empty too.
        String mccType = merchantSpinner.getSelectedItemPosition() > 0 ? (String) merchantSpinner.getSelectedItem() : "";
        RemindUtil.remindHUD(this);
        // Unlike the other forms, user_id, key and version are added to the parameters here by
        // hand.
        new RequestHelper(false, false, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi().submitAdjust(HttpParameterBuilder.newBuilder()
                        .addParameter("user_id", BaseApplication.getUser_id())
                        .addParameter("key", BaseApplication.getKey())
                        .addParameter("auto_planning_id", designBean.getId())
                        .addParameter("money", money)
                        .addParameter("mcc_type", mccType)
                        .addParameter("version", BaseApplication.getVersion())
                        .bulider())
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
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        if (topBean.getCode() == 1) {
                            Intent data = new Intent();
                            data.putExtra("type", type);
                            data.putExtra("id", designBean.getId());
                            data.putExtra("money", money);
                            // business_name is read from the reply's respData object, not from the
                            // spinner.
                            data.putExtra("business_name", topBean.getResponse().optJSONObject("respData").optString("business_name"));
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

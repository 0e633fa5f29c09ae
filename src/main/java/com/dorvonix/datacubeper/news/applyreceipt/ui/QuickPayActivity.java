/*
 * Takes an amount from the user and creates a payment order for it. onCreate sets one
 * DecimalDigitsInputFilter on the amount field, sets a fixed-size hint and shows a tip text passed
 * in by the starting intent. Pressing next sends the amount to createMerchantsOrder. On success
 * the reply gives a pay URL and an optional warning, and the URL opens in a web screen either at
 * once or after the user confirms the warning in a dialog. A menu item opens the trading detail
 * list, and a text link opens the settlement info screen.
 */
package com.dorvonix.datacubeper.news.applyreceipt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.utils.DecimalDigitsInputFilter;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.news.common.view.CommonDialog;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.WebUrlActivity;
import com.dorvonix.datacubeper.utils.RemindUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *  快捷支付  -- 收款
 */

public class QuickPayActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mEditTextMoney;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pay);
        initActionBar();
        mEditTextMoney = (EditText) findViewById(R.id.edit_text_money);
        // setFilters replaces any filters set on the field in the layout with this single one.
        mEditTextMoney.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});

        findViewById(R.id.button_next).setOnClickListener(this);
        findViewById(R.id.text_view_information).setOnClickListener(this);

        //提示文字固定大小 20dp
        SpannableString ss = new SpannableString("请输入金额");
        // The span covers the whole hint, from 0 to its length. Wrapping it in a SpannedString
        // gives setHint a copy that cannot be changed.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mEditTextMoney.setHint(new SpannedString(ss));

        TextView textViewTips = (TextView) findViewById(R.id.text_view_tips);
        // A missing "tips" extra gives null, and setText(null) leaves the view empty.
        String tips = getIntent().getStringExtra("tips");
        textViewTips.setText(tips);
    }

    private void createOrder() {
        RemindUtil.remindHUD(this);
        Map<String,String> param = new HashMap<String,String>();
        // The amount is sent as typed, for example "12.5". onClick checks only that it is not
        // empty.
        param.put("amount",mEditTextMoney.getText().toString());
        RequestHelper requestHelper = new RequestHelper(true,true,true,
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));

        requestHelper.getRequestApi().createMerchantsOrder(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        ToastUtils.show(getApplicationContext(),"连接失败 " + e.toString());
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        if (topBean.getCode() == 1) {
                            String url = topBean.getResponse().optJSONObject("respData").optString("payUrl");
                            String tips = topBean.getResponse().optJSONObject("respData").optString("warningTxt");
                            // A blank warningTxt opens the cashier page at once. Otherwise the
                            // dialog shows the warning and asks the user first.
                            if(TextUtils.isEmpty(tips)){
                                WebUrlActivity.actionStart(QuickPayActivity.this, "收银台", url);
                            }else {
                                showTipsDialog(tips,url);
                            }
                        }else {
                            // Any other code shows the server's message and stays on this screen.
                            ToastUtils.show(getApplicationContext(),topBean.getMessage());
                        }
                    }
                });
    }

    /**
     * url is final so the anonymous listener can use it. Only the ok button opens the page;
     * onCancel does nothing here.
     */
    private void showTipsDialog(String tips, final String url) {
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(tips);
        dialog.setButtonText("前往","取消");
        dialog.setOnOkClickListener(new CommonDialog.OnDialogClickListener() {
            @Override
            public void onOk() {
                WebUrlActivity.actionStart(QuickPayActivity.this, "收银台", url);
            }

            @Override
            public void onCancel() {

            }
        });
        // The tag names this dialog fragment inside the fragment manager.
        dialog.show(getSupportFragmentManager(), "commonDialog");

    }

    private void initActionBar() {
        setTitle("设置金额");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group, id and order are all 1. The id 1 is what onOptionsItemSelected matches to open
        // the detail list.
        MenuItem item = menu.add(1, 1, 1, "明细").setIcon(R.drawable.icon_detail_text);
        // Always shown in the action bar rather than in the overflow menu.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                this.startActivity(new Intent(this, MerchantsTradingDetailActivity.class));
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_next:
                // Only an empty field is blocked here. A non-empty amount is sent as it is.
                if (TextUtils.isEmpty(mEditTextMoney.getText().toString())) {
                    ToastUtils.show(getApplicationContext(), "请输入金额");
                }else {
                    createOrder();
                }
                break;
            case R.id.text_view_information:
                // Passes SettleReceiptInfoActivity.TYPE_EDIT under the "type" extra to the screen
                // it starts.
                startActivity(new Intent(this, SettleReceiptInfoActivity.class).putExtra("type", SettleReceiptInfoActivity.TYPE_EDIT));
                break;
            default:
                break;
        }
    }
}

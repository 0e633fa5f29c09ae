/*
 * Shows the merchant's basic details and lets only the address be edited and sent back. onCreate
 * sets up the action bar, finds the four fields and then loads their current values. The load and
 * the submit both call the same loadCollectBaseInfo endpoint, and opType "00" or "01" tells them
 * apart. Each request's subscription is kept in one CompositeSubscription, which onDestroy clears.
 * A successful submit returns RESULT_OK to the caller and closes the screen.
 */
package com.dorvonix.datacubeper.news.applyreceipt.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.news.common.view.SimpleEditTextView;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 基本资料
 */

public class BaseReceiptInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private SimpleEditTextView mEditTextViewName;
    private SimpleEditTextView mEditTextViewPhone;
    private SimpleEditTextView mEditTextViewIdCard;
    private SimpleEditTextView mEditTextViewAddress;

    /**
     * Holds the load and submit subscriptions. clear() in onDestroy unsubscribes all of them and
     * leaves the set usable.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById searches inside it.
        // loadData then fills the fields that initView found.
        setContentView(R.layout.activity_base_info);
        initActionBar();
        initView();
        loadData();
    }

    public void initView() {
        //自己找控件
        mEditTextViewName = (SimpleEditTextView) findViewById(R.id.setv_name);
        mEditTextViewPhone = (SimpleEditTextView) findViewById(R.id.setv_phone_num);
        mEditTextViewIdCard = (SimpleEditTextView) findViewById(R.id.setv_certificate_num);
        mEditTextViewAddress = (SimpleEditTextView) findViewById(R.id.setv_address);
        findViewById(R.id.button_submit).setOnClickListener(this);

        // Name, phone and ID number are shown read-only. The address stays editable unless the
        // reply in loadData locks it.
        mEditTextViewName.setEnabled(false);
        mEditTextViewPhone.setEnabled(false);
        mEditTextViewIdCard.setEnabled(false);
    }

    public void loadData() {
        // The HUD shown here is dismissed in both onNext and onError, so either kind of reply ends
        // it.
        RemindUtil.remindHUD(this);
        Map<String,String> param = new HashMap<String,String>();
        param.put("opType","00"); //用来区分是加载数据还是上传数据
        // Built with the same flags and single-object converter as submit, so both calls parse
        // their replies the same way.
        RequestHelper requestHelper = new RequestHelper(true,true,true,
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));

        subscriptions.add(requestHelper.getRequestApi().loadCollectBaseInfo(param)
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
                        // Only code 1 fills the fields. Any other code leaves them as they are and
                        // shows no message.
                        if (topBean.getCode() == 1) {
                            JSONObject object = topBean.getResponse().optJSONObject("respData");
                            // optString gives an empty string for a missing key, so an absent
                            // value shows as blank instead of failing.
                            mEditTextViewName.setText(object.optString("manager"));
                            mEditTextViewPhone.setText(object.optString("manager_tel"));
                            mEditTextViewIdCard.setText(object.optString("identity_no"));
                            mEditTextViewAddress.setText(object.optString("open_acct_addr"));
                            //0:不可更改地址
                            if("0".equals(object.optString("can_update"))){
                                mEditTextViewAddress.setEnabled(false);
                            }
                        }
                    }
                }));
    }

    private void submit() {
        RemindUtil.remindHUD(this);
        Map<String,String> param = new HashMap<String,String>();
        param.put("opType","01"); //用来区分是加载数据还是上传数据
        // Only the address is sent. The other three fields are for display and are not part of the
        // upload.
        param.put("open_acct_addr",mEditTextViewAddress.getText());
        RequestHelper requestHelper = new RequestHelper(true,true,true,
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));

        subscriptions.add(requestHelper.getRequestApi().loadCollectBaseInfo(param)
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
                        // The server's message is shown on every reply, whether it succeeded or
                        // not.
                        ToastUtils.show(getApplicationContext(),topBean.getMessage());
                        if (topBean.getCode() == 1) {
                            //上传成功，到成功的地方
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit:
                // An empty address blocks the request and shows a reminder instead.
                if (TextUtils.isEmpty(mEditTextViewAddress.getText())) {
                    ToastUtils.show(getApplicationContext(), "请完善信息");
                } else {
                    submit();
                }
                break;
            default:
        }
    }

    private void initActionBar() {
        setTitle("基本资料");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Home closes the screen, and the call still passes to the superclass for its default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes any pending request before the activity goes away, so its callbacks no
        // longer reach this screen's views.
        subscriptions.clear();
        super.onDestroy();
    }
}

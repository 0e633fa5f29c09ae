/*
 * Lets the user view, add or change the bank account that settlements go to, using a single
 * endpoint for both loading and saving, selected by opType. onCreate binds the views, reads the
 * launch type, builds the area picker and loads the saved account with opType "00" to fill the
 * form. Typing a card number can fill in the bank name, and the branch screen fills in the branch
 * name and its number. Submit checks the required fields, sends "01" to add or "02" to edit, and
 * on success returns RESULT_OK and finishes, which the calling ReceiptGuideFragment takes as a cue
 * to reload.
 */
package com.dorvonix.datacubeper.news.applyreceipt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.news.common.view.AddressSelectDialog.AddressSelectDialog;
import com.dorvonix.datacubeper.news.common.view.AddressSelectDialog.City;
import com.dorvonix.datacubeper.news.common.view.AddressSelectDialog.County;
import com.dorvonix.datacubeper.news.common.view.AddressSelectDialog.MyAddressProvider;
import com.dorvonix.datacubeper.news.common.view.AddressSelectDialog.OnAddressSelectedListener;
import com.dorvonix.datacubeper.news.common.view.AddressSelectDialog.Province;
import com.dorvonix.datacubeper.news.common.view.AddressSelectDialog.Street;
import com.dorvonix.datacubeper.news.common.view.SimpleEditTextView;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.BranchInformationActivity;
import com.dorvonix.datacubeper.utils.RemindUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Launched from ReceiptGuideFragment without a "type" extra, so there it always runs in add mode.
 */
public class SettleReceiptInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private SimpleEditTextView mEditTextViewAccount;        // 账户姓名
    private SimpleEditTextView mEditTextViewBankCardNumber; // 银行卡号
    private SimpleEditTextView mEditTextViewBankName;       // 银行名称
    private TextView mTextViewArea;                          // 地区选择
    private TextView mTextViewBranch;                       // 支行选择
    private SimpleEditTextView mEditTextViewBranchNumber;   // 支行编号
    private Button mButtonSubmit;
    private TextView mTextViewTips;

    // 选择地址
    private AddressSelectDialog mAddressSelectDialog;
    /**
     * The chosen area, set either by the picker or by loadData. submit reads stringId and name
     * from all three. A null province or city blocks both submitting and choosing a branch.
     */
    private Province mProvince;
    private City mCity;
    private County mCounty;
    private Street mStreet;

    // 跳转类型
    public static final int TYPE_EDIT = 0x65;   // 编辑结算信息 (已有结算信息)
    public static final int TYPE_ADD = 0x66;    // 添加 (无结算信息)
    /**
     * Request code for BranchInformationActivity, matched in onActivityResult.
     */
    private int RESULT_CODE = 0x65;
    private int mType;  // TYPE_ADD 或 TYPE_EDIT

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come before initData, which writes to the button and tips views. Both must
        // come before loadData, whose callback fills those views and the area fields.
        setContentView(R.layout.activity_settle_receipt_info);
        initActionBar();
        initView();
        initData();
        loadData();
    }

    public void initData(){
        // Any launch without the extra defaults to TYPE_ADD. Only TYPE_EDIT changes the button,
        // title and tips text, and mType later decides whether submit sends "01" or "02".
        mType = getIntent().getIntExtra("type",TYPE_ADD);
        if(mType == TYPE_EDIT){
            mButtonSubmit.setText("变更结算信息");
            setTitle("查看结算信息");
            mTextViewTips.setText("已绑定的结算信息");
        }

        // The picker is built once and reused on every tap of the area text.
        mAddressSelectDialog = new AddressSelectDialog(this, new MyAddressProvider(this,MyAddressProvider.AREA));
        mAddressSelectDialog.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(Province province, City city, County county, Street street) {
                // The street is ignored. The area shows as "Province-City-County", and the
                // listener closes the dialog itself.
                mTextViewArea.setText(province.name + "-" + city.name + "-" + county.name);
                mProvince = province;
                mCity = city;
                mCounty = county;
                mAddressSelectDialog.dismiss();
            }
        });
    }

    public void initView(){
        mEditTextViewAccount = (SimpleEditTextView) findViewById(R.id.simple_input_item_account);
        mEditTextViewBankCardNumber = (SimpleEditTextView) findViewById(R.id.simple_input_item_bank_card_number);
        mEditTextViewBankName = (SimpleEditTextView) findViewById(R.id.simple_input_item_bank_card_name);
        mTextViewArea = (TextView) findViewById(R.id.text_view_area);
        mTextViewBranch = (TextView) findViewById(R.id.text_view_branch);
        mEditTextViewBranchNumber = (SimpleEditTextView) findViewById(R.id.simple_input_item_branch_number);
        mButtonSubmit = (Button) findViewById(R.id.button_submit);
        mTextViewTips = (TextView) findViewById(R.id.text_view_tips);

        mButtonSubmit.setOnClickListener(this);
        // The account name comes only from the server. The branch number comes only from loadData
        // or the branch screen's result, so neither can be typed.
        mEditTextViewAccount.setEnabled(false);
        mEditTextViewBranchNumber.setEnabled(false);
        mTextViewArea.setOnClickListener(this);
        mTextViewBranch.setOnClickListener(this);

        // 当银行卡号输入10位时自动识别银行名称
        mEditTextViewBankCardNumber.getEditTextInput().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an exact length of 10 triggers a lookup. It fires again each time the text
                // returns to 10 characters, for example after deleting from 11 back to 10.
                if(s.length() == 10){
                    requestBankName(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * opType "00" queries the saved account. A code other than 1 only dismisses the HUD and leaves
     * the form empty. No subscription is kept, so the callback can still arrive after the activity
     * finishes.
     */
    private void loadData(){
        RemindUtil.remindHUD(this);
        Map<String,String> param = new HashMap<>();
        param.put("opType","00");   // 00查询 01添加 02编辑
        RequestHelper requestHelper = new RequestHelper(true,true,true,new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi().loadCollectSettle(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        ToastUtils.show(getApplicationContext(),"连接失败 "+e.toString());
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        if(topBean.getCode() == 1){
                            JSONObject object = topBean.getResponse().optJSONObject("respData");

                            mEditTextViewAccount.setText(object.optString("account_name"));
                            mEditTextViewBankCardNumber.setText(object.optString("bankcard_num"));
                            mEditTextViewBankName.setText(object.optString("bankcard_name"));
                            mTextViewBranch.setText(object.optString("branch_name"));
                            mEditTextViewBranchNumber.setText(object.optString("cnaps"));

                            // The three area objects are rebuilt from the "province", "city" and
                            // "district" JSON objects, each of which carries areaCode and
                            // areaName.
                            mProvince = new Province();
                            mProvince.stringId = object.optJSONObject("province").optString("areaCode");
                            mProvince.name = object.optJSONObject("province").optString("areaName");
                            mCity = new City();
                            mCity.stringId = object.optJSONObject("city").optString("areaCode");
                            mCity.name = object.optJSONObject("city").optString("areaName");
                            mCounty = new County();
                            mCounty.stringId = object.optJSONObject("district").optString("areaCode");
                            mCounty.name = object.optJSONObject("district").optString("areaName");

                            // 修改省-市-区
                            if(TextUtils.isEmpty(mProvince.name)){
                                // No saved area: it has to be picked, as for a new account.
                                mProvince = null;
                                // With the province and city null, the checks in onClick fail
                                // until the user picks an area in the dialog.
                                mCity = null;
                                mTextViewArea.setText("-");
                            }else {
                                // The text uses the same format as the picker listener, so a saved
                                // area and a newly picked one look the same.
                                mTextViewArea.setText(mProvince.name+"-"+mCity.name+"-"+mCounty.name);
                            }
                        }
                    }
                });
    }

    /**
     * Uses the RequestHelper constructor without the three boolean flags and shows no HUD. Errors
     * are dropped silently. Success is judged by respCode rather than getCode, and a match
     * overwrites whatever bank name the user had typed.
     */
    private void requestBankName(String num){
        RequestHelper requestHelper= new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi().requestCheckCard(num)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        JSONObject object = topBean.getResponse();
                        if(object.optString("respCode").equals("0000")){
                            mEditTextViewBankName.setText(object.optJSONObject("respData").optString("bank_name"));
                        }
                    }
                });
    }

    /**
     * 提交
     * @param type 01添加 02编辑
     */
    private void submit(String type) {
        // Each area is sent as a JSON string with areaCode and areaName. For example, the
        // "province" param is the text of an object whose areaCode is mProvince.stringId. The same
        // loadCollectSettle endpoint is used, and the operation is chosen by opType.
        RemindUtil.remindHUD(this);
        // JSONObject.put declares JSONException. The catch absorbs it, and anything else thrown
        // while the params are built, by printing the stack trace.
        try{
            JSONObject provinceObject = new JSONObject();
            provinceObject.put("areaCode",mProvince.stringId);
            provinceObject.put("areaName",mProvince.name);
            JSONObject cityObject = new JSONObject();
            cityObject.put("areaCode",mCity.stringId);
            cityObject.put("areaName",mCity.name);
            JSONObject countyObject = new JSONObject();
            countyObject.put("areaCode",mCounty.stringId);
            countyObject.put("areaName",mCounty.name);
            Map<String,String> param = new HashMap<>();
            param.put("bankcard_num",mEditTextViewBankCardNumber.getText());    // 银行卡号
            param.put("bankcard_name",mEditTextViewBankName.getText());     // 银行名称
            param.put("province",provinceObject.toString());    // 省
            param.put("city",cityObject.toString());    // 市
            param.put("district",countyObject.toString());   // 县
            param.put("branch_name",mTextViewBranch.getText().toString());  // 支行名称
            param.put("cnaps",mEditTextViewBranchNumber.getText());  // 联行号
            param.put("opType",type);   // 00查询 01添加 02编辑
            RequestHelper requestHelper = new RequestHelper(true,true,true,new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            requestHelper.getRequestApi().loadCollectSettle(param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            RemindUtil.dismiss();
                            ToastUtils.show(getApplicationContext(),"连接失败 "+e.toString());
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            ToastUtils.show(getApplicationContext(),topBean.getMessage());
                            // Only code 1 returns RESULT_OK and closes the screen. Other codes
                            // keep the form open with the server message already toasted.
                            if(topBean.getCode() == 1){
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_submit:
                // Requires the card number, bank name, province, city, branch name and branch
                // number. The county and account name are not checked. If any required value is
                // empty, the "请完善信息" toast is shown and nothing is sent.
                if(!TextUtils.isEmpty(mEditTextViewBankCardNumber.getText()) && !TextUtils.isEmpty(mEditTextViewBankName.getText()) && mProvince != null && mCity != null && !TextUtils.isEmpty(mTextViewBranch.getText().toString()) && !TextUtils.isEmpty(mEditTextViewBranchNumber.getText())){
                    // TYPE_ADD sends "01". Any other type, in practice TYPE_EDIT, sends "02".
                    if(mType == TYPE_ADD){
                        submit("01");
                    }else {
                        submit("02");
                    }

                }else {
                    ToastUtils.show(getApplicationContext(),"请完善信息");
                }
                break;
            case R.id.text_view_area:
                mAddressSelectDialog.show();
                break;
            case R.id.text_view_branch:
                // The branch screen needs the card number, bank name, province and city, because
                // all four are passed to it as extras.
                if (!TextUtils.isEmpty(mEditTextViewBankCardNumber.getText()) && !TextUtils.isEmpty(mEditTextViewBankName.getText()) && mProvince != null && mCity != null){
                    Intent intent = new Intent(this, BranchInformationActivity.class);
                    intent.putExtra("card_number",mEditTextViewBankCardNumber.getText());
                    intent.putExtra("bank_name",mEditTextViewBankName.getText());
                    intent.putExtra("deposit_province",mProvince.name);
                    intent.putExtra("deposit_city",mCity.name);
                    startActivityForResult(intent, RESULT_CODE);
                }else{
                    ToastUtils.show(getApplicationContext(),"请完善信息");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The "bank_name" extra becomes the branch text and "bank_cnaps" becomes the branch
        // number. A cancelled pick leaves the previous values unchanged.
        if (resultCode == RESULT_OK && requestCode == RESULT_CODE){
            /* 可以从BranchInformationActivity里面获取支行和支行号 */
            mTextViewBranch.setText(data.getStringExtra("bank_name"));
            mEditTextViewBranchNumber.setText(data.getStringExtra("bank_cnaps"));
        }
    }

    private void initActionBar() {
        // In edit mode this title is replaced by initData, which runs afterwards.
        setTitle("结算信息");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // finish() without setResult returns RESULT_CANCELED, so ReceiptGuideFragment does not
            // reload after the up button.
            case android.R.id.home:
                finish();
                break;
        }
        // Home is handled, yet the call still falls through to super and returns its value.
        return super.onOptionsItemSelected(item);
    }

}

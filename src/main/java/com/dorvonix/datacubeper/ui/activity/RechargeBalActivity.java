/*
 * Lets the user top up an account balance from a chosen card. The static actionStart first fetches
 * the user's info record. It opens the screen only for a VIP user whose identity status is not
 * "0". Once open, onCreate binds the views, wires the listeners and loads the current balance.
 * Picking a card stores it in cardBean and shows its number in numText, and the submit handler
 * reads both. A successful recharge refreshes the balance, opens the result screen and clears the
 * amount.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.CardPickerDialog;
import com.dorvonix.datacubeper.widget.DialogDealInterface;

import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 余额充值
 */

public class RechargeBalActivity extends AppCompatActivity {
    /**
     * Entry gate for this screen: with a network it shows the HUD, requests the user's info
     * record, and starts the activity only if the response passes the VIP and identity checks
     * below; without a network it shows a toast and sends nothing.
     */
    public static void actionStart(final Context from) {
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(from);
            // Built the same way as the balance request in requestData; only the last string
            // resource passed to requestMess differs.
            RequestHelper subHelper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            subHelper.getRequestApi()
                    .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), from.getString(R.string.slink_data_info))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // The HUD is dismissed on both the error and the response path, so it
                            // is closed whichever way the request ends.
                            RemindUtil.dismiss();
                            e.printStackTrace();
                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();

                            // A code of 1 is the only success case; any other code shows the
                            // server message and opens nothing.
                            if (topBean.getCode() == 1) {
                                JSONObject jsonObject = topBean.getResponse();
                                JSONObject data = jsonObject.optJSONObject("respData");
                                // optString returns "" for a missing key, so a missing VIP_status
                                // counts as not VIP, while a missing identify_status ("" is not
                                // "0") passes the identity check.
                                String identify_status = data.optString("identify_status");
                                String VIP_status = data.optString("VIP_status");

                                // The VIP check comes first and returns, so a non-VIP user gets
                                // only this toast. For example, VIP_status "1" with
                                // identify_status "2" opens the screen, and VIP_status "0" stops
                                // here.
                                if (!VIP_status.equals("1")) {
                                    Toast.makeText(BaseApplication.getContext(), "尚未升级VIP，不能进行此操作", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                if (identify_status.equals("0")) {
                                    Toast.makeText(BaseApplication.getContext(), "尚未进行实名认证，不能进行此操作", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent(from, RechargeBalActivity.class);
                                    from.startActivity(intent);
                                }

                            } else {
                                ToastUtils.show(from, topBean.getMessage());
                            }
                        }
                    });
        } else {
            // With no network there is no HUD and no request, only this toast.
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * rechargeEdit holds the amount text, which is sent to the server exactly as typed.
     */
    private EditText rechargeEdit;
    /**
     * numText shows the placeholder R.string.name_credit until a card is picked, and submit treats
     * that placeholder as meaning no card has been chosen.
     */
    private TextView submitText, numText;
    /**
     * Set only by the card picker's sure callback and read by submit for the card id.
     */
    private CardBean cardBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_bal);
        // initBasicData must run before incrementEvent, because the listeners use the view fields
        // it assigns.
        initBasicData();
        incrementEvent();
        // Loads the balance into show_money as soon as the screen opens.
        requestData();
    }

    private void initBasicData() {
        setTitle("余额充值");
        //显示返回按钮
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar; the home press itself
        // is handled in onOptionsItemSelected.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        rechargeEdit = (EditText) findViewById(R.id.show_recharge);
        submitText = (TextView) findViewById(R.id.show_submit);
        numText = (TextView) findViewById(R.id.show_num);
    }

    /**
     * Used when a recharge fails with respCode "0002". Its positive button opens
     * OpenAutoPlanActivity, after the caller has stored the current card through
     * DataUtil.setCardBean.
     */
    private void showDialog(String title) {
        AlertDialog dialog = new AlertDialog.Builder(RechargeBalActivity.this)
                .setTitle(title)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //开通自动还款
                        startActivity(new Intent(RechargeBalActivity.this, OpenAutoPlanActivity.class));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();

    }

    /**
     * Used for respCode "0001". Both buttons only dismiss the dialog.
     */
    private void showErrorDialog(String title) {
        AlertDialog dialog = new AlertDialog.Builder(RechargeBalActivity.this)
                .setTitle(title)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        dialog.show();

    }

    /**
     * Wires three listeners: the amount watcher, the submit button and the card row that opens the
     * picker.
     */
    private void incrementEvent() {
        rechargeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only changes the button's look: typing "1" selects it and clearing the
                // field deselects it. The click handler checks for an empty amount again on its
                // own.
                submitText.setSelected(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //点击提交
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: amount present, card chosen, network, minimum amount.
                // Each failure shows a toast and returns before the HUD appears.
                if (TextUtils.isEmpty(rechargeEdit.getText())) {
                    Toast.makeText(BaseApplication.getContext(), "请填写充值金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A chosen card is detected by comparing the displayed text with the placeholder
                // string, not by testing cardBean.
                if (numText.getText().toString().equals(getString(R.string.name_credit))) {
                    Toast.makeText(BaseApplication.getContext(), "尚未选择信用卡", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StateUtil.isNetworkAvailable()) {
                    Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The minimum is 0.50: "0.49" is rejected and "0.5" passes. The parsed float is
                // used only for this check; the request sends the text exactly as typed. Text
                // that is no number, such as a lone ".", counts as 0.
                float money;
                try {
                    money = Float.parseFloat(rechargeEdit.getText().toString());
                } catch (NumberFormatException e) {
                    money = 0;
                }
                if (money < 0.5) {
                    Toast.makeText(BaseApplication.getContext(), "充值金额不能少于0.50元", Toast.LENGTH_SHORT).show();
                    return;
                }


                // The HUD is shown only after every check has passed, and each callback below
                // dismisses it.
                RemindUtil.remindHUD(RechargeBalActivity.this);
                RequestHelper requestHelper = new RequestHelper(30, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                // Sends the selected card's id and the raw amount text.
                requestHelper.getRequestApi()
                        .requestHLBRecharge(cardBean.getId(), rechargeEdit.getText().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TopBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                RemindUtil.dismiss();
                                e.printStackTrace();
                                Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(TopBean topBean) {
                                RemindUtil.dismiss();
                                // The server message is toasted for every response, success or
                                // failure.
                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                // On success the balance is requested again, then the result
                                // screen opens.
                                if (topBean.getCode() == 1) {
                                    //刷剩余金额
                                    requestData();

                                    Intent intent = new Intent(RechargeBalActivity.this, DispostResultActivity.class);
                                    // The amount extra is read from the field before it is cleared
                                    // below, so the result screen gets the typed value. Clearing
                                    // first would send "".
                                    intent.putExtra("type", 1);
                                    intent.putExtra("money", rechargeEdit.getText().toString());
                                    startActivity(intent);
                                    //清除输入框
                                    rechargeEdit.setText("");
                                } else {
                                    // Failure branches: "0002" stores the card and offers the
                                    // dialog that opens OpenAutoPlanActivity, "0001" shows a plain
                                    // dialog, and any other code gets only the toast above.
                                    if (topBean.getResponse().optString("respCode").equals("0002")) {//开通自动还款
                                        //传入当前卡
                                        DataUtil.setCardBean(cardBean);
                                        showDialog(topBean.getMessage());
                                    } else if (topBean.getResponse().optString("respCode").equals("0001")) {
                                        showErrorDialog(topBean.getMessage());
                                    }
                                }
                            }
                        });
            }
        });


        //调起选卡页面
        findViewById(R.id.show_card).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Loads the user's card list fresh on each tap, and NoDoubleClickListener filters
                // out repeated taps.
                if (StateUtil.isNetworkAvailable()) {
                    RemindUtil.remindHUD(RechargeBalActivity.this);
                    // The Converter_Trans converter is given CardBean.class, and onNext relies on
                    // this when it casts getData() to a list of CardBean.
                    RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, CardBean.class));
                    requestHelper.getRequestApi()
                            .requestCard("", getString(R.string.slink_data_card))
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

                                @SuppressWarnings("unchecked")
                                @Override
                                public void onNext(TopBean topBean) {
                                    RemindUtil.dismiss();
                                    List<CardBean> tmpList = (List<CardBean>) topBean.getData();
                                    // An empty list only shows a toast; otherwise the picker
                                    // dialog is built from the list.
                                    if (tmpList.size() == 0) {
                                        Toast.makeText(BaseApplication.getContext(), "尚未添加卡片", Toast.LENGTH_SHORT).show();
                                    } else {
                                        CardPickerDialog cardPickerDialog = new CardPickerDialog(RechargeBalActivity.this, tmpList, new DialogDealInterface() {
                                            @Override
                                            public void sure(Dialog dialog) {
                                                CardPickerDialog dialogTmp = (CardPickerDialog) dialog;
                                                // The picked card replaces cardBean, and its number
                                                // replaces the placeholder, which lets the submit
                                                // check pass.
                                                cardBean = dialogTmp.getSelectBean();
                                                numText.setText(cardBean.getBankcard_num());

                                            }

                                            @Override
                                            public void cancel(Dialog dialog) {

                                            }
                                        });
                                        cardPickerDialog.show();
                                        // The size attributes are applied after show().
                                        SizeUtil.setDialogAttribute(RechargeBalActivity.this, cardPickerDialog, 0.90, 0f);
                                    }

                                }
                            });
                } else {
                    // With no network this branch shows the same timeout toast as a failed
                    // request.
                    Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills show_money with user_balance from respData. It runs from onCreate and again after a
     * successful recharge. It does nothing without a network, and errors are silent.
     */
    private void requestData() {
        if (StateUtil.isNetworkAvailable()) {
            RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi()
                    .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_balance))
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
                            JSONObject jsonObject = topBean.getResponse();
                            JSONObject data = jsonObject.optJSONObject("respData");
                            // The view is looked up on each response because no field holds it.
                            TextView moneyText = (TextView) findViewById(R.id.show_money);
                            moneyText.setText(data.optString("user_balance"));
                        }
                    });
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen, returning to whichever screen started it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

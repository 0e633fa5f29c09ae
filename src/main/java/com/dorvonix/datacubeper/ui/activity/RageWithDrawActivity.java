/*
 * Withdraws money to a bank card in two server calls. pickCard loads the user's cards and a picker
 * dialog sets cardBean. The submit button runs queryPoundage, which sends the request in fee-query
 * mode and shows the returned amounts in a confirm dialog. Confirming calls withdraw, which sends
 * the same request for real. withdrawRequest chooses the endpoint by whether type_withdraw was
 * given. requestBalance fills the available amount when the page opens and after each successful
 * withdrawal.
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
import com.dorvonix.datacubeper.request.RequestApi;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.CardPickerDialog;
import com.dorvonix.datacubeper.widget.DialogDealInterface;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 提现：选卡、填金额，先查手续费（isQueryPoundage "1"）确认后再提现（"0"）。
 * 余额提现走 user/hlb_withdraw；从分享钱包进入时带 "title"、"type_input"、"type_withdraw"，
 * 走 user/hlb_withdraw_merchant，withdrawType 为 type_withdraw
 */
public class RageWithDrawActivity extends AppCompatActivity {

    /**
     * Starts with no extras, so the page uses the plain balance title and endpoint.
     */
    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, RageWithDrawActivity.class));
    }

    private EditText withdrawEdit;
    private TextView numText, feeText, moneyText;
    /**
     * Null until a card is chosen in the picker. queryPoundage stops without it, and withdraw is
     * reached only through that method's dialog.
     */
    private CardBean cardBean;
    /**
     * Used only to choose which balance field requestBalance shows, through
     * ShareWalletActivity.balanceKey.
     */
    private String typeInput;
    /**
     * Null means the plain balance withdrawal. Any other value switches withdrawRequest to the
     * merchant endpoint and is sent as the withdraw type.
     */
    private String typeWithdraw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rage_withdraw);
        typeInput = getIntent().getStringExtra("type_input");
        typeWithdraw = getIntent().getStringExtra("type_withdraw");
        String title = getIntent().getStringExtra("title");
        // For example, no title gives 余额提现, and a title X gives X提现.
        setTitle(title == null ? "余额提现" : title + "提现");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        withdrawEdit = (EditText) findViewById(R.id.show_withdraw);
        numText = (TextView) findViewById(R.id.show_num);
        feeText = (TextView) findViewById(R.id.show_fee);
        moneyText = (TextView) findViewById(R.id.show_money);
        final TextView submitText = (TextView) findViewById(R.id.show_submit);

        withdrawEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The submit button's selected look follows whether an amount is typed. The click
                // handler still checks the amount itself.
                submitText.setSelected(!TextUtils.isEmpty(s));
                //金额改了，之前查到的手续费不再适用
                feeText.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        submitText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                queryPoundage();
            }
        });
        findViewById(R.id.show_card).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                pickCard();
            }
        });
        requestBalance();
    }

    /**
     * Builds a new helper on each call. The amount is read from the field at call time and sent as
     * typed, with no parsing here.
     */
    private Observable<TopBean> withdrawRequest(String isQueryPoundage) {
        RequestApi api = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single)).getRequestApi();
        String amount = withdrawEdit.getText().toString();
        if (typeWithdraw == null) {
            return api.requestHLBWithDraw(cardBean.getId(), amount, isQueryPoundage);
        }
        return api.requestWithdrawMerchant(cardBean.getId(), typeWithdraw, amount, isQueryPoundage);
    }

    //先查手续费，确认后提现
    private void queryPoundage() {
        // The checks run in this order and return before the progress HUD is shown, so an early
        // exit never leaves a HUD to dismiss.
        if (TextUtils.isEmpty(withdrawEdit.getText())) {
            Toast.makeText(BaseApplication.getContext(), "请填写提现金额", Toast.LENGTH_SHORT).show();
            return;
        }
        if (cardBean == null) {
            Toast.makeText(BaseApplication.getContext(), "尚未选择银行卡", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each callback below dismisses the HUD, on an error as well as on a reply.
        RemindUtil.remindHUD(this);
        withdrawRequest("1")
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
                        if (topBean.getCode() != 1) {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONObject data = topBean.getResponse().optJSONObject("respData");
                        // The fee shown under the field stays until the amount is edited, when the
                        // text watcher clears it.
                        feeText.setText("手续费 " + data.optString("poundage") + " 元");
                        new AlertDialog.Builder(RageWithDrawActivity.this)
                                .setTitle("确认提现")
                                .setMessage("提现金额 " + data.optString("withdraw_amount") + " 元\n手续费 "
                                        + data.optString("poundage") + " 元\n实际到账 " + data.optString("actual_amount") + " 元")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        withdraw();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }
                });
    }

    private void withdraw() {
        RemindUtil.remindHUD(this);
        // Sends the same card and the field's current amount, now with "0" so the server carries
        // out the withdrawal.
        withdrawRequest("0")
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
                        // The server's message is shown for success and failure alike.
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        if (topBean.getCode() == 1) {
                            // The balance reloads in the background while the result page opens.
                            requestBalance();
                            Intent intent = new Intent(RageWithDrawActivity.this, DispostResultActivity.class);
                            intent.putExtra("type", 2);
                            // The amount must be read here, before the field is cleared below. In
                            // the reverse order the money extra would be empty. Clearing the field
                            // also fires the text watcher, which removes the fee text and the
                            // button's selected look.
                            intent.putExtra("money", withdrawEdit.getText().toString());
                            startActivity(intent);
                            withdrawEdit.setText("");
                        }
                    }
                });
    }

    private void pickCard() {
        // No network here shows the timeout text, not the no-network text that queryPoundage uses.
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
            return;
        }
        RemindUtil.remindHUD(this);
        // This converter is given CardBean.class, and the reply's getData is cast to a list of
        // CardBean below.
        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, CardBean.class))
                .getRequestApi()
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
                        List<CardBean> cardList = (List<CardBean>) topBean.getData();
                        // An empty list shows a toast and opens no picker.
                        if (cardList.size() == 0) {
                            Toast.makeText(BaseApplication.getContext(), "尚未添加卡片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        CardPickerDialog dialog = new CardPickerDialog(RageWithDrawActivity.this, cardList, new DialogDealInterface() {
                            @Override
                            public void sure(Dialog dialog) {
                                // Only the confirm button changes the card. Cancel keeps the
                                // earlier choice, if there is one.
                                cardBean = ((CardPickerDialog) dialog).getSelectBean();
                                numText.setText(cardBean.getBankcard_num());
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                            }
                        });
                        dialog.show();
                        SizeUtil.setDialogAttribute(RageWithDrawActivity.this, dialog, 0.90, 0f);
                    }
                });
    }

    //可提现金额：余额或对应的分享钱包
    private void requestBalance() {
        // Returns without a sound when there is no network. Errors below are ignored too, so the
        // amount keeps its old text.
        if (!StateUtil.isNetworkAvailable()) {
            return;
        }
        new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi()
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
                        if (topBean.getCode() == 1) {
                            // Only code 1 updates the text. The field read from respData is
                            // whatever key balanceKey returns for typeInput, which is null on the
                            // plain balance page.
                            moneyText.setText(topBean.getResponse().optJSONObject("respData")
                                    .optString(ShareWalletActivity.balanceKey(typeInput)));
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

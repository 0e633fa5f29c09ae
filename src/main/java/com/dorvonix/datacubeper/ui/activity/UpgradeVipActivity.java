/*
 * Lets the user pick a VIP level and pay for it. At creation the level list is fetched and turned
 * into radio buttons whose ids are their list position plus one, and selectLevel maps the checked
 * id back to its JSON level. The pay button checks the selection and the network, then calls
 * payEvent. payEvent creates a server order, hands the returned order info to PayUtil, and on
 * success reports the trade number and amount through requestOrderNotify. Subclasses can replace
 * payEvent while reusing the level list and the notify step.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.DealInterface;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.PayUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * VIP升级：升级等级与价格（upgrade_vip_menu_detail），选定后建单（upgrade_vip_create_order），
 * 用 PayUtil 支付宝支付，支付完成后把结果报给服务器（payment/order_notify）。
 * 会员身份由服务器在支付平台确认到账后变更，客户端不做变更
 */
public class UpgradeVipActivity extends AppCompatActivity {

    /**
     * Level JSON objects in the order they were added as radio buttons; the button with id i + 1
     * stands for levels.get(i).
     */
    protected List<JSONObject> levels = new ArrayList<>();
    protected RadioGroup levelGroup;
    protected TextView messText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_vip);
        setTitle("升级VIP");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        levelGroup = (RadioGroup) findViewById(R.id.show_group);
        messText = (TextView) findViewById(R.id.show_mess);
        // Choosing a level replaces the message with that level's description, which also
        // overwrites any "already VIP" notice.
        levelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                JSONObject level = selectLevel();
                if (level != null) {
                    messText.setText(level.optString("level_desc"));
                }
            }
        });
        findViewById(R.id.show_pay).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The selection is read when the button is tapped rather than cached, so it always
                // matches the current buttons.
                JSONObject level = selectLevel();
                if (level == null) {
                    Toast.makeText(BaseApplication.getContext(), "尚未选择升级等级", Toast.LENGTH_SHORT).show();
                } else if (!StateUtil.isNetworkAvailable()) {
                    Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
                } else {
                    payEvent(level);
                }
            }
        });
        // Levels are loaded only once, at creation. Until they arrive the group is empty and a tap
        // on pay reports that no level is chosen.
        requestVipData();
    }

    //选中的等级，没有选时为 null
    protected JSONObject selectLevel() {
        // Radio ids start at 1, and getCheckedRadioButtonId returns -1 when nothing is checked.
        // With three levels, id 2 gives index 1, the second level. No selection gives -2 and
        // returns null, as does any id past the end of the list.
        int index = levelGroup.getCheckedRadioButtonId() - 1;
        return index >= 0 && index < levels.size() ? levels.get(index) : null;
    }

    private void requestVipData() {
        // Without a network the group stays empty and no retry is made.
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The HUD is dismissed in onError and onNext; onCompleted does nothing.
        RemindUtil.remindHUD(this);
        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi()
                .requestVipData(new HashMap<String, String>())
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
                        // Any code other than 1 toasts the server message and leaves the current
                        // buttons unchanged.
                        if (topBean.getCode() != 1) {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONObject data = topBean.getResponse().optJSONObject("respData");
                        JSONArray array = data.optJSONArray("list");
                        // The list and the buttons are cleared together so the index-to-id mapping
                        // stays in step.
                        levels.clear();
                        levelGroup.removeAllViews();
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject level = array.optJSONObject(i);
                            levels.add(level);
                            RadioButton radioButton = new RadioButton(UpgradeVipActivity.this);
                            // The id must be i + 1 to match selectLevel; changing one side without
                            // the other selects the wrong level.
                            radioButton.setId(i + 1);
                            // The label is the level name, two spaces, a yuan sign and the price,
                            // e.g. "Gold  ¥99".
                            radioButton.setText(level.optString("level_name") + "  ¥" + level.optString("price"));
                            levelGroup.addView(radioButton);
                        }
                        // A vip_status of 1 sets the notice; any other value leaves the message
                        // text as it was.
                        if (data.optInt("vip_status") == 1) {
                            messText.setText("您已经是VIP会员");
                        }
                    }
                });
    }

    /**
     * 建单后支付
     */
    protected void payEvent(JSONObject level) {
        // The order request carries only the level id and the payment code from PayUtil.aliPay.
        Map<String, String> map = new HashMap<>();
        map.put("level_id", level.optString("level_id"));
        map.put("payment_code", PayUtil.aliPay);
        RemindUtil.remindHUD(this);
        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi()
                .requestOpenVip(map)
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
                        // The trade number and amount are taken from the order reply here, so the
                        // success callback can report them without reading payUtil.
                        final String outTradeNo = data.optString("out_trade_no");
                        final String amount = data.optString("amount");
                        // order_info from the reply goes to PayUtil.payEvent, and the outcome
                        // comes back through the DealInterface callbacks below.
                        new PayUtil().payEvent(UpgradeVipActivity.this, data.optString("order_info"), new DealInterface<PayUtil>() {
                            @Override
                            public void failure(String message) {
                                // A failed payment is only toasted; nothing is reported to the
                                // server.
                                Toast.makeText(BaseApplication.getContext(), "支付失败 " + message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void success(PayUtil payUtil) {
                                // The server is notified only after PayUtil reports success.
                                requestOrderNotify(outTradeNo, amount);
                            }
                        });
                    }
                });
    }

    /**
     * 支付完成后报给服务器，会员身份以服务器确认为准
     */
    protected void requestOrderNotify(String outTradeNo, String amount) {
        // This call neither shows nor dismisses the HUD. Whatever message the reply carries,
        // success or not, is toasted as it is.
        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi()
                .requestOrderNotify("", outTradeNo, amount, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the screen; the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

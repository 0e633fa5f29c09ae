/*
 * Runs the same VIP upgrade screen but skips the parent's server order-creation request.
 * PayUtil.aliPayEvent receives the chosen level's price and creates the order itself. On success,
 * the trade number and amount it reports go to the parent's requestOrderNotify.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.request.DealInterface;
import com.dorvonix.datacubeper.utils.PayUtil;

import org.json.JSONObject;

/**
 * VIP升级（代理商 16）：按等级价格由 PayUtil.aliPayEvent 建单（payment/create_order）并支付
 */
public class UpgradeVip2Activity extends UpgradeVipActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("会员升级");
    }

    @Override
    protected void payEvent(JSONObject level) {
        new PayUtil().aliPayEvent(this, PayUtil.pay_upgrade, level.optString("price"), new DealInterface<PayUtil>() {
            @Override
            public void failure(String message) {
                Toast.makeText(BaseApplication.getContext(), "支付失败 " + message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(PayUtil payUtil) {
                // The values come from payUtil because this path has no server order reply to take
                // them from.
                requestOrderNotify(payUtil.getOut_trade_no(), payUtil.getTrade_amount());
            }
        });
    }
}

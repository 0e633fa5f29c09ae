/*
 * Binds each CardBean to a credit card row: bank icon and name, masked card number, cardholder,
 * bill date and repayment date. The row's unbind button is registered so that taps on it reach the
 * adapter's child-click listener.
 */
package com.dorvonix.datacubeper.news.mine.logic;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.List;

public class MyCreditCardAdapter extends BaseQuickAdapter<CardBean, BaseViewHolder> {

    public MyCreditCardAdapter(int layoutResId, @Nullable List<CardBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CardBean item) {
        // Banks that have no entry in DataUtil's icon map fall back to the generic bank_other
        // drawable.
        int res = DataUtil.getBankIconMap().containsKey(item.getBankcard_name()) ?
                DataUtil.getBankIconMap().get(item.getBankcard_name()) : R.drawable.bank_other;
        helper.setImageResource(R.id.iv_bank_icon, res);
        helper.setText(R.id.tv_bank_name, item.getBankcard_name());
        // Only the last four digits are shown; for example, 6222021234 becomes 尾号[1234], while
        // numbers of four or fewer digits are shown whole.
        String end = item.getBankcard_num().length() > 4 ?
                item.getBankcard_num().substring(item.getBankcard_num().length() - 4) : item.getBankcard_num();
        helper.setText(R.id.tv_bank_card_id, "尾号[" + end + "]");

        helper.setText(R.id.tv_card_holder, item.getCardholder());

        // CardBean.trans already turned the day values into milliseconds.
        helper.setText(R.id.tv_bill_date,
                "账单日：" + TimeUtil.format("MM月dd日", item.getBill_day_date()));
        helper.setText(R.id.tv_repay_date,
                "还款日：" + TimeUtil.format("MM月dd日", item.getRepay_day_date()));

        // Registering this id makes taps on the unbind view go to an item-child-click listener set
        // on the adapter instead of to the item click.
        helper.addOnClickListener(R.id.tv_unbind);
    }

}

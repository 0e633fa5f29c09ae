/*
 * Binds each Merchants item to a list row by copying its minimum and maximum amounts, type name
 * and rule label into four text views. The rule label is not computed here: it must already have
 * been filled in by MerchantManagerLogic.parsingJson from the raw rule code.
 */
package com.dorvonix.datacubeper.news.mine.logic;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.news.common.bean.Merchants;

import java.util.List;

public class MerchantListAdapter extends BaseQuickAdapter<Merchants, BaseViewHolder> {

    public MerchantListAdapter(int layoutResId, @Nullable List<Merchants> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Merchants item) {
        helper.setText(R.id.text_view_min_pay, item.getMoney_min());
        helper.setText(R.id.text_view_max_pay, item.getMoney_max());
        helper.setText(R.id.text_view_type, item.getMerchant_type_name());
        helper.setText(R.id.text_view_money_rules, item.getMoney_rule_text());
    }
}

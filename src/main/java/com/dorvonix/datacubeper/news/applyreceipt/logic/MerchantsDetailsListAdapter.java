/*
 * Binds each trading-detail record to one list row. It formats the record's time, shows the amount
 * and the result text, and picks the icon and the result color from the payment state.
 */
package com.dorvonix.datacubeper.news.applyreceipt.logic;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.news.common.bean.MerchantsTradingDetail;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.List;

public class MerchantsDetailsListAdapter extends BaseQuickAdapter<MerchantsTradingDetail,BaseViewHolder>{

    public MerchantsDetailsListAdapter(int layoutResId, @Nullable List<MerchantsTradingDetail> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MerchantsTradingDetail item) {
        // yb_add_time is read as a whole number of seconds and multiplied by 1000 to give
        // milliseconds. For example, "1500000000" becomes 1500000000000 before formatting. A value
        // that is not a number makes Long.parseLong throw.
        helper.setText(R.id.text_view_time,
                TimeUtil.format("HH:mm yyyy-MM-dd",Long.parseLong(item.getYb_add_time())*1000));
        helper.setText(R.id.text_view_money,item.getYb_amount());
        helper.setText(R.id.text_view_result,item.getYb_payment_text());
        // Only the exact state "01" counts as success. Any other value, including null, goes to
        // the failure branch with the fail icon and the orange color.
        if("01".equals(item.getYb_payment_state())){    //成功
            helper.setImageResource(R.id.image_view_icon,R.mipmap.ic_marchants_details_success);
            helper.setTextColor(R.id.text_view_result, Color.parseColor("#009944"));
        }else{ //支付失败
            helper.setImageResource(R.id.image_view_icon,R.mipmap.ic_marchants_details_fail);
            helper.setTextColor(R.id.text_view_result, Color.parseColor("#ff6633"));
        }
    }
}

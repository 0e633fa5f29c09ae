/*
 * Fills one row of a credit-card list from a CardBean, and PlanCardListActivity uses it to show
 * the cards a plan can be made for. Each call to convert computes a billing-cycle label, the last
 * digits of the card number, a bank icon and a days-left suffix, then writes them and the bean's
 * amounts into the row's views. Empty text fields are shown as "-", and the row layout is passed
 * in by the caller.
 */
package com.dorvonix.datacubeper.news.plan.logic;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class PlanCardListAdapter extends BaseQuickAdapter<CardBean, BaseViewHolder> {
    public PlanCardListAdapter(int layoutResId, @Nullable List<CardBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CardBean item) {
        helper.getView(R.id.show_full).setVisibility(item.isUnfolded() ? View.VISIBLE : View.GONE);
        Calendar calendar = Calendar.getInstance();
        // The billing cycle runs from the bill day to one month later minus one day. For example,
        // a bill day of 03.15 gives "03.15-04.14". For Jan 31 in a non-leap year, Calendar clamps
        // the month step to Feb 28, so the cycle ends on 02.27.
        calendar.setTimeInMillis(item.getBill_day_date());
        String cBillDay = TimeUtil.format("MM.dd", calendar.getTimeInMillis());
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        String nBillDay = TimeUtil.format("MM.dd", calendar.getTimeInMillis());
        String cardNum;
        // Only the last four digits are shown, so "6222001234" becomes "1234". A number of four
        // characters or fewer is shown whole.
        if(item.getBankcard_num().length()>4){
            cardNum =  item.getBankcard_num().substring(item.getBankcard_num().length()-4);
        }else{
            cardNum = item.getBankcard_num();
        }
        String maturity = "天到期";
        if (item.isOver_repay()) {
            maturity = "天出账";
        }
        // A bank name with no entry in the icon map falls back to the generic bank_other drawable.
        Map<String, Integer> mapBank = DataUtil.getBankIconMap();
        int bank_id;
        if (mapBank.containsKey(item.getBankcard_name())) {
            bank_id = mapBank.get(item.getBankcard_name());
        } else {
            bank_id = R.drawable.bank_other;
        }
        helper.setImageResource(R.id.imageView1,bank_id);
        helper.setText(R.id.show_mess," ["+cardNum+ "]")
                .setImageResource(R.id.show_cover, item.isUnfolded() ? R.drawable.icon_cover_blue : R.drawable.img_show_blue)
                .setText(R.id.show_bank, item.getBankcard_name())
                .setText(R.id.show_back, item.getThissholdrepay().equals("") ? "-" : item.getThissholdrepay())
                .setText(R.id.show_money,"账单金额：" +(TextUtils.isEmpty(item.getBalance())?"-":item.getBalance()))
                .setText(R.id.show_back_no, "剩余未还：" + item.getSurplusrepay())
                .setText(R.id.textView5, item.isRepay_status() ? "已经还清" : "应还金额")
                .setText(R.id.show_repay,"账单周期：" +cBillDay + "-" + nBillDay)
                .setText(R.id.show_time, TimeUtil.format("MM-dd", item.getRepay_day_date()))
                .setText(R.id.show_maturity, item.getDistance_day()+" ")
                .setText(R.id.textView7, maturity)
                .setText(R.id.show_fix_line,String.format(mContext.getResources().getString(R.string.fix_format), item.getFix_line().equals("") ? "-" : item.getFix_line()));
        // These three controls are hidden on every row in this list, whatever was set on them
        // above.
        helper.getView(R.id.show_cover).setVisibility(View.GONE);
        helper.getView(R.id.show_syn).setVisibility(View.GONE);
        helper.getView(R.id.show_manager).setVisibility(View.GONE);
    }
}

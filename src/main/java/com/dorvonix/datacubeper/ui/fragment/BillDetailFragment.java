/*
 * Flat variant of BillFragment. headLayout returns null so sections get no header, fillData puts
 * every record into one section, and rows show the full date and time with a consume or repay
 * label.
 */
package com.dorvonix.datacubeper.ui.fragment;

import com.ct.incrementadapter.IncrementHolder;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.BillBean;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易明细：当前卡片的每一笔消费和还款，按时间从新到旧，不分期。
 * BillActivity 以简单类名 "BillDetailFragment"、type 1 通知刷新。
 */
public class BillDetailFragment extends BillFragment {

    @Override
    protected Integer headLayout() {
        return null;
    }

    @Override
    protected void showBill(BillBean bean, IncrementHolder holder) {
        holder.setText(R.id.show_time, TimeUtil.format("yyyy-MM-dd HH:mm", bean.getTrade_date()))
                .setText(R.id.show_mess, (bean.getTrade_type() == 2 ? "还款  " : "消费  ") + bean.getCode() + "  " + bean.getPos_name())
                .setText(R.id.show_money, (bean.getTrade_type() == 2 ? "+" : "-") + bean.getTrade_money());
    }

    @Override
    protected void fillData(List<BillBean> list) {
        billDates.clear();
        billData.clear();
        // The single section's date is 0L; since there is no header, it is never displayed.
        billDates.add(0L);
        // The list is copied, so the caller's list and this section do not share storage.
        billData.add(new ArrayList<>(list));
    }
}

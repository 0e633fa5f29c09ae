/*
 * Binds bank card entries (CardBean) into list rows through BaseQuickAdapter: bank icon, last four
 * card digits, amounts, billing cycle, due date and a planning button whose state comes from
 * isCan_planning. Each row can be folded or unfolded; tapping the cover flips the flag on the card
 * in the shared list and redraws all rows. Clicks on the manager, sync and layout views, and long
 * clicks on the layout, are only registered here and reach the caller through the base adapter's
 * child listeners.
 */
package com.dorvonix.datacubeper.news.home.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.Calendar;
import java.util.List;

public class HomeNewAdapter extends BaseQuickAdapter<CardBean, BaseViewHolder> {
    /**
     * Keeps the list given to the constructor, which the cover click indexes to find the tapped
     * card.
     */
    private List<CardBean> mCardBeans;

    public HomeNewAdapter(int layoutResId, @Nullable List<CardBean> data) {
        super(layoutResId, data);
        mCardBeans = data;
    }

    @Override
    protected void convert(final BaseViewHolder helper, CardBean item) {
        // A null item shows the sample image and binds nothing else.
        if (item != null) {
            helper.getView(R.id.image_view_sample).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.image_view_sample).setVisibility(View.VISIBLE);
            return;
        }

        // 0 shows a disabled grey 智能规划, 1 an enabled one in the primary colour, and 2 switches the
        // text to 取消规划 without touching visibility; other values leave the view as the recycled
        // row had it.
        switch (item.isCan_planning()) {
            case 0:
                ((TextView) helper.getView(R.id.show_manager)).setVisibility(View.VISIBLE);
                ((TextView) helper.getView(R.id.show_manager)).setText("智能规划");
                ((TextView) helper.getView(R.id.show_manager)).setEnabled(false);
                ((TextView) helper.getView(R.id.show_manager)).setTextColor(Color.parseColor("#888888"));
                break;
            case 1:
                ((TextView) helper.getView(R.id.show_manager)).setEnabled(true);
                ((TextView) helper.getView(R.id.show_manager)).setVisibility(View.VISIBLE);
                ((TextView) helper.getView(R.id.show_manager)).setText("智能规划");
                ((TextView) helper.getView(R.id.show_manager)).setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                break;
            case 2:
                ((TextView) helper.getView(R.id.show_manager)).setEnabled(true);
                ((TextView) helper.getView(R.id.show_manager)).setText("取消规划");
                ((TextView) helper.getView(R.id.show_manager)).setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                break;
            default:
                break;
        }

        // Unfolded rows show the full section; the cover icon set below swaps to match.
        helper.getView(R.id.show_full).setVisibility(item.isUnfolded() ? View.VISIBLE : View.GONE);

        // getBill_day_date is in milliseconds, as CardBean.trans stores it. The cycle ends the
        // day before the same date next month: 03.15 gives 03.15-04.14, and 01.31 gives
        // 01.31-02.27 in a non-leap year, because the month add clamps.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.getBill_day_date());
        String cBillDay = TimeUtil.format("MM.dd", calendar.getTimeInMillis());
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        String nBillDay = TimeUtil.format("MM.dd", calendar.getTimeInMillis());
        String cardNum;
        // Only the last four digits are shown, so 6222001234 gives [1234]; numbers of four digits
        // or fewer appear whole.
        if (item.getBankcard_num().length() > 4) {
            cardNum = item.getBankcard_num().substring(item.getBankcard_num().length() - 4);
        } else {
            cardNum = item.getBankcard_num();
        }
        String maturity;
        // Picks the suffix shown after the day count in show_maturity: 天出账 when isOver_repay is
        // true, 天到期 otherwise.
        if (item.isOver_repay()) {
            maturity = "天出账";
        } else {
            maturity = "天到期";
        }
        // Banks missing from the icon map fall back to bank_other.
        int bankIcon = R.drawable.bank_other;
        if (DataUtil.getBankIconMap().containsKey(item.getBankcard_name())) {
            bankIcon = DataUtil.getBankIconMap().get(item.getBankcard_name());
        }
        // Empty repay amount, balance and fix line are shown as -.
        helper.setImageResource(R.id.imageView1, bankIcon)
                .setText(R.id.show_mess, " [" + cardNum + "]")
                .setImageResource(R.id.show_cover, item.isUnfolded() ? R.drawable.icon_cover_blue : R.drawable.img_show_blue)
                .setText(R.id.show_bank, item.getBankcard_name())
                .setText(R.id.show_back, item.getThissholdrepay().equals("") ? "-" : item.getThissholdrepay())
                .setText(R.id.show_money, "账单金额：" + (TextUtils.isEmpty(item.getBalance()) ? "-" : item.getBalance()))
                .setText(R.id.show_back_no, "剩余未还：" + item.getSurplusrepay())
                .setText(R.id.textView5, item.isRepay_status() ? "已经还清" : "应还金额")
                .setText(R.id.show_repay, "账单周期：" + cBillDay + "-" + nBillDay)
                .setText(R.id.show_time, TimeUtil.format("MM-dd", item.getRepay_day_date()))
                .setText(R.id.show_maturity, item.getDistance_day() + " ")
                .setText(R.id.textView7, maturity)
                .setText(R.id.show_fix_line, String.format(mContext.getResources().getString(R.string.fix_format), item.getFix_line().equals("") ? "-" : item.getFix_line()));

        // Set again on every bind, which replaces the listener left by the previous item on a
        // recycled view.
        helper.itemView.findViewById(R.id.show_cover).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Adapter position minus one indexes mCardBeans, which assumes one row ahead of
                // the data; position 3 maps to card 2.
                CardBean selCard = mCardBeans.get(helper.getAdapterPosition() - 1);
                selCard.setUnfolded(!selCard.isUnfolded());
                // Redraws every row rather than just the tapped one.
                notifyDataSetChanged();
            }
        });
        // These ids reach the caller through the base adapter's item child click and long click
        // listeners.
        helper.addOnClickListener(R.id.show_manager)
                .addOnClickListener(R.id.show_syn)
                .addOnClickListener(R.id.show_layout)
                .addOnLongClickListener(R.id.show_layout);
    }
}

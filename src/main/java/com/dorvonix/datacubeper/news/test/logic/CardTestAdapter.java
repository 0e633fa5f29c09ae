/*
 * Binds each QueryBean row to a card view. It reads the nested card record, fills in the holder,
 * bank, formatted number, brand and card name, paints one view's background a fixed blue, picks a
 * bank icon with a fallback, and registers two child views for clicks.
 */
package com.dorvonix.datacubeper.news.test.logic;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.QueryBean;
import com.dorvonix.datacubeper.bean.QueryCardBean;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.OtherUtil;

import java.util.List;

public class CardTestAdapter extends BaseQuickAdapter<QueryBean, BaseViewHolder> {

    public CardTestAdapter( int layoutResId, List data) {
        super( layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, QueryBean item) {
        QueryCardBean bean =item.getApr_send_datas();
        helper.setText(R.id.show_name,bean.getCardholder())
                .setText(R.id.show_bank,bean.getBank_name())
                .setText(R.id.show_num, OtherUtil.transBankCardNum(bean.getBankcard_num()))
                .setText(R.id.show_type,bean.getCard_brand())
                .setText(R.id.show_mess,bean.getCard_name());
        // The cast requires show_test's background to be a GradientDrawable, such as a shape
        // resource; any other drawable type throws ClassCastException.
        GradientDrawable back = (GradientDrawable) helper.getView(R.id.show_test).getBackground();
        back.setColor(Color.parseColor("#0085ff"));
        //图标
        helper.setImageResource(R.id.show_img,DataUtil.getBankIconMap().containsKey(bean.getBank_name())
                ?DataUtil.getBankIconMap().get(bean.getBank_name())
                :R.drawable.bank_other);
        // Clicks on these two children go to the adapter's item-child click listener, not to the
        // row click listener.
        helper.addOnClickListener(R.id.space1);
        helper.addOnClickListener(R.id.show_test);
    }
}

/*
 * Fills rows of a plan's transaction list from PlanBean items. Every item type inflates the same
 * layout. convert formats the record's message, time and amount, then colours a type badge from
 * is_pos. It picks the icon and store visibility from done_type and maps the operation code to a
 * status text and colour. It also registers the tag and status views for child clicks, so the
 * screen that owns the adapter handles those taps.
 */
package com.dorvonix.datacubeper.news.plan.logic;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.news.common.bean.PlanBean;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.List;

public class PlanListAdapter extends BaseMultiItemQuickAdapter<PlanBean, BaseViewHolder> {
    public PlanListAdapter(@Nullable List<PlanBean> data) {
        super(data);
        // The three item types share one layout. The type value only satisfies the multi-item
        // adapter's lookup; convert never checks it.
        addItemType(PlanBean.SHOW_DELETE,R.layout.design_pos_recycler_item);
        addItemType(PlanBean.NO_DELETE,R.layout.design_pos_recycler_item);
        addItemType(PlanBean.SHOW_DELETE_TAG,R.layout.design_pos_recycler_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlanBean item) {
        helper.setText(R.id.show_mess, item.getDone_msg() + " - " + item.getBankcard_name() + "[" + item.getBcard_num() + "]");
        // add_time must be a numeric string of seconds. It is multiplied by 1000 to get the
        // milliseconds that TimeUtil.format expects, so "1500000000" turns into a date in 2017.
        helper.setText(R.id.show_time,TimeUtil.format("yyyy-MM-dd HH:mm",Long.parseLong(item.getAdd_time())*1000));
        helper.setText(R.id.show_money,item.getAmount());
        // Each is_pos code gets its own label and its own badge colour. The badge's background
        // must be a GradientDrawable for the cast to work.
        if ("11".equals(item.getIs_pos())){
            helper.setText(R.id.show_type, "POS");
            ((GradientDrawable)helper.getView(R.id.show_type).getBackground()).setColor(Color.parseColor("#f5a623"));
        }else if ("10".equals(item.getIs_pos())){
            helper.setText(R.id.show_type, "自动");
            ((GradientDrawable)helper.getView(R.id.show_type).getBackground()).setColor(Color.parseColor("#4A90E2"));
        }else{
            helper.setText(R.id.show_type, "其他");
            ((GradientDrawable)helper.getView(R.id.show_type).getBackground()).setColor(Color.parseColor("#03FA71"));
        }
        // Only "xiaofei" records show the store name, and only when is_pos is "11". Every other
        // done_type gets the other icon, and its store view is hidden.
        if ("xiaofei".equals(item.getDone_type())){
            helper.setImageResource(R.id.show_img,R.drawable.icon_pay_no);
            helper.setText(R.id.show_store, item.getB_name());
            if (item.getIs_pos().equals("11")){
                helper.getView(R.id.show_store).setVisibility(View.VISIBLE);
            }else{
                helper.getView(R.id.show_store).setVisibility(View.GONE);
            }
        }else{
            helper.setImageResource(R.id.show_img,R.drawable.icon_back_no);
            helper.getView(R.id.show_store).setVisibility(View.GONE);
        }
        // The tag appears only when all three hold: the record is "huankuan", is_pos is "11" and
        // operation is "0".
        if ("huankuan".equals(item.getDone_type()) && "11".equals(item.getIs_pos()) && "0".equals(item.getOperation())){
            helper.getView(R.id.text_view_tag).setVisibility(View.VISIBLE);
        }else{
            helper.getView(R.id.text_view_tag).setVisibility(View.GONE);
        }
        // Codes "0" to "8" each set a status text and a colour. Code "0" reads "调整 >" for is_pos
        // "11" and "未操作" otherwise. Any other code leaves the status view unchanged.
        switch (item.getOperation()) {
            case "0":
                helper.setText(R.id.show_state, "11".equals(item.getIs_pos())?"调整 >":"未操作");
                helper.setTextColor(R.id.show_state, mContext.getResources().getColor(R.color.colorPrimary));
                break;
            case "1":
                helper.setText(R.id.show_state, "已操作");
                helper.setTextColor(R.id.show_state, mContext.getResources().getColor(R.color.color_normal));
                break;
            case "2":
                helper.setText(R.id.show_state, "提现成功");
                helper.setTextColor(R.id.show_state, mContext.getResources().getColor(R.color.color_normal));
                break;
            case "3":
                helper.setText(R.id.show_state, "正在受理(代付)");
                helper.setTextColor(R.id.show_state, mContext.getResources().getColor(R.color.colorPrimary));
                break;
            case "4":
                helper.setText(R.id.show_state, "受理成功(代付)");
                helper.setTextColor(R.id.show_state, mContext.getResources().getColor(R.color.color_normal));
                break;
            case "5":
                helper.setText(R.id.show_state, "受理失败(代付)");
                helper.setTextColor(R.id.show_state, mContext.getResources().getColor(R.color.color_unusual));
                break;
            case "6":
                helper.setText(R.id.show_state, "交易失败");
                helper.setTextColor(R.id.show_state, mContext.getResources().getColor(R.color.color_unusual));
                break;
            case "7":
                helper.setText(R.id.show_state, "交易关闭");
                helper.setTextColor(R.id.show_state, mContext.getResources().getColor(R.color.color_unusual));
                break;
            case "8":
                helper.setText(R.id.show_state, "交易处理中");
                helper.setTextColor(R.id.show_state, mContext.getResources().getColor(R.color.colorPrimary));
                break;
            default:
                break;
        }
        // Taps on these two views go to the adapter's item-child click listener, not to the row
        // click listener.
        helper.addOnClickListener(R.id.text_view_tag).addOnClickListener(R.id.show_state);
    }
}

/*
 * Parses one fund record from JSON through the CommonBean trans pattern and derives two extra
 * values: the amount as a float, and the start of the record's month as a grouping key.
 */
package com.dorvonix.datacubeper.bean;

import com.dorvonix.datacubeper.common.CommonBean;
import com.dorvonix.datacubeper.utils.BeanUtil;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 一条资金记录（planning/pd_log_list）：钱包、奖励或分润的收入与支出
 */
public class TransBean extends CommonBean {

    private String lg_desc;         //记录说明
    private String lg_amount;       //金额文字，支出为负
    private long lg_add_time;       //记录时间（毫秒）
    private float amountNum;        //金额数值
    private long timeMess;          //所在月份第一天零点（毫秒），按它分组

    @Override
    public Object trans(JSONObject jsonObject) {
        TransBean transBean = new TransBean();
        transBean.lg_desc = BeanUtil.optString(jsonObject, "lg_desc");
        transBean.lg_amount = BeanUtil.optString(jsonObject, "lg_amount");
        //秒转毫秒
        transBean.lg_add_time = jsonObject.optLong("lg_add_time") * 1000L;
        try {
            // Example: "-12.50" becomes -12.5, and text that is not a number becomes 0.
            transBean.amountNum = Float.parseFloat(transBean.lg_amount);
        } catch (NumberFormatException e) {
            transBean.amountNum = 0;
        }
        // Calendar.getInstance uses the device's default time zone, so the month boundary is
        // local. A record on day 17 at 14:30 maps to day 1 at 00:00:00.000 of the same month, and
        // all records of one month share one timeMess.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(transBean.lg_add_time);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        transBean.timeMess = calendar.getTimeInMillis();
        return transBean;
    }

    public String getLg_desc() {
        return lg_desc;
    }

    public String getLg_amount() {
        return lg_amount;
    }

    public long getLg_add_time() {
        return lg_add_time;
    }

    public float getAmountNum() {
        return amountNum;
    }

    public long getTimeMess() {
        return timeMess;
    }
}

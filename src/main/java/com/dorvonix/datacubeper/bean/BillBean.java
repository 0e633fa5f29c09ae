/*
 * Builds one bill line from a JSON object. Two timestamps arrive in seconds and are kept in
 * milliseconds, while the money, channel name and summary text (stored as code) are copied as
 * strings. currentListDate is derived from the bill month plus the card's bill day. The
 * constructor reads the card from DataUtil.getCardBean(), so a card must be available there before
 * any BillBean is built; a null card would throw NullPointerException.
 */
package com.dorvonix.datacubeper.bean;

import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class BillBean {

    private Long trade_date;            //交易日期
    private int trade_type;
    private String trade_money;         //交易金额
    private String pos_name;            //还款通道名称
    private String code;
    private int add_type;               //收回类型
    private int reduce_type;            //支出类型
    private Long tmp_linetime;
    private String bill_month;          //账单月
    private Long currentListDate;

    public BillBean(JSONObject jsonObject) {
        // optLong gives 0 for a missing key, so trade_date is then 0; otherwise seconds become
        // milliseconds, e.g. 1500000000 becomes 1500000000000.
        this.trade_date = jsonObject.optLong("trade_date") * 1000L;
        this.trade_type = jsonObject.optInt("trade_type");
        this.trade_money = jsonObject.optString("trade_money");
        this.pos_name = jsonObject.optString("pos_name");
        this.code = jsonObject.optString("summary");
        this.add_type = jsonObject.optInt("add_type");
        this.reduce_type = jsonObject.optInt("reduce_type");
        this.tmp_linetime = jsonObject.optLong("tmp_linetime") * 1000L;
        this.bill_month = jsonObject.optString("bill_month");
        // This default is kept whenever bill_month fails to parse below.
        currentListDate = 0L; //XXXX/XX/账单日

        //时间转换
        int billDay = TimeUtil.getSign(Calendar.DAY_OF_MONTH, DataUtil.getCardBean().getBill_day_date());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        Calendar calendar = Calendar.getInstance();
        try {
            // bill_month is parsed as year and month only, giving the first of that month at 00:00
            // local time, and the day is then replaced with billDay. Calendar is lenient by
            // default, so a day past the month's end rolls forward: day 31 in a 30-day month lands
            // on the 1st of the next month.
            calendar.setTime(format.parse(bill_month));
            calendar.set(Calendar.DAY_OF_MONTH, billDay);
            currentListDate = calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public Long getCurrentListDate() {
        return currentListDate;
    }

    public void setCurrentListDate(Long currentListDate) {
        this.currentListDate = currentListDate;
    }

    public Long getTrade_date() {
        return trade_date;
    }

    public void setTrade_date(Long trade_date) {
        this.trade_date = trade_date;
    }

    public int getTrade_type() {
        return trade_type;
    }

    public void setTrade_type(int trade_type) {
        this.trade_type = trade_type;
    }

    public String getTrade_money() {
        return trade_money;
    }

    public void setTrade_money(String trade_money) {
        this.trade_money = trade_money;
    }

    public String getPos_name() {
        return pos_name;
    }

    public void setPos_name(String pos_name) {
        this.pos_name = pos_name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getAdd_type() {
        return add_type;
    }

    public void setAdd_type(int add_type) {
        this.add_type = add_type;
    }

    public int getReduce_type() {
        return reduce_type;
    }

    public void setReduce_type(int reduce_type) {
        this.reduce_type = reduce_type;
    }

    public Long getTmp_linetime() {
        return tmp_linetime;
    }

    public void setTmp_linetime(Long tmp_linetime) {
        this.tmp_linetime = tmp_linetime;
    }
}

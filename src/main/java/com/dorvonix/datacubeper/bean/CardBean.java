/*
 * Holds one bank or credit card as read from a JSON object. trans acts as a factory: it fills a
 * fresh CardBean and returns it, leaving the receiver unchanged, so callers must use the returned
 * object. Server timestamps arrive in seconds and are stored in milliseconds. Several amounts are
 * normalised to empty strings, once at parse time for JSON null or missing keys and again in their
 * getters for the literal text "null". unfolded and repayed are client-side flags that no JSON key
 * sets.
 */
package com.dorvonix.datacubeper.bean;

import com.dorvonix.datacubeper.common.CommonBean;
import com.dorvonix.datacubeper.utils.BeanUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Extends CommonBean and overrides its trans, so a CardBean instance can serve as the parser for
 * card JSON.
 */
public class CardBean extends CommonBean implements Serializable {

    private String cvv2;            //信用卡额外信息
    private long expiry_date;       //信用卡额外信息
    /**
     * Only is_over_repay equal to 1 gives true; a missing key or any other number gives false.
     */
    private boolean over_repay;     //是否过了还款日
    private String distance_day;    //距离账单日多少天

    /**
     * trans always starts this at false, and it changes only through setUnfolded.
     */
    private boolean unfolded;
    private String id;                  //银行卡id
    private String user_id;             //用户的id
    private String bankcard_num;        //银行卡号
    private String bankcard_name;       //银行名称
    private String bankcard_tel;        //银行预留手机号
    private String cardholder;          //持卡人
    private String balance;             //账户余额
    private String thissholdrepay;      //本期应还款
    private String surplusrepay;        //本期剩余应还款
    private String fix_line;            //固定额度
    private String tmp_line;            //总临时额度
    private String tmp_line_day;        //临时额度天数
    private String bill_day;            //账单日
    /**
     * Both dates are in milliseconds after trans; a missing key gives 0, since optLong returns 0
     * and 0 × 1000 is 0.
     */
    private Long repay_day_date;        //还款日
    private Long bill_day_date;         //记账日
    private boolean repay_status;       //是否还款
    /**
     * Raw integer from the JSON; getCan_planning and isCan_planning both return it.
     */
    private int can_planning;           //是否可以计划
    /**
     * Not read by trans, so it is false on every parsed card until setRepayed is called.
     */
    private boolean repayed;

    public boolean isOver_repay() {
        return over_repay;
    }

    public int getCan_planning() {
        return can_planning;
    }

    @Override
    public Object trans(JSONObject jsonObject) {
        CardBean cardBean = new CardBean();
        cardBean.unfolded = false;
        cardBean.id = jsonObject.optString("id");
        cardBean.user_id = jsonObject.optString("user_id");
        cardBean.bankcard_num = jsonObject.optString("bankcard_num");
        cardBean.bankcard_name = BeanUtil.optString(jsonObject, "bankcard_name");
        cardBean.bankcard_tel = jsonObject.optString("bankcard_tel");
        cardBean.cardholder = BeanUtil.optString(jsonObject, "cardholder");
        // isNull is true for both a missing key and a JSON null, so either gives an empty balance;
        // the same guard is used for thissholdrepay, fix_line and cvv2.
        cardBean.balance = jsonObject.isNull("balance") ? "" : jsonObject.optString("balance");
        cardBean.thissholdrepay = jsonObject.isNull("thissholdrepay") ? "" : jsonObject.optString("thissholdrepay");
        cardBean.surplusrepay = jsonObject.optString("surplusrepay");
        cardBean.fix_line = jsonObject.isNull("fix_line") ? "" : jsonObject.optString("fix_line");
        cardBean.tmp_line = jsonObject.optString("tmp_line");
        cardBean.tmp_line_day = jsonObject.optString("tmp_line_day");
        cardBean.bill_day = jsonObject.optString("bill_day");
        cardBean.repay_day_date = jsonObject.optLong("repay_day_date") * 1000L;
        cardBean.bill_day_date = jsonObject.optLong("bill_day_date") * 1000L;
        // A missing or null value gives false, and only 1 gives true, so 0 or 2 both read as not
        // repaid.
        cardBean.repay_status = jsonObject.isNull("repay_status") ? false : (jsonObject.optInt("repay_status") == 1);
        cardBean.can_planning = jsonObject.optInt("can_planning");
        cardBean.cvv2 = jsonObject.isNull("cvv2") ? "" : jsonObject.optString("cvv2");
        // The guard keeps a missing or null expiry at 0; a present value in seconds is scaled,
        // e.g. 1700000000 becomes 1700000000000.
        cardBean.expiry_date = jsonObject.isNull("expiry_date") ? 0 : (jsonObject.optLong("expiry_date") * 1000L);
        // The JSON key is is_over_repay, which differs from the field name.
        cardBean.over_repay = jsonObject.optInt("is_over_repay") == 1;
        cardBean.distance_day = jsonObject.optString("distance_day");

        return cardBean;
    }

    public void setOver_repay(boolean over_repay) {
        this.over_repay = over_repay;
    }

    public void setDistance_day(String distance_day) {
        this.distance_day = distance_day;
    }

    public String getDistance_day() {
        return distance_day;
    }

    public long getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(long expiry_date) {
        this.expiry_date = expiry_date;
    }

    public String getCvv2() {
        return cvv2;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public boolean isRepayed() {
        return repayed;
    }

    public void setRepayed(boolean repayed) {
        this.repayed = repayed;
    }

    public boolean isRepay_status() {
        return repay_status;
    }

    public void setRepay_status(boolean repay_status) {
        this.repay_status = repay_status;
    }

    public boolean isUnfolded() {
        return unfolded;
    }

    public void setUnfolded(boolean unfolded) {
        this.unfolded = unfolded;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getBankcard_num() {
        return bankcard_num;
    }

    public void setBankcard_num(String bankcard_num) {
        this.bankcard_num = bankcard_num;
    }

    public String getBankcard_name() {
        return bankcard_name;
    }

    public void setBankcard_name(String bankcard_name) {
        this.bankcard_name = bankcard_name;
    }

    public String getBankcard_tel() {
        return bankcard_tel;
    }

    public void setBankcard_tel(String bankcard_tel) {
        this.bankcard_tel = bankcard_tel;
    }

    public String getCardholder() {
        return cardholder;
    }

    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    /**
     * Maps the literal text "null" to an empty string; any other stored value, including a Java
     * null passed to setBalance, is returned as is.
     */
    public String getBalance() {//账户余额
        return "null".equals(this.balance) ? "" : this.balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getThissholdrepay() {//本期应还款
        return "null".equals(this.thissholdrepay) ? "" : this.thissholdrepay;
    }

    public void setThissholdrepay(String thissholdrepay) {
        this.thissholdrepay = thissholdrepay;
    }

    /**
     * Same mapping as getBalance; unlike balance, trans stores surplusrepay without an isNull
     * guard, so this getter is its only "null" check.
     */
    public String getSurplusrepay() {//本期剩余应还款
        return "null".equals(this.surplusrepay) ? "" : this.surplusrepay;
    }

    public void setSurplusrepay(String surplusrepay) {
        this.surplusrepay = surplusrepay;
    }

    public String getFix_line() {
        return fix_line;
    }

    public void setFix_line(String fix_line) {
        this.fix_line = fix_line;
    }

    public String getTmp_line() {
        return tmp_line;
    }

    public void setTmp_line(String tmp_line) {
        this.tmp_line = tmp_line;
    }

    public String getTmp_line_day() {
        return tmp_line_day;
    }

    public void setTmp_line_day(String tmp_line_day) {
        this.tmp_line_day = tmp_line_day;
    }

    public String getBill_day() {
        return bill_day;
    }

    public void setBill_day(String bill_day) {
        this.bill_day = bill_day;
    }

    public Long getRepay_day_date() {
        return repay_day_date;
    }

    public void setRepay_day_date(Long repay_day_date) {
        this.repay_day_date = repay_day_date;
    }

    public Long getBill_day_date() {
        return bill_day_date;
    }

    public void setBill_day_date(Long bill_day_date) {
        this.bill_day_date = bill_day_date;
    }

    /**
     * Returns the same value as getCan_planning, as an int despite the boolean-style name.
     */
    public int isCan_planning() {
        return can_planning;
    }

    public void setCan_planning(int can_planning) {
        this.can_planning = can_planning;
    }

    @Override
    public String toString() {
        return "CardBean{" +
                "unfolded=" + unfolded +
                ", id='" + id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", bankcard_num='" + bankcard_num + '\'' +
                ", bankcard_name='" + bankcard_name + '\'' +
                ", bankcard_tel='" + bankcard_tel + '\'' +
                ", cardholder='" + cardholder + '\'' +
                ", balance='" + balance + '\'' +
                ", thissholdrepay='" + thissholdrepay + '\'' +
                ", surplusrepay='" + surplusrepay + '\'' +
                ", fix_line='" + fix_line + '\'' +
                ", tmp_line='" + tmp_line + '\'' +
                ", tmp_line_day='" + tmp_line_day + '\'' +
                ", bill_day='" + bill_day + '\'' +
                ", repay_day_date=" + repay_day_date +
                ", bill_day_date=" + bill_day_date +
                ", repay_status=" + repay_status +
                ", can_planning=" + can_planning +
                ", repayed=" + repayed +
                ", cvv2='" + cvv2 + '\'' +
                ", expiry_date=" + expiry_date +
                ", over_repay=" + over_repay +
                ", distance_day='" + distance_day + '\'' +
                '}';
    }
}

/*
 * Holds one trading record as seven string fields, each with a plain getter and setter, and lists
 * them all through toString. Nothing is parsed or checked, so amounts, times and state values keep
 * whatever text was set, including null.
 */
package com.dorvonix.datacubeper.news.common.bean;

public class MerchantsTradingDetail {
    private String yb_id;
    private String yb_user_id;
    private String yb_sn;
    /**
     * The amount stays text, so callers must parse it themselves before doing any arithmetic.
     */
    private String yb_amount;
    /**
     * The time is also kept as text, with no format enforced here.
     */
    private String yb_add_time;
    private String yb_payment_state;
    private String yb_payment_text;

    public String getYb_id() {
        return yb_id;
    }

    public void setYb_id(String yb_id) {
        this.yb_id = yb_id;
    }

    public String getYb_user_id() {
        return yb_user_id;
    }

    public void setYb_user_id(String yb_user_id) {
        this.yb_user_id = yb_user_id;
    }

    public String getYb_sn() {
        return yb_sn;
    }

    public void setYb_sn(String yb_sn) {
        this.yb_sn = yb_sn;
    }

    public String getYb_amount() {
        return yb_amount;
    }

    public void setYb_amount(String yb_amount) {
        this.yb_amount = yb_amount;
    }

    public String getYb_add_time() {
        return yb_add_time;
    }

    public void setYb_add_time(String yb_add_time) {
        this.yb_add_time = yb_add_time;
    }

    public String getYb_payment_state() {
        return yb_payment_state;
    }

    public void setYb_payment_state(String yb_payment_state) {
        this.yb_payment_state = yb_payment_state;
    }

    public String getYb_payment_text() {
        return yb_payment_text;
    }

    public void setYb_payment_text(String yb_payment_text) {
        this.yb_payment_text = yb_payment_text;
    }

    /**
     * Each field is quoted in the output, and an unset field shows as the word null, because Java
     * string concatenation turns a null reference into that text.
     */
    @Override
    public String toString() {
        return "MerchantsTradingDetail{" +
                "yb_id='" + yb_id + '\'' +
                ", yb_user_id='" + yb_user_id + '\'' +
                ", yb_sn='" + yb_sn + '\'' +
                ", yb_amount='" + yb_amount + '\'' +
                ", yb_add_time='" + yb_add_time + '\'' +
                ", yb_payment_state='" + yb_payment_state + '\'' +
                ", yb_payment_text='" + yb_payment_text + '\'' +
                '}';
    }
}

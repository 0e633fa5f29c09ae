/*
 * Holds one plan record as string fields and adapts it for a multi-type list and for sorting.
 * getItemType picks one of three layout codes from operation, is_pos and done_type, and compareTo
 * orders records by add_time read as a number. Both methods call equals or parseLong on the stored
 * strings, so those fields must be filled before the object goes into a typed list or is sorted.
 */
package com.dorvonix.datacubeper.news.common.bean;

import android.support.annotation.NonNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class PlanBean implements MultiItemEntity, Comparable<PlanBean> {

    /**
     * These three codes are the only values getItemType returns, so an adapter that registers row
     * types must cover all of them.
     */
    public static final int SHOW_DELETE = 1001;
    public static final int NO_DELETE = 1002;
    public static final int SHOW_DELETE_TAG = 1003;

    private String id;

    private String operation;
    private String amount;
    private String b_name;
    private String bankcard_name;
    private String bcard_num;
    private String update_time;
    private String done_msg;
    private String done_type;
    private String add_time;
    private String is_pos;
    private String userbankcard_id;
    private String plan_type;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getB_name() {
        // The literal text null becomes an empty string, but a real null reference is still
        // returned as null.
        return "null".equals(b_name) ? "" : b_name;
    }

    public void setB_name(String b_name) {
        this.b_name = b_name;
    }

    public String getBankcard_name() {
        return bankcard_name;
    }

    public void setBankcard_name(String bankcard_name) {
        this.bankcard_name = bankcard_name;

    }

    public String getBcard_num() {
        return bcard_num;
    }

    public void setBcard_num(String bcard_num) {
        this.bcard_num = bcard_num;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getDone_msg() {
        return done_msg;
    }

    public void setDone_msg(String done_msg) {
        this.done_msg = done_msg;
    }

    public String getDone_type() {
        return done_type;
    }

    public void setDone_type(String done_type) {
        this.done_type = done_type;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getIs_pos() {
        return is_pos;
    }

    public void setIs_pos(String is_pos) {
        this.is_pos = is_pos;
    }

    public String getUserbankcard_id() {
        return userbankcard_id;
    }

    public void setUserbankcard_id(String userbankcard_id) {
        this.userbankcard_id = userbankcard_id;
    }

    public String getPlan_type() {
        return plan_type;
    }

    public void setPlan_type(String plan_type) {
        this.plan_type = plan_type;
    }


    @Override
    public int getItemType() {
        // NO_DELETE is the fallback for every other combination, for example operation 1 or is_pos
        // 10. done_type is read only after the first two checks pass, so in that case it must be
        // non-null too.
        int type = NO_DELETE;
        // Operation "0" with is_pos "11" gives SHOW_DELETE, or SHOW_DELETE_TAG for a repayment.
        // Both fields must be set, or equals throws NullPointerException.
        if (getOperation().equals("0") && getIs_pos().equals("11") && getDone_type().equals("huankuan"))
            type = SHOW_DELETE_TAG;
        else if (getOperation().equals("0") && getIs_pos().equals("11")) type = SHOW_DELETE;
        return type;
    }

    /**
     * Both add_time values are parsed as long, so a null or non-numeric time throws
     * NumberFormatException. For add_time 100 against 250 the result is -150, which places this
     * record first.
     */
    @Override
    public int compareTo(@NonNull PlanBean o) {
        //进行正序排列
        return (int) (Long.parseLong(getAdd_time()) - Long.parseLong(o.getAdd_time()));
    }
}

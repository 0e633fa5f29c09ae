/*
 * Serializable bean for one merchant type and its amount rule. Every value, amounts included, is
 * held as a string with plain accessors, and sort and remark have setters only. Being
 * Serializable, a whole instance can be put into an Intent or Bundle.
 */
package com.dorvonix.datacubeper.news.common.bean;

import java.io.Serializable;

/**
 * 商户类型及其金额规则（get_merchant_rule 的一项）
 */
public class Merchants implements Serializable {
    private String id;
    /**
     * The amount bounds are strings, so callers must parse them before comparing.
     */
    private String money_min;
    private String money_max;
    private String sort;
    private String money_rule;  // 1整角 2整元 3整十 4整百
    private String remark;
    private String merchant_type_name;
    /**
     * Display text for the rule, kept separately from the money_rule code.
     */
    private String money_rule_text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMoney_min() {
        return money_min;
    }

    public void setMoney_min(String money_min) {
        this.money_min = money_min;
    }

    public String getMoney_max() {
        return money_max;
    }

    public void setMoney_max(String money_max) {
        this.money_max = money_max;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getMoney_rule() {
        return money_rule;
    }

    public void setMoney_rule(String money_rule) {
        this.money_rule = money_rule;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMerchant_type_name() {
        return merchant_type_name;
    }

    public void setMerchant_type_name(String merchant_type_name) {
        this.merchant_type_name = merchant_type_name;
    }

    public String getMoney_rule_text() {
        return money_rule_text;
    }

    public void setMoney_rule_text(String money_rule_text) {
        this.money_rule_text = money_rule_text;
    }
}

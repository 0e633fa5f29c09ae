/*
 * Serializable holder for a merchant name and merchant type, built empty, from a JSON object, or
 * from a type alone.
 */
package com.dorvonix.datacubeper.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 消费所在的商户：名称和商户类型（mccType）
 */
public class BusinessBean implements Serializable {

    private String name;        //商户名称
    private String mccType;     //商户类型

    public BusinessBean() {
    }

    /**
     * 规划中的 cnbBussiness 对象：name 为商户名称，mccType 为商户类型
     */
    public BusinessBean(JSONObject jsonObject) {
        // optString returns a string even when the key is missing, so both fields are non-null
        // after this constructor.
        this.name = jsonObject.optString("name");
        this.mccType = jsonObject.optString("mccType");
    }

    /**
     * 只知道商户类型时，名称也显示类型
     */
    public BusinessBean(String mccType) {
        this.mccType = mccType;
        this.name = mccType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "BusinessBean{name='" + name + "', mccType='" + mccType + "'}";
    }
}

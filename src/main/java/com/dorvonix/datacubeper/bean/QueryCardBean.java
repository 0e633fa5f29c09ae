/*
 * Card details from the apr_send_datas object. trans builds a new instance whose five string
 * fields are read through BeanUtil.optString. The class exposes them through getters only, so
 * other classes cannot change a parsed bean.
 */
package com.dorvonix.datacubeper.bean;

import com.dorvonix.datacubeper.common.CommonBean;
import com.dorvonix.datacubeper.utils.BeanUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 测评的卡片信息（apr_send_datas）
 */
public class QueryCardBean extends CommonBean implements Serializable {

    private String cardholder;      //持卡人
    private String bank_name;       //银行名称
    private String bankcard_num;    //卡号
    private String card_brand;      //卡组织
    private String card_name;       //卡片名称

    @Override
    public Object trans(JSONObject jsonObject) {
        // A new bean is returned rather than filling this one, so the instance trans is called on
        // stays empty and can be reused as a parser.
        QueryCardBean bean = new QueryCardBean();
        bean.cardholder = BeanUtil.optString(jsonObject, "cardholder");
        bean.bank_name = BeanUtil.optString(jsonObject, "bank_name");
        bean.bankcard_num = BeanUtil.optString(jsonObject, "bankcard_num");
        bean.card_brand = BeanUtil.optString(jsonObject, "card_brand");
        bean.card_name = BeanUtil.optString(jsonObject, "card_name");
        return bean;
    }

    public String getCardholder() {
        return cardholder;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBankcard_num() {
        return bankcard_num;
    }

    public String getCard_brand() {
        return card_brand;
    }

    public String getCard_name() {
        return card_name;
    }
}

/*
 * Turns a card-list response body into a list of CardBean, one per element of
 * respData.bankcard_list.
 */
package com.dorvonix.datacubeper.news.home.logic;

import com.dorvonix.datacubeper.bean.CardBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页卡片列表的解析
 */
public class HomeLogic {

    /**
     * get_bankcard_list 的整个返回体 → 卡片；respData 里 bankcard_list 是卡片数组（另有 card_fail_count）
     */
    public List<CardBean> parsingJson(JSONObject root) {
        List<CardBean> cardBeans = new ArrayList<>();
        JSONArray array = root.optJSONObject("respData").optJSONArray("bankcard_list");
        if (array != null) {
            // One CardBean is used only as a converter. Each trans call returns the object that
            // gets added, and the array order is kept. A missing array gives an empty list.
            CardBean trans = new CardBean();
            for (int i = 0; i < array.length(); i++) {
                cardBeans.add((CardBean) trans.trans(array.optJSONObject(i)));
            }
        }
        return cardBeans;
    }
}

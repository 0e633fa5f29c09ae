/*
 * Fetches the merchant type list from the server and turns the JSON reply into Merchants objects
 * for display. loadMerchantTypeList runs the request on an IO thread and delivers the TopBean to
 * the caller's subscriber on the main thread. The caller then passes the reply's response object
 * to parsingJson, which walks the respData array and fills one Merchants per entry, deriving its
 * display label through selectMerchantType.
 */
package com.dorvonix.datacubeper.news.mine.logic;

import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.bean.Merchants;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MerchantManagerLogic {

    /**
     * 加载商户类型列表
     *
     * @param subscriber The guy who wants to be called.
     */
    public void loadMerchantTypeList(Subscriber<TopBean> subscriber) {
        Map<String, String> param = new HashMap<>();
        param.put("version", "v1.1");

        // The edit screen's submit call builds its RequestHelper with the same three flags and
        // single-object converter.
        RequestHelper helper = new RequestHelper(true, true, true,
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi().loadMerchantTypeList(param).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * 解析Json
     */
    public List<Merchants> parsingJson(JSONObject root) {
        List<Merchants> merchantsList = new ArrayList<>();

        // Each field below is read with an opt method, so a missing key yields an empty string
        // rather than an exception.
        JSONArray respData = root.optJSONArray("respData");
        for (int i = 0; i < respData.length(); i++) {
            Merchants merchants = new Merchants();
            JSONObject objectMerchant = respData.optJSONObject(i);

            merchants.setId(objectMerchant.optString("id"));
            merchants.setMoney_min(objectMerchant.optString("money_min"));
            merchants.setMoney_max(objectMerchant.optString("money_max"));
            merchants.setSort(objectMerchant.optString("sort"));
            merchants.setMoney_rule(objectMerchant.optString("money_rule"));
            merchants.setRemark(objectMerchant.optString("remark"));
            merchants.setMerchant_type_name(objectMerchant.optString("merchant_type_name"));
            // This runs after setMoney_rule so the label comes from the code just stored; for
            // example, money_rule "2" gives the second label, 整元.
            merchants.setMoney_rule_text(selectMerchantType(merchants.getMoney_rule()));
            merchantsList.add(merchants);
        }
        return merchantsList;
    }

    /**
     * 选择商户类型显示
     *
     * @param type 类型
     */
    public String selectMerchantType(String type) {
        // Codes 1 to 4 map in order to the same four labels the edit screen's spinner lists, which
        // lets that screen convert between a code and a spinner position; any other code returns
        // the empty string.
        String string = "";
        switch (type) {
            case "1":
                string = "整角";
                break;
            case "2":
                string = "整元";
                break;
            case "3":
                string = "整十";
                break;
            case "4":
                string = "整百";
                break;
        }
        return string;
    }
}

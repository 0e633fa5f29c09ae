/*
 * One card evaluation record, parsed from JSON through the CommonBean trans pattern. trans is
 * called on a throwaway instance and returns a new QueryBean holding the order number, the time
 * and the nested card details.
 */
package com.dorvonix.datacubeper.bean;

import com.dorvonix.datacubeper.common.CommonBean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一条卡片测评记录
 */
public class QueryBean extends CommonBean implements Serializable {

    private String order_no;                //测评单号
    private long add_time;                  //测评时间（毫秒）
    private QueryCardBean apr_send_datas;   //测评的卡片

    @Override
    public Object trans(JSONObject jsonObject) {
        QueryBean bean = new QueryBean();
        bean.order_no = jsonObject.optString("order_no");
        // Seconds times 1000L gives milliseconds, computed in long arithmetic.
        bean.add_time = jsonObject.optLong("add_time") * 1000L;
        // The nested object is parsed by a fresh QueryCardBean's trans and cast back to
        // QueryCardBean.
        bean.apr_send_datas = (QueryCardBean) new QueryCardBean().trans(jsonObject.optJSONObject("apr_send_datas"));
        return bean;
    }

    public String getOrder_no() {
        return order_no;
    }

    public long getAdd_time() {
        return add_time;
    }

    public QueryCardBean getApr_send_datas() {
        return apr_send_datas;
    }
}

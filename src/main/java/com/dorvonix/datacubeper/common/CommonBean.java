/*
 * Base class whose trans returns null. Subclasses override it to build a new, filled instance from
 * one JSON object.
 */
package com.dorvonix.datacubeper.common;

import org.json.JSONObject;

/**
 * 可由 JSON 转换的数据基类，SpecialConverterFactory 的 Converter_Trans 用它填充列表
 */
public class CommonBean {

    /**
     * 由一条 JSON 生成一个新对象
     */
    public Object trans(JSONObject jsonObject) {
        return null;
    }
}

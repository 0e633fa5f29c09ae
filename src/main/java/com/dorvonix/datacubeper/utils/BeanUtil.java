/*
 * Checks isNull first because it is true for both a missing key and a JSON null, which optString
 * alone can render as the text "null".
 */
package com.dorvonix.datacubeper.utils;

import org.json.JSONObject;

/**
 * JSON 取值工具
 */
public class BeanUtil {

    /**
     * 取字符串，缺少或为 null 时返回 ""
     */
    public static String optString(JSONObject jsonObject, String key) {
        return jsonObject.isNull(key) ? "" : jsonObject.optString(key);
    }
}

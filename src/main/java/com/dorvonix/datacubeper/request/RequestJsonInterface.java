/*
 * Declares one callback that turns a parsed JSON response object into any result.
 */
package com.dorvonix.datacubeper.request;

import org.json.JSONObject;

/**
 * 自定义返回体的转换
 */
public interface RequestJsonInterface {

    Object deal(JSONObject jsonObject);
}

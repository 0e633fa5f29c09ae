/*
 * Generic holder for one request result: status code, message, the raw JSON response, a typed list
 * of parsed items, and the extra values time and mess, all set and read through plain accessors.
 */
package com.dorvonix.datacubeper.bean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 请求结果：code 为 1 表示服务器返回 respCode "0000"，message 为 respDesc，response 为整个返回体
 */
public class TopBean<T> {

    /**
     * Stays 0 until setCode is called.
     */
    private int code;
    private String message;
    private JSONObject response;
    /**
     * Starts as an empty list, so getData returns a usable list even when no items were parsed,
     * until setData replaces it.
     */
    private List<T> data = new ArrayList<>();
    private long time;
    private Map<String, String> mess;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getResponse() {
        return response;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Map<String, String> getMess() {
        return mess;
    }

    public void setMess(Map<String, String> mess) {
        this.mess = mess;
    }

    @Override
    public String toString() {
        // time and mess are left out of the printed form.
        return "TopBean{code=" + code + ", message='" + message + "', response=" + response + ", data=" + data + "}";
    }
}

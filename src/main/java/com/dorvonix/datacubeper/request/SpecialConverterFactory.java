/*
 * Gives Retrofit its response-body converters. A method whose response type is exactly String gets
 * the raw body text; every other type gets a TopBean built from the JSON envelope. The converter
 * fills respCode, respDesc and the whole object into the TopBean. In Converter_Trans mode it also
 * turns each respData array entry into an object of clazz through CommonBean.trans. JSON parse
 * errors and reflection errors are rethrown as IOException, so Retrofit reports them as failed
 * calls.
 */
package com.dorvonix.datacubeper.request;

import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.common.CommonBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 把返回体转换成 TopBean：Converter_Single 只解析结果，Converter_Trans 另把 respData 数组逐条转换成 clazz 的对象放进 data
 */
public class SpecialConverterFactory extends Converter.Factory {

    public enum ConverterType {
        Converter_Single, Converter_Trans
    }

    private final ConverterType type;
    /**
     * Read only in Converter_Trans mode, and only when respData is an array. It must then be a
     * CommonBean subclass with a public no-argument constructor, or the cast or newInstance fails.
     */
    private final Class<?> clazz;

    public SpecialConverterFactory(ConverterType type) {
        this(type, null);
    }

    public SpecialConverterFactory(ConverterType type, Class<?> clazz) {
        this.type = type;
        this.clazz = clazz;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // An identity check, so only the exact String class takes the raw-text path; any other
        // response type goes through the JSON converter.
        if (returnType == String.class) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    return value.string();
                }
            };
        }
        return new Converter<ResponseBody, TopBean>() {
            @Override
            public TopBean convert(ResponseBody value) throws IOException {
                try {
                    return transBean(new JSONObject(value.string()));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private TopBean transBean(JSONObject jsonObject) throws IOException {
        TopBean topBean = new TopBean();
        // Only the exact text "0000" counts as success and gives code 1. A missing respCode reads
        // as an empty string and gives 0.
        topBean.setCode("0000".equals(jsonObject.optString("respCode")) ? 1 : 0);
        topBean.setMessage(jsonObject.optString("respDesc"));
        topBean.setResponse(jsonObject);
        JSONArray array = jsonObject.optJSONArray("respData");
        // A missing respData, or one that is not an array, leaves data unset even in trans mode.
        if (type == ConverterType.Converter_Trans && array != null) {
            List list = new ArrayList();
            try {
                for (int i = 0; i < array.length(); i++) {
                    // A new clazz instance is made for each entry. An entry that is not an object
                    // reaches trans as null, because optJSONObject returns null for it.
                    list.add(((CommonBean) clazz.newInstance()).trans(array.optJSONObject(i)));
                }
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
            topBean.setData(list);
        }
        return topBean;
    }
}

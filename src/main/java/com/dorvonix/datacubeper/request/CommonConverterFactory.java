/*
 * Retrofit converter factory that hands every response body to RequestJsonInterface.deal as a
 * JSONObject.
 */
package com.dorvonix.datacubeper.request;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 把返回体解析成 JSONObject，交给调用方的 RequestJsonInterface 转换
 */
public class CommonConverterFactory extends Converter.Factory {

    private final RequestJsonInterface jsonInterface;

    public CommonConverterFactory(RequestJsonInterface jsonInterface) {
        this.jsonInterface = jsonInterface;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The requested type is ignored, so whatever deal returns becomes the call's result for
        // every endpoint.
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    // string() reads the whole body into memory before parsing.
                    return jsonInterface.deal(new JSONObject(value.string()));
                } catch (JSONException e) {
                    // Rewrapping as IOException lets Retrofit report a body that is not valid JSON
                    // as a failed call, which reaches the subscriber's onError.
                    throw new IOException(e);
                }
            }
        };
    }
}

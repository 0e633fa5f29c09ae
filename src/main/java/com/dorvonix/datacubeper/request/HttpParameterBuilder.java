package com.dorvonix.datacubeper.request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 生成 @PartMap 的参数：文字和文件
 */
public class HttpParameterBuilder {

    /**
     * A HashMap, so adding the same key again replaces the earlier part.
     */
    private final Map<String, RequestBody> params = new HashMap<>();

    public static HttpParameterBuilder newBuilder() {
        return new HttpParameterBuilder();
    }

    public HttpParameterBuilder addParameter(String key, String value) {
        params.put(key, RequestBody.create(MediaType.parse("text/plain"), value));
        return this;
    }

    /**
     * 键里带上文件名，这一部分才作为文件上传
     */
    public HttpParameterBuilder addParameter(String key, File file) {
        // Retrofit puts the key inside name="...". Key "avatar" with file a.jpg therefore becomes
        // name="avatar"; filename="a.jpg".
        params.put(key + "\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        return this;
    }

    public Map<String, RequestBody> bulider() {
        // Returns the builder's own map, not a copy, so later addParameter calls change it too.
        return params;
    }
}

/*
 * Builds a Retrofit RequestApi on an OkHttp client with one timeout for connect, read and write.
 * The base URL comes from the base_url string resource, and the converter is chosen by the caller.
 * An interceptor passes every request through addUser. For form bodies, addUser rebuilds the form
 * and appends user_id and key from BaseApplication when they are enabled, not already present and
 * not null.
 */
package com.dorvonix.datacubeper.request;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * 网络请求：按 base_url 建立 Retrofit，认证请求在表单里补上登录得到的 user_id 和 key
 */
public class RequestHelper {

    /**
     * The timeout in seconds used by the constructors that take no timeout.
     */
    private static final int DEFAULT_TIMEOUT = 15;

    private RequestApi requestApi;

    public RequestHelper(Converter.Factory factory) {
        // The default turns on user_id, retry and key.
        this(DEFAULT_TIMEOUT, true, true, true, factory);
    }

    /**
     * @param timeout 超时秒数，给较慢的请求用
     */
    public RequestHelper(int timeout, Converter.Factory factory) {
        this(timeout, true, true, true, factory);
    }

    /**
     * @param withUserId 表单中补上 user_id
     * @param retry      连接失败时重试（上传文件时不重试）
     * @param withKey    表单中补上 key
     */
    public RequestHelper(boolean withUserId, boolean retry, boolean withKey, Converter.Factory factory) {
        this(DEFAULT_TIMEOUT, withUserId, retry, withKey, factory);
    }

    private RequestHelper(int timeout, final boolean withUserId, boolean retry, final boolean withKey, Converter.Factory factory) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(retry)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Every request goes through addUser before it reaches the network.
                        return chain.proceed(addUser(chain.request(), withUserId, withKey));
                    }
                })
                .build();
        requestApi = new Retrofit.Builder()
                .baseUrl(gainBaseUri())
                .client(client)
                .addConverterFactory(factory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(RequestApi.class);
    }

    /**
     * 表单请求补上未填的 user_id、key
     */
    private static Request addUser(Request request, boolean withUserId, boolean withKey) {
        // Bodies that are not forms, including requests with no body at all, pass through
        // unchanged.
        if (!(request.body() instanceof FormBody)) {
            return request;
        }
        FormBody body = (FormBody) request.body();
        boolean hasUserId = false;
        boolean hasKey = false;
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < body.size(); i++) {
            hasUserId |= body.name(i).equals("user_id");
            hasKey |= body.name(i).equals("key");
            // Names and values are copied in encoded form, so the original fields are not encoded
            // a second time.
            builder.addEncoded(body.encodedName(i), body.encodedValue(i));
        }
        // A value the caller already put in the form is kept. For example, a form holding
        // user_id=7 gets no second user_id added.
        if (withUserId && !hasUserId && BaseApplication.getUser_id() != null) {
            builder.add("user_id", BaseApplication.getUser_id());
        }
        if (withKey && !hasKey && BaseApplication.getKey() != null) {
            builder.add("key", BaseApplication.getKey());
        }
        // The rebuilt request is always sent as POST with the new form.
        return request.newBuilder().post(builder.build()).build();
    }

    public RequestApi getRequestApi() {
        return requestApi;
    }

    /**
     * 服务器地址，也是相对图片地址的前缀
     */
    public static String gainBaseUri() {
        // Read from resources through the application context on every call.
        return BaseApplication.getContext().getString(R.string.base_url);
    }
}

/*
 * Builds and sends one asynchronous HTTP request with no body, and hands the outcome to a
 * CallBackUtil. execute() adds the params to the URL's query, adds the headers, picks a client by
 * scheme and enqueues the call. OkHttp's transport failures go to onError; every response that
 * arrives goes to onSuccess, which checks the status and posts the result to the main thread.
 */
package com.pelvelor.wear.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request: params go into the URL's query, headers onto the request (either may be null).
 * An https URL goes through OkHttpClientUtil.getClient(), any other through the shared client.
 */
class RequestUtil {
    private final String mMethodType;
    private final String mUrl;
    private final Map<String, String> mParamsMap;
    private final Map<String, String> mHeaderMap;
    private final CallBackUtil mCallBack;

    RequestUtil(String methodType, String url, Map<String, String> paramsMap, Map<String, String> headerMap, CallBackUtil callBack) {
        mMethodType = methodType;
        mUrl = url;
        mParamsMap = paramsMap;
        mHeaderMap = headerMap;
        mCallBack = callBack;
    }

    void execute() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(mUrl).newBuilder();
        if (mParamsMap != null) {
            for (Map.Entry<String, String> param : mParamsMap.entrySet()) {
                // addQueryParameter percent-encodes the value, so a param line with value "A 1" is
                // sent as line=A%201.
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        // The body is null, so only methods that OkHttp allows without a body, such as GET, pass
        // this builder; a method like POST throws here before any callback runs.
        Request.Builder requestBuilder = new Request.Builder().url(urlBuilder.build()).method(mMethodType, null);
        if (mHeaderMap != null) {
            for (Map.Entry<String, String> header : mHeaderMap.entrySet()) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
        }
        OkHttpClient client = mUrl.startsWith("https:") ? OkHttpClientUtil.getClient() : OkHttpClientUtil.getInstance();
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mCallBack.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                mCallBack.onSuccess(call, response);
            }
        });
    }
}

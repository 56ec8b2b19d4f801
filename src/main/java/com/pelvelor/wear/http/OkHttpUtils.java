/*
 * Static entry points for GET requests. The shorter overloads pass null for the omitted params and
 * headers, and the full overload hands everything to a new RequestUtil with method GET and calls
 * execute.
 */
package com.pelvelor.wear.http;

import java.util.Map;

public class OkHttpUtils {

    public static final String METHOD_GET = "GET";

    public static void onGet(String url, CallBackUtil callBackUtil) {
        onGet(url, null, null, callBackUtil);
    }

    public static void onGet(String url, Map<String, String> params, CallBackUtil callBackUtil) {
        onGet(url, params, null, callBackUtil);
    }

    public static void onGet(String url, Map<String, String> params, Map<String, String> headers, CallBackUtil callBackUtil) {
        new RequestUtil(METHOD_GET,url, params, headers, callBackUtil).execute();
    }

}

package com.pelvelor.wear;

public class HttpVailable {
    private final static String HTTP_URL_BASE ="http://10.5.7.26:9999";
    public static final String URL_PERSONAL_INFO = "/WatchServer/watch.sp?userData&mac=";
    public static final String URL_WARN = "/WatchServer/watch.sp?warnData&mac=";
    public static final String URL_PRODUCE = "/WatchServer/watch.sp?pdData&mac=";
    /**
     * Paths end in "mac=", so callers append the device MAC to this result. The system property
     * watch.server, read on every call, points the app at another server.
     */
    public static String getRequestHttpUrl(String url){
        return System.getProperty("watch.server", HTTP_URL_BASE).concat(url);
    }
}

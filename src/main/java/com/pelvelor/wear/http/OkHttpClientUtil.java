/*
 * Supplies OkHttp clients in two ways. getInstance lazily builds one shared default client.
 * getClient builds a new client on each call, and that client's TLS uses the platform's default
 * trust manager wrapped in SSLSocketFactoryCompat.
 */
package com.pelvelor.wear.http;

import java.security.KeyStore;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * 描述： Okhttp获取客户端对象
 */
public class OkHttpClientUtil {


    private static OkHttpClient singleton;

    private OkHttpClientUtil() {
    }

    public static OkHttpClient getInstance() {
        //如果singleton為空，那麼創建一個OkHttpClient
        if (singleton == null) {
            //----如果兩個線程在這一個位置上進來一個
            synchronized (OkHttpClientUtil.class) {
                //---獲得cpu的執行權，繼續執行
                if (singleton == null) {
                    // The second null check inside the lock stops two threads that both passed the
                    // outer check from building two clients.
                    singleton = new OkHttpClient.Builder().build();
                }
            }
        }
        return singleton;
    }
    /**
     * 描述：获取http请求客户端，主要是为了应对https请求。
     */
    public static synchronized OkHttpClient getClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            //使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Passing a null KeyStore loads the system's default trusted certificates; the first
            // trust manager is taken as the X509 one that OkHttp needs.
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            final SSLSocketFactory factory = new SSLSocketFactoryCompat(trustManager);
            builder.sslSocketFactory(factory, trustManager);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return builder.build();
    }
}

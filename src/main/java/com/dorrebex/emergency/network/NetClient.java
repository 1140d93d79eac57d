/*
 * Sends form, multipart and GET requests through one shared OkHttp client, each enqueued
 * asynchronously with the caller's Callback. A URL containing "http" is used as it is, and any
 * other URL is treated as a path and gets BASE_URL in front of it. Form posts and GETs also carry
 * a Token header once a login token is stored in UserInfo, while multipart posts never get the
 * version, content-type or token headers.
 */
package com.dorrebex.emergency.network;

import android.util.Log;

import com.dorrebex.emergency.models.UserInfo;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NetClient {
    private static final String MASK_E = "=";

    private static final String MASK_Q = "?";

    private static final String MASK_A = "&";

    private static final String PROTOCOL = "http://";

    /**
     * The server host and port come from the system property "emergency.server" and fall back to a
     * built-in address when it is unset.
     */
    private static final String IP_ADDRESS = System.getProperty("emergency.server", "203.0.113.10:8060");

    public static final String BASE_URL = PROTOCOL + IP_ADDRESS;

    public static final int CODE_TOKEN_ERR = 40001;

    public static final String HTTP = "http";

    private static final String HEADER_VERSION_KEY = "API-VERSION";
    private static final String HEADER_VERSION_VALUE = "v01";
    private static final String HEADER_TYPE_KEY = "Content-Type";
    private static final String HEADER_TYPE_VALUE = "application/x-www-form-urlencoded";
    private static final String HEADER_TOKEN_KEY = "Token";
    private static final String HEADER_X_REQUESTED_WITH_KEY = "X-Requested-With";
    private static final String HEADER_X_REQUESTED_WITH_VALUE = "XMLHttpRequest";


    private static OkHttpClient okHttpClient;

    static {
        // The default client is rebuilt with 40-second connect, read and write timeouts, and every
        // request in this class uses that instance.
        okHttpClient = new OkHttpClient();
        okHttpClient = okHttpClient.newBuilder().connectTimeout(40, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS).writeTimeout(40, TimeUnit.SECONDS).build();
    }

    public static void okHttpPost(FormBody.Builder builder, String url, Callback callback) {
        FormBody params = builder.build();
        Request request;
        if(url.contains(HTTP)){
            request = new Request.Builder()
                    .url(url).post(params)
                    .addHeader(HEADER_VERSION_KEY, HEADER_VERSION_VALUE)
                    .addHeader(HEADER_TYPE_KEY,HEADER_TYPE_VALUE)
                    .build();
        }else {
            request = new Request.Builder()
                    .url(getAbsoluteUrl(url)).post(params)
                    .addHeader(HEADER_VERSION_KEY, HEADER_VERSION_VALUE)
                    .addHeader(HEADER_TYPE_KEY,HEADER_TYPE_VALUE)
                    .addHeader(HEADER_X_REQUESTED_WITH_KEY,HEADER_X_REQUESTED_WITH_VALUE)
                    .build();
        }
        // The token is attached after the URL and headers are chosen, so both branches get it.
        okHttpClient.newCall(withToken(request)).enqueue(callback);
    }

    /**
     * 已登录时加上 Token 请求头
     */
    private static Request withToken(Request request) {
        String token = UserInfo.getUserInstance().getToken();
        // A null or empty token leaves the request unchanged, so calls made before login go out
        // without a Token header.
        if (token != null && !token.isEmpty()) {
            request = request.newBuilder().addHeader(HEADER_TOKEN_KEY, token).build();
        }
        return request;
    }

    private static String getAbsoluteUrl(String url) {
        Log.i("绝对路径", BASE_URL + url);
        return BASE_URL + url;
    }

    /**
     * post请求
     *
     * @param builder
     * @param url
     * @param callback
     */
    public static void okHttpPost(MultipartBody.Builder builder, String url, Callback callback) {

        MultipartBody params = builder.build();
        Request request;
        if(url.contains(HTTP)){
            request = new Request.Builder().url(url).post(params).build();

        }else {
            request = new Request.Builder().url(getAbsoluteUrl(url)).post(params).build();

        }
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * get请求
     *
     * @param url
     * @param callback
     */
    public static void okHttpGet(String url, Callback callback) {
        // The GET URL always ends in an empty "=" parameter. For example, "/a" becomes "/a?=", and
        // "/a?x=1" becomes "/a?x=1&=".
        if (url.contains(MASK_Q)) {
            url = url + MASK_A;
        } else {
            url = url + MASK_Q;
        }
        url = url + MASK_E;
        Request request;
        if (url.contains(HTTP)) {
            request = new Request.Builder().url(url).build();
        } else {
            request = new Request.Builder().url(getAbsoluteUrl(url)).build();
        }
        okHttpClient.newCall(withToken(request)).enqueue(callback);
    }
}

/*
 * Builds POST requests and runs calls synchronously on one shared OkHttpClient. A per-call client
 * is derived only to set the overall call timeout.
 */
package com.bridetra.alone.ssp.ad;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okhttp 请求的简单封装，所有请求共用一个 OkHttpClient。
 */
public class HttpExecutor {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Request buildPostRequest(String url, RequestBody body) {
        return new Request.Builder().url(url).post(body).build();
    }

    /**
     * 同步执行请求，timeoutMillis 限定整个调用（0 为不限）；调用方负责读取并关闭 Response
     */
    public static Response execute(Request request, int timeoutMillis) throws IOException {
        // newBuilder shares the base client's connection pool and dispatcher, so each timeout adds
        // no new pool. execute blocks the calling thread until the response or the timeout.
        return CLIENT.newBuilder().callTimeout(timeoutMillis, TimeUnit.MILLISECONDS).build().newCall(request).execute();
    }
}

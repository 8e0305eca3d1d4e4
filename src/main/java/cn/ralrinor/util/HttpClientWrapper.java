/*
 * Creates a single-use Apache client with 20-second connect and read timeouts and a caller-chosen
 * User-Agent. It passes requests straight through and shuts its connection manager down on close.
 * ThreadCheckInterceptor is attached before any execute can run, so every request passes through
 * it.
 */
package cn.ralrinor.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 下载用的一次性客户端：带 User-Agent，用完 close() 释放连接。
 */
public final class HttpClientWrapper {
    private final DefaultHttpClient client;

    private HttpClientWrapper(DefaultHttpClient client) {
        this.client = client;
    }

    public static HttpClientWrapper newInstance(String userAgent) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpProtocolParams.setUserAgent(params, userAgent);
        DefaultHttpClient client = new DefaultHttpClient(params);
        client.addRequestInterceptor(new ThreadCheckInterceptor());
        return new HttpClientWrapper(client);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        // An IOException propagates to the caller and leaves the client open, so close still has
        // to be called after a failure.
        return client.execute(request);
    }

    public void close() {
        // After shutdown this client cannot execute again; create a new instance instead.
        client.getConnectionManager().shutdown();
    }
}

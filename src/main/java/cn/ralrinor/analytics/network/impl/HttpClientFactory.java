/*
 * Builds a new Apache HttpClient with 60-second connect and read timeouts. Only the http scheme on
 * port 80 is registered, so the client cannot execute an https URL.
 */
package cn.ralrinor.analytics.network.impl;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 共享给线程池所有线程的客户端，必须用线程安全的连接管理器。
 */
public class HttpClientFactory {
    public static HttpClient create() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // The connection manager and the client are given the same params object, so both see the
        // timeouts set above.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }
}

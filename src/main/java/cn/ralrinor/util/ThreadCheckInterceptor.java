package cn.ralrinor.util;

import android.os.Looper;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

class ThreadCheckInterceptor implements HttpRequestInterceptor {

	@Override
	public void process(
			final HttpRequest request,
			final HttpContext context) {
		if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
			// running on the main thread is detected but tolerated
		}
	}
}

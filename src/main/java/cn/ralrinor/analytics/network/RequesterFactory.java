package cn.ralrinor.analytics.network;

import cn.ralrinor.analytics.network.impl.HttpClientRequester;
import cn.ralrinor.analytics.network.impl.UrlEncodedRequester;

public class RequesterFactory {
	/**
	 * Type 1 posts a raw string body, any other type posts a url-encoded form.
	 */
	public static Requester createRequester(int type) {
		// Only type 1 picks the raw-body requester; every other value, including 0 and negatives,
		// picks the form requester.
		Requester requester = null;
		if (type == 1) {
			// A new requester is built on every call, so instances are never shared between tasks.
			requester = new HttpClientRequester();
		} else {
			requester = new UrlEncodedRequester();
		}
		return requester;
	}
}

/*
 * Runs one request on a pool thread: it reports the start, picks a requester by type, posts by
 * payload kind and reports the result. Any exception becomes a failure callback.
 */
package cn.ralrinor.analytics.network.impl;

import cn.ralrinor.analytics.network.Requester;
import cn.ralrinor.analytics.network.RequesterFactory;
import cn.ralrinor.analytics.network.ResultCallback;
import cn.ralrinor.analytics.prefs.Logger;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

class RequestTask implements Runnable {

	final AsyncRequestSender sender;
	private final int requesterType;
	private final ResultCallback callback;
	private final String url;
	private final Object payload;

	RequestTask(AsyncRequestSender sender, ResultCallback callback,
			int requesterType, Object payload, String url) {
		this.sender = sender;
		this.callback = callback;
		this.requesterType = requesterType;
		this.payload = payload;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			callback.onStart();
			String result = null;
			Requester requester = RequesterFactory
					.createRequester(requesterType);
			// The type must match the payload: type 1 with a list uses a requester whose postForm
			// returns null, so onSuccess receives null.
			if (payload instanceof ArrayList) {
				Logger.log("execForPost", url + payload.toString());
				result = requester.postForm(url,
						(ArrayList<BasicNameValuePair>) payload);
				callback.onSuccess(result);
			}
			if (payload instanceof String) {
				Logger.log("execForPost", url + payload.toString());
				result = requester.post(url, (String) payload);
				// onSuccess fires even when the result is null; a payload that is neither a list
				// nor a string ends with only onStart called.
				callback.onSuccess(result);
			}
		} catch (Exception e) {
			callback.onFailure();
		}

	}

}

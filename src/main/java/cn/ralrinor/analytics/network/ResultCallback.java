/*
 * Callbacks for one request's start, its response text, or its failure.
 */
package cn.ralrinor.analytics.network;

public interface ResultCallback {
	void onStart();
	void onSuccess(String result);
	void onFailure();
}

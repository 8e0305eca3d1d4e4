/*
 * Sends content to a url by requester type, reporting through a callback.
 */
package cn.ralrinor.analytics.network;

/**
 * 请求发送器
 */
public interface RequestSender {
	void send(String url, Object content, int type, ResultCallback callback);
}

/*
 * Posts to a url either a string body or form pairs, returning the response text.
 */
package cn.ralrinor.analytics.network;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public interface Requester {
	public String post(String url, String content);
	public String postForm(String url, ArrayList<BasicNameValuePair> params);
}

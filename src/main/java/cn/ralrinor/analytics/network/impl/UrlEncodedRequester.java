/*
 * Posts name-value pairs as a UTF-8 url-encoded form through one static client shared by all
 * instances. It returns the response text on HTTP 200 and null otherwise.
 */
package cn.ralrinor.analytics.network.impl;

import cn.ralrinor.analytics.network.Requester;
import cn.ralrinor.analytics.prefs.Logger;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class UrlEncodedRequester implements Requester{
private static HttpClient client;
	
	public UrlEncodedRequester(){
		client = getClient();
	}
	private static synchronized HttpClient getClient(){
		if(client==null){
			client = HttpClientFactory.create();
		}
		return client;
	}
	@Override
	public String post(String url, String content) {
		return null;
	}
	@Override
	public String postForm(String url, ArrayList<BasicNameValuePair> data) {
		try {
			HttpPost httpPost = new HttpPost(url);
			// A null or empty list sends the post with no body; a null list then fails at the log
			// call, and the method returns null.
			if(data!=null&&!data.isEmpty()){
				httpPost.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));
			}
			Logger.log("HttpTaskImpl", data.toString());
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResponse.getEntity());
			}
			// Reading out the non-200 body frees the connection for the shared client's next
			// request.
			httpResponse.getEntity().consumeContent();
		} catch (Exception e) {
		}
		return null;
	}

}

/*
 * Posts a string body, gzip-compressed when compression succeeds, and returns the response text on
 * HTTP 200. Each post builds and shuts down its own client with 60-second timeouts, and form
 * posting returns null here.
 */
package cn.ralrinor.analytics.network.impl;

import android.text.TextUtils;

import cn.ralrinor.analytics.network.Requester;
import cn.ralrinor.analytics.prefs.GzipUtils;
import cn.ralrinor.analytics.prefs.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClientRequester implements Requester{

	private static HttpClient client;
	
	public HttpClientRequester(){
		// Sets the shared static client, which is created on first construction and reused by
		// later instances.
		client = getClient();
	}
	/**
	 * Synchronized so that concurrent first constructions create the client only once.
	 */
	private static synchronized HttpClient getClient(){
		if(client==null){
			client = HttpClientFactory.create();
		}
		return client;
	}
	
	@Override
	public String post(String url,String content) {
		HttpClient httpClient=null;

		try {
			Logger.log("doPost", content+"");
			// Uses the platform default charset; a null content throws NullPointerException here,
			// which the IOException catch does not handle.
			byte[] data = content.getBytes();
			Logger.log("doPost", data.length+"");
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost(url);
			/**use gzip*/
			try {
				// If compression throws, data keeps the uncompressed bytes and those are sent
				// instead.
				data = GzipUtils.compress(data);
			} catch (Exception e) {
				//ignore
			}
			
			httpPost.setEntity(new ByteArrayEntity(data));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			Logger.log("doPost",httpResponse.getStatusLine().getStatusCode()+"");
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {	
				String responseContent = EntityUtils.toString(httpResponse.getEntity());
				Logger.log("doPost",responseContent+"");
				// A 200 with an empty body falls through and returns null, the same as any other
				// status.
				if(!TextUtils.isEmpty(responseContent)){
					return responseContent;
				}
			}
		} catch (IOException e) {
		} finally {
			if (httpClient != null) {
				// Releases this call's connections whether the post succeeded or failed.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}
	
	@Override
	public String postForm(String url, ArrayList<BasicNameValuePair> params) {
		return null;
		
	}
	

}

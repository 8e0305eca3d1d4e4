/*
 * Sends a POST whose URL and body are set through its constructors or setters. The string
 * constructors add the common auth and location query to the address and make it the path of an
 * https URL on a fixed host. getRequest combines the URL, the default and queued headers and the
 * body from getEntity into one HttpPost. If the URL could not be built, or any step fails, it
 * returns null.
 */
package com.rennetor.network.http;

import android.text.TextUtils;

import com.rennetor.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * HTTP-POST 请求包基类
 * 
 * 
 */
public class PostPacket extends OutPacket {
	private URL mUrl;
	private HttpEntity mEntity;

	public PostPacket() {
		super();
	}

	public PostPacket(URL url) {
		this(url, null);
	}
	
	public PostPacket(URL url, HttpEntity entity) {
		// These URL constructors take the URL exactly as given and do not add the common query
		// parameters.
		mUrl = url;
		mEntity = entity;
	}
	public PostPacket(String serverAddress) {
		this(serverAddress, null);
	}
	
	public PostPacket(String serverAddress, HttpEntity entity) {
		try {
			// The address is used as path plus query, for example "/order/list?page=2", to which
			// the common parameters are appended.
			serverAddress = addUrlGetParam(serverAddress);
			mUrl = new URL("https",
					"api.shop.example", serverAddress);
           
		} catch (MalformedURLException e) {
			// If the URL is malformed, mUrl stays null and getRequest later returns null.
			e.printStackTrace();
		}
		mEntity = entity;
	}

	/**
	 * executed the http request
	 */
	final HttpUriRequest getRequest() {
		HttpPost hr = null;
		try {
			hr = new HttpPost(mUrl.toString());
			// the query carries the user token, so only the path is logged
			LogUtil.show("PostPacket",mUrl.getPath());
			setHttpHeader(hr);

			// The queued headers are applied after setHttpHeader, so they can override its
			// defaults; empty keys are skipped.
			HashMap<String, String> properties = mHeadProperty;
			if (properties != null && !properties.isEmpty()) {
				Iterator<String> iter = properties.keySet().iterator();
				String key;

				while (iter.hasNext()) {
					key = iter.next();
					if (!TextUtils.isEmpty(key)) {
						hr.setHeader(key, properties.get(key));
					}
				}

				// The queue is cleared after it is copied, so each queued header goes on one
				// request only and a second getRequest call sends just the defaults.
				properties.clear();
			}
			// Goes through getEntity rather than reading mEntity directly, so a subclass can
			// supply the body lazily.
			hr.setEntity(getEntity());

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null mUrl, gives null instead of a half-built request.
			hr = null;
		}
		return hr;
	}

	public final void setHttpEntity(HttpEntity entity) {
		mEntity = entity;
	}
	/**
	 * 获取请求的实体，可以在子类里面进行实现
	 * @return 请求的实体
	 * @throws UnsupportedEncodingException
	 */
	protected HttpEntity getEntity() throws UnsupportedEncodingException {
		return mEntity;
	}
	
	/**
	 * Expects a full absolute URL with no common query added; on a parse failure the previous URL
	 * is kept.
	 */
	public void setUrl(String url) {
		try {
			this.mUrl = new URL(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

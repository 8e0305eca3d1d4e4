/*
 * Builds a GET request for a file download. The URL comes either from a page name on a fixed http
 * host or from a ready URL. Default headers accept gzip and keep the connection alive, and any
 * custom headers are added once and then cleared.
 */
package com.rennetor.network.http;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 提交数据包,下载相关
 */
public class FileGetPacket extends OutPacket {
	/** 接收gzip */
	private static final String ENCODING_GZIP = "gzip, deflate";
	/** gzip 头*/
	private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private URL mUrl;

	public FileGetPacket() {

	}
	/**
	 * @param pageName	地址
	 * @param entity	实体为NULL
	 */
	public FileGetPacket(String pageName, HttpEntity entity) {
		try {
			// If the URL is malformed, mUrl stays null. getRequest then fails inside its try block
			// and returns null.
			mUrl = new URL("http","api.server.example",pageName);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * @param url	地址
	 * @param entity	实体为NULL
	 */
	public FileGetPacket(URL url, HttpEntity entity) {
		mUrl = url;
	}

	@Override
	HttpUriRequest getRequest() {
		HttpGet hr = null;
		try {
			hr = new HttpGet(mUrl.toString());
			// 设置 HTTP 请求头
			hr.setHeader("Accept-Charset", "GB2312,utf-8;q=0.7,*;q=0.7");
			hr.setHeader("Connection", "keep-alive");
			hr.setHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
			if (mHeadProperty != null && !mHeadProperty.isEmpty()) {
				Iterator<String> iter = mHeadProperty.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					if (!TextUtils.isEmpty(key)) {
						hr.setHeader(key, mHeadProperty.get(key)); 
					}
				}
				// Custom headers are used up, so a second getRequest sends only the default
				// headers.
				mHeadProperty.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hr;
	}
	/**
	 * 设置地址
	 * @param url	地址
	 * @param filterDefault	是否追加默认参数
	 */
	public void setUrl(String url, boolean filterDefault) {
		try { 
			if (filterDefault) {
				// Adds the default query parameters through addUrlGetParam.
				url = addUrlGetParam(url);
			}
			mUrl = new URL(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

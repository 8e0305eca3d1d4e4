/*
 * Builds a plain GET request. The URL is either a page name with default parameters added on a
 * fixed http host, or a ready URL. Custom headers are added once and then cleared.
 */
package com.rennetor.network.http;

import android.text.TextUtils;

import com.rennetor.utils.LogUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 提交数据包,GET 请求
 */
public class GetPacket extends OutPacket {
	private URL mURL;
	
	/**
	 * @param pageName 页面名称, 会追加默认参数
	 */
	public GetPacket(String pageName) {
		try {
			// Adds the default query parameters before the host and protocol are attached.
			String url = addUrlGetParam(pageName);
			mURL = new URL("http","api.server.example",url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param url 直接的一个URL 不需要再添加 ? 值
	 */
	public GetPacket(URL url) {
		mURL = url;
	}

	@Override
	public final HttpUriRequest getRequest() {
		HttpUriRequest hr = null;
		// 生成GET请求的URL 和 请求内容
		LogUtil.show("GetPacket",mURL.toString()+"&debug=1");
		try {
			hr = new HttpGet(mURL.toString());
			// 设置 HTTP 请求头
			hr.setHeader("Accept-Charset", "GB2312,utf-8;q=0.7,*;q=0.7");
			// Closes the connection after each request, unlike the keep-alive used for file
			// downloads.
			hr.setHeader("Connection", "close");
			if (mHeadProperty != null && !mHeadProperty.isEmpty()) {
				Iterator<String> iter = mHeadProperty.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					if (!TextUtils.isEmpty(key)) {
						hr.setHeader(key, mHeadProperty.get(key)); 
					}
				}
				// Custom headers are used up, so later calls send only the defaults.
				mHeadProperty.clear();
			}
		} catch (Exception e) {
		}
		return hr;
	}
}

/*
 * Builds the parts shared by every outgoing request: the timeout, the extra headers and the common
 * query string. getSimpAuthParam puts that query string together from the current user, the app
 * version, the device id and the last known location. Subclasses call addUrlGetParam to append it
 * to their address, and build the request in getRequest. They apply setHttpHeader there and then
 * add the headers queued with addHeadProperty.
 */
package com.rennetor.network.http;

import com.rennetor.GApp;
import com.rennetor.entity.MUserInfo;
import com.rennetor.methods.MyLocationManager;
import com.rennetor.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 请求数据包基类
 * 
 */
public abstract class OutPacket {
	/**
	 * 读数据的超时时间，默认30秒
	 */
	protected static final int DEFAULT_TIMEOUT = 30000;
	protected static final String SECRET_KEY = null;
	/**
	 * Starts at DEFAULT_TIMEOUT and is only replaced by a positive value, so it is always above
	 * zero.
	 */
	private int mTimeOut = 0;
	/**
	 * Created on the first addHeadProperty call, so it stays null for packets that add no headers.
	 */
	protected HashMap<String, String> mHeadProperty;

	public OutPacket() {
		mTimeOut = DEFAULT_TIMEOUT;
	}

	public int getTimeOut() {
		return mTimeOut;
	}

	public void setTimeOut(int time) {
		if (time > 0) {
			mTimeOut = time;
		}
	}
	/**
	 * The address must already hold a query part, because a "&" is always put in front of the
	 * common parameters; for example "/list?page=1" becomes "/list?page=1&v=...".
	 */
	public static String addUrlGetParam(String address) {
		address += "&" + getSimpAuthParam();
		return address;
	}

	public static String getSimpAuthParam() {
		MUserInfo u = GApp.instance().getUserInfo();
		String token = "";
		long uid = 0;
		// With no logged-in user the request still goes out, with uid 0 and an empty token.
		if (u != null) {
			uid = u.userId;
			token = u.getToken();
		}
		
		// These defaults stay in place when the location manager throws: the city falls back to
		// "shenzhen" and the coordinates to 0, 0.
		String cityPingyin = "shenzhen";
		double lat = 0;
		double lng = 0;
		try {
			MyLocationManager lm = MyLocationManager.getInstance();
			cityPingyin = lm.getCurrentCityPinyin();
			lat = lm.getLastKnowLatLng()[0];
			lng = lm.getLastKnowLatLng()[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "v=" + Utils.getVersionName(GApp.instance())
				+ "&device=201&device_id="
				+ Utils.getDeviceId()
				+ "&token=" + encodeParam(token) 
				+ "&uid=" + uid
				+ "&city="+encodeParam(cityPingyin)
				+"&lng=" + lng + "&lat="+lat
				+"&app_id=1001";
	}

	/**
	 * String.valueOf turns a null into the text "null" before encoding, so this never throws on
	 * null input.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * 添加http 的头信息
	 * 
	 * @param key
	 * @param value
	 */
	public void addHeadProperty(String key, String value) {
		// A repeated key replaces the earlier value, because the headers are kept in a map.
		if (mHeadProperty == null) {
			mHeadProperty = new HashMap<String, String>(2);
		}

		mHeadProperty.put(key, value);
	}

	/**
	 * 初始化请求对象，包括配置HTTP头部信息和URL
	 * 
	 * @return HttpGet或者HttpPost
	 */
	abstract HttpUriRequest getRequest();

	/**
	 * Subclasses call this before adding their own headers, so a header queued through
	 * addHeadProperty with the same name replaces these defaults.
	 */
	public static void setHttpHeader(HttpUriRequest hr) {
		// 字符集
		hr.setHeader("Accept-Charset", "GB2312,utf-8,UTF-8;q=0.7,*;q=0.7");
		// 保持连接
		hr.setHeader("Connection", "keep-alive");
		// Sets this on the request's own parameters, so it applies to this request only and leaves
		// the shared client settings unchanged.
		hr.getParams().setBooleanParameter("http.protocol.expect-continue",
				false);
	}
}

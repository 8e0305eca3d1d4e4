/*
 * Keeps download URLs in a process-wide static map under the keys url0, url1 and so on, with one
 * slot per allowed active download task; nothing is persisted.
 */
package cn.ralrinor.util;

import android.content.Context;
import android.text.TextUtils;

import cn.ralrinor.download.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UrlStore {

	public static HashMap<String, String> urls=new HashMap<String, String>();
	/**
	 * Copied from DownloadTask.maxActiveTasks when UrlStore is initialized, so later changes to
	 * that field do not change the slot count.
	 */
	public static final int urlCount=DownloadTask.maxActiveTasks;
	
	public static String getUrl(Context context, int index){
		return getValue(context, "url" + index);
	}
	
	public static String getValue(Context context, String key) {
		return (urls == null) ? "" :urls.get(key);
	}

	/**
	 * Returns the non-empty slots in index order; a cleared slot holds an empty string and is
	 * skipped.
	 */
	public static List<String> getUrls(Context context) {
		List<String> list = new ArrayList<String>();
		for (int i=0;i<urlCount;i++) {
			if (!TextUtils.isEmpty(getUrl(context, i))){
				list.add(getValue(context, "url" + i));
			}
		}
		return list;
	}

	public static void setUrl(Context context, int index, String url) {
		putValue(context, "url" + index, url);
	}
	public static void putValue(Context context, String key, String value) {
		if(urls!=null){
			urls.put(key, value);
		}
	}
	public static void clearUrl(Context context, int index) {
		putValue(context, "url" + index, "");
	}

}

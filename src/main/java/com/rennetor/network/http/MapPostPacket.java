/*
 * Builds a multipart POST body from a key/value map. The key "images" takes an ArrayList of File
 * or path items, each added as a numbered file part. The key "image1" takes a single file. Every
 * other entry becomes a UTF-8 text part. When a progress listener is set, a counting entity is
 * used so the bytes written can be reported.
 */
package com.rennetor.network.http;

import com.rennetor.utils.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MapPostPacket extends PostPacket {
	private Map<String, Object> mParamMap;
	private CountingOutputStream.FileCountListener mFileUpProgress;

	public MapPostPacket(URL path, Map<String, Object> paramMap) {
		super(path);
		mParamMap = paramMap;
	}

	public MapPostPacket(String path, Map<String, Object> paramMap) {
		super(path);
		mParamMap = paramMap;
	}

	@Override
	protected HttpEntity getEntity() throws UnsupportedEncodingException {
		MultipartEntity entity = null;
		// The listener must be set through setFileUpProgress before getEntity for progress to be
		// reported.
		if (mFileUpProgress != null) {
			entity = new WTCustomMultipartEntity(mFileUpProgress);
		} else {
			entity = new MultipartEntity();
		}
		try {
			Object value;
			String key;
			// A null or empty map gives an empty multipart entity.
			if (mParamMap != null && mParamMap.size() > 0) {
				for (Iterator<Map.Entry<String, Object>> it = mParamMap.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, Object> entry = it.next();
					if (entry == null) {
						continue;
					}
					value = entry.getValue();
					// Entries with a null key or value are skipped.
					if (entry.getKey() == null || value == null) {
						continue;
					}
					key = entry.getKey().toString();
					//如果是让上传图片的列表
					if ("images".equalsIgnoreCase(key)) {
						LogUtil.show("msg","上传文件列表");
						if (value instanceof ArrayList<?>) {
							ArrayList<?> list = (ArrayList<?>) value;
							for (int i = 0; i < list.size(); i++) {
								File file = null;
								Object item = list.get(i);
								if (item instanceof File) {
									file = (File) item;
								} else if (item instanceof String) {
									file = new File(item.toString());
								}
								entity.addPart(key + i, new FileBody(file));
								LogUtil.show("key-values", " and value:" + value);
							}
						}
					} else if ("image1".equalsIgnoreCase(key)) {
						File file = null;
						if (value instanceof File) {
							file = (File) value;
						} else if (value instanceof String) {
							file = new File(value.toString());
						}
						entity.addPart(key, new FileBody(file));
						LogUtil.show("msg","上传文件");
					} else {
						LogUtil.show("key-values", "key:" + key + " and value:" + value);
						// Any other value is sent as text through toString, encoded as UTF-8.
						entity.addPart(key, new StringBody(value.toString(), Charset.forName("UTF-8")));
					}
				}
			}
		} catch (Exception e) {
			// Any failure stops adding parts and is passed on to the caller.
			e.printStackTrace();
			// UnsupportedEncodingException is rethrown as is; any other exception is wrapped in a
			// RuntimeException.
			if (e instanceof UnsupportedEncodingException) {
				throw (UnsupportedEncodingException) e;
			}
			throw new RuntimeException(e);
		}
		return entity;
	}

	//进度
	public void setFileUpProgress(CountingOutputStream.FileCountListener fileUpProgress) {
		this.mFileUpProgress = fileUpProgress;
	}

}

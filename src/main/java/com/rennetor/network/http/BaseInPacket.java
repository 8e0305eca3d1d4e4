/*
 * Turns a complete HTTP response body into a ResultData. Bytes are decoded with the given charset,
 * or a ready string is used, and the text is parsed as JSON. The "ret", "msg" and "msg_text"
 * fields are read, and when a non-null "data" field exists a new JsonParser of the configured
 * class is built and given the whole JSON object. Success and network errors are forwarded to the
 * optional UICallBack, while cancel and progress do nothing. Decoding or parsing failures are
 * printed and give a null result instead of an exception.
 */
package com.rennetor.network.http;

import android.content.Context;

import com.rennetor.network.http.packet.JsonParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInPacket implements Inpacket {
	public static final String KEY_MSG_TEXT = "msg_text";
	public static final String KEY_CODE = "ret";
	public static final String KEY_MESSAGE = "msg";
	public static final String KEY_RESULT = "data";
	/**
	 * May be null, as with the two-argument constructor; then no parser is built and the
	 * ResultData carries a null parser.
	 */
	final Class<? extends JsonParser> mParserClass;
	final UICallBack mBack;
	final Context mContext;

	public BaseInPacket(UICallBack back, Context context,
			Class<? extends JsonParser> parserClass) {
		this(context, null, back, parserClass);
	}

	/**
	 * logFileName is accepted but never stored or used.
	 */
	public BaseInPacket(Context context, String logFileName, UICallBack back,
			Class<? extends JsonParser> parserClass) {
		mContext = context;
		mBack = back;
		mParserClass = parserClass;
	}

	public BaseInPacket(UICallBack back, Context context) {
		this(back, context, null);
	}

	@Override
	public Object httpResponse(ByteBuffer buffer, String charset, int classType) {
		Object result = null;
		try {
			// array() needs a heap buffer with an accessible backing array.
			byte[] bs = buffer.array();
			// If position is nonzero it is the length, otherwise limit is. Writing 512 bytes
			// without flip leaves position 512; after flip, position is 0 and limit is 512. Either
			// way 512 bytes are decoded.
			int len = buffer.position();
			if (len == 0) {
				len = buffer.limit();
			} else {
				len = buffer.position();
			}
			String res = new String(bs, 0, len, charset);
			LogUtil.show(getClass(), res);
			if (StringUtil.isEmptyString(res))
				return null;
			JSONObject json = new JSONObject(res);
			// optInt gives 0 when "ret" is missing or not numeric, so a missing code reads as 0.
			int code = json.optInt(KEY_CODE);
			String message = json.optString(KEY_MESSAGE);
			String msg_text = json.optString(KEY_MSG_TEXT);
			JsonParser jsonParser = null;
			if (json.has(KEY_RESULT) && !json.isNull(KEY_RESULT)) {
				try {
					if (mParserClass != null) {
						// Needs a public no-argument constructor. If creating or parsing fails,
						// jsonParser stays null and a ResultData is still built.
						jsonParser = mParserClass.newInstance();
						jsonParser.parser(json);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// isNull is true both when the key is missing and when it is JSON null, so the
			// five-argument form is used only for a real msg_text value.
			if (!json.isNull(KEY_MSG_TEXT)) {
				result = new ResultData(code, message, jsonParser, res,
						msg_text);
			} else {
				result = new ResultData(code, message, jsonParser, res);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public Object httpResponse(String data, int classType) {
		Object result = null;
		try {
			LogUtil.show(getClass(), data);
			if (StringUtil.isEmptyString(data))
				return null;
			JSONObject json = new JSONObject(data);
			int code = json.optInt(KEY_CODE);
			String message = json.optString(KEY_MESSAGE);
			String msg_text = json.optString(KEY_MSG_TEXT);
			JsonParser jsonParser = null;
			if (json.has(KEY_RESULT) && !json.isNull(KEY_RESULT)) {
				try {
					if (mParserClass != null) {
						jsonParser = mParserClass.newInstance();
						jsonParser.parser(json);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!json.isNull(KEY_MSG_TEXT)) {
				result = new ResultData(code, message, jsonParser, data,
						msg_text);
			} else {
				result = new ResultData(code, message, jsonParser, data);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Chunked delivery is not handled by this class and always yields null.
	 */
	@Override
	public Object httpResponse(byte[] data, int count, boolean isOver,
			String charset, int classType) {
		return null;
	}

	
	@Override
	public boolean useCache() {
		return true;
	}

	@Override
	public void onSuccessful(Object result, int id, int classType) {
		if (mBack != null) {
			// result is cast to ResultData, so the engine must hand over that type or null.
			mBack.onSuccessful((ResultData) result, id, classType);
		}
	}

	@Override
	public void onNetError(int errorCode, String errorDesc, int id,
			int classType) {
		if (mBack != null) {
			mBack.onNetError(errorCode, errorDesc, id, classType);
		}
	}

	@Override
	public void onCancel(int classType) {

	}

	@Override
	public void onProgressUp(int prgress, long totalLen, int classType) {

	}
}

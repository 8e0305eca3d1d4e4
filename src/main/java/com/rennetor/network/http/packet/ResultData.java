/*
 * Holds one parsed HTTP reply: the status code, the message texts, the raw data string and the
 * parser object that read the body, with inflater handing that parser back at the caller's type.
 */
package com.rennetor.network.http.packet;

/**
 * HTTP完整协议数据<br />
 * code:返回值<br />
 * message:错误描述<br />
 * data:数据主体部分<br />
 * 
 */
public class ResultData {
	/** 数据请求成功code */
	public static final int SUCCESS = 0;
	public static final int NO_LOGIN = 401;
	/** 返回的状态码 */
	public int code = -1;
	/** 返回的提示信息 */
	public final String messageDes;
	public final String msg_text;

	/** 数据实体 */
	public Object mParser = null;
	/** 数据实体 String */
	private final String dataStr;

	public ResultData(int code, String des, Object parser, String dataStr) {
		this.code = code;
		this.messageDes = des;
		this.mParser = parser;
		this.msg_text = "";
		this.dataStr = dataStr;
	}
	/**
	 * msg_text gets a value only through this constructor; the other constructor sets it to an
	 * empty string.
	 */
	public ResultData(int code, String des, Object parser, String dataStr, String msg_text) {
		this.code = code;
		this.messageDes = des;
		this.mParser = parser;
		this.dataStr = dataStr;
		this.msg_text = msg_text;
	}
	public String getDataStr() {
		return dataStr;
	}

	/**
	 * Only code 0 counts as success; any other value, 401 included, is a failure.
	 */
	public boolean isSuccess() {
		if (code == SUCCESS) {
			return true;
		}
		return false;
	}
	/**
	 * The cast is unchecked because of erasure, so a wrong type argument fails with
	 * ClassCastException at the caller's assignment, not inside this try.
	 */
	@SuppressWarnings("unchecked")
	public <E extends JsonParser> E inflater() {

		try {
			if (mParser != null) {
				return (E)mParser;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String toString() {
		return String.format("ret %d, message %s,", code, messageDes);
	}
}

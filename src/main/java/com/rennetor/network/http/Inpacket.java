package com.rennetor.network.http;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 响应数据包
 */
public interface Inpacket {

		/**
		 * 读取返回的数据
		 * @param data 返回的数据内容
		 * @param charset 字符集
		 * @param classType 请求标记
		 * @return Object obj
		 */
		Object httpResponse(ByteBuffer data, String charset,int classType);
		
		/**
		 * 分块读取返回的数据
		 * @param data 返回的数据内容
		 * @param count 本次有效的字节数
		 * @param isOver 为true时,代表已经读取数据完成
		 * @param charset 字符集
		 * @param classType 请求标记
		 * @return Object obj
		 * @throws IOException
		 */
		Object httpResponse(byte[] data, int count, boolean isOver, String charset,int classType) throws IOException;
		
		/**
		 * Delivers a response that is already decoded to a string.
		 */
		Object httpResponse(String data, int classType) throws IOException;
		/**
		 * 是否使用缓存
		 * @return
		 */
		boolean useCache();
		/**
		 * 成功返回后
		 * @param result
		 * 		obj包含返回结果
		 * @param id
		 * 		请求id
		 * @param classType
		 * 		请求标记
		 */
		void onSuccessful(Object result, int id, int classType);
		/**
		 * BaseHttpRequest sends -1000 with id -1 when there is no network.
		 */
		void onNetError(int errorCode, String errorDesc, int id,int classType);
		/** 取消时候调用	 */
		void onCancel(int classType);
		/** 进度 */
		void onProgressUp(int prgress,long totalLen,int classType);
		
	}

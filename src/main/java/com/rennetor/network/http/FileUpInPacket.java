/*
 * Adds upload progress to BaseInPacket. The fileUpProgress listener turns byte counts from
 * CountingOutputStream into a percentage. It stores the latest progress, total and bytes loaded,
 * and forwards them to the callback when it is a FileCallBack. On cancel, those stored values are
 * sent as a cancel report.
 */
package com.rennetor.network.http;

import android.content.Context;

import com.rennetor.network.http.packet.JsonParser;

import java.nio.ByteBuffer;

/**
 * for file call back
 */
public class FileUpInPacket extends BaseInPacket {
	private int progress = 0;
	private long total = 0;
	private long current = 0;
	/**
	 * The listener gets no request tag, so this stored classType is used for its progress calls.
	 */
	private int mToken;

	public FileUpInPacket(UICallBack back, Context context, int classType) {
		super(back, context);
		mToken = classType;
	}

	public FileUpInPacket(UICallBack back, Context context,
			Class<? extends JsonParser> parser, int classType) {
		super(back, context, parser);
		mToken = classType;
	}

	@Override
	public Object httpResponse(ByteBuffer data, String charset, int classType) {
		return super.httpResponse(data, charset, classType);
	}

	@Override
	public Object httpResponse(byte[] data, int count, boolean isOver,
			String charset, int classType) {
		return super.httpResponse(data, count, isOver, charset, classType);
	}

	@Override
	public boolean useCache() {
		return super.useCache();
	}

	@Override
	public void onSuccessful(Object result, int id, int classType) {
		super.onSuccessful(result, id, classType);
	}

	@Override
	public void onNetError(int errorCode, String errorDesc, int id, int classType) {
		super.onNetError(errorCode, errorDesc, id, classType);
	}

	@Override
	public void onCancel(int classType) {
		// Reports the last stored progress, bytes loaded and total, then runs the inherited no-op
		// cancel.
		onCancel(progress, current, total,classType);
		super.onCancel(classType);
	}

	@Override
	public void onProgressUp(int prgress, long totalLen, int classType) {
		// Progress and total are stored only when the callback is a FileCallBack.
		if (mBack != null) {
			if (mBack instanceof FileCallBack) {
				FileCallBack cb = (FileCallBack) mBack;
				progress = prgress;
				total = totalLen;
				cb.onProgressUp(prgress, totalLen, classType);
			}
		}
	}

	public void onCancel(int progress, long loaded, long totalLen, int classType) {
		if (mBack != null) {
			if (mBack instanceof FileCallBack) {
				FileCallBack cb = (FileCallBack) mBack;
				cb.onCancel(progress, loaded, totalLen, classType);
			}
		}
	}

	CountingOutputStream.FileCountListener fileUpProgress = new CountingOutputStream.FileCountListener() {

		@Override
		public void onFileCountChange(long totalLen, long loaded) {
			// Divides by twice the total, so writing the bytes covers 0 to 50 percent. With loaded
			// 500 and total 1000, 500 / 2000 × 100 = 25.
			int tmpProgress = (int) (loaded / ((float) (2 * totalLen)) * 100);
			current = loaded;
			onProgressUp(tmpProgress, totalLen, mToken);
		}
	};

	/**
	 * This listener has the type MapPostPacket.setFileUpProgress expects.
	 */
	public CountingOutputStream.FileCountListener getFileUpProgress() {
		return fileUpProgress;
	}
}

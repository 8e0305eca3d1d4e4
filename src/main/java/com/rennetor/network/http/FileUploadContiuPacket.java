/*
 * Upload packet whose cancel report goes only to FileCallBack listeners.
 */
package com.rennetor.network.http;

import android.content.Context;

public class FileUploadContiuPacket extends FileUpInPacket {
	
	public FileUploadContiuPacket(UICallBack back, Context context,int classType) {
		super(back, context,classType);
	}

	@Override
	public void onCancel(int progress, long loaded, long totalLen,int classType) {
		if (mBack != null) {
			if (mBack instanceof FileCallBack) {
				FileCallBack cb = (FileCallBack) mBack;
				cb.onCancel(progress, loaded, totalLen,classType);
			}
		}
		
	}

	
}

package com.rennetor.network.http;

/**
 * Adds progress and a cancel report with bytes loaded and total length to UICallBack.
 */
public interface FileCallBack extends UICallBack{
	public void onProgressUp(int prgress, long totalLen, int classType);
	public void onCancel(int progress, long loaded, long totalLen, int classType);
}

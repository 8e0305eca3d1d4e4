package com.rennetor.network.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rennetor.GApp;
import com.rennetor.network.WTNetWork;

public class BaseHttpRequest {
	protected static final int RELEASE_HC = 1; // 关闭HttpClient的标记

	public GApp mContext;

	protected Handler mHandler;
	protected String mKey;

	/**
	 * Every message sent to this handler releases the shared client, but only RELEASE_HC is ever
	 * posted here.
	 */
	public BaseHttpRequest(Context context) {
		mContext = (GApp) context;
		mHandler = new Handler(this.mCallback);
	}

	private final Handler.Callback mCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {

			releaseHttpClient();
			return true;
		}
	};

	/**
	 * 手动关闭HttpClinet
	 */
	public void releaseHttpClient() {
		try {
			WTHttpEngine.destoryHC();
		} catch (Exception e) {
		}
	}

	/**
	 * 发送网络请求
	 * 
	 * @param in
	 *            输入网络请求后返回的数据包
	 * @param out
	 *            要发送的数据包
	 * @param classType
	 *            请求标记
	 * @return 创建的请求id, 没有网络时为-1
	 */

	public int sendPacket(Inpacket in, OutPacket out, int classType) {
		int id = -1;
		if (WTNetWork.isConnected(GApp.instance())) {
			// Each send restarts the 60-second timer, so the shared client is released only after
			// 60 s with no new request.
			if (mHandler.hasMessages(RELEASE_HC)) {
				mHandler.removeMessages(RELEASE_HC);
			}
			mHandler.sendEmptyMessageDelayed(RELEASE_HC, 60 * 1000);
			id = HttpEngineManager.createHttpEngine(out, in, classType);
		} else {
			try {
				// With no connection no engine is created: the packet gets error -1000 with id -1,
				// and the caller gets -1.
				in.onNetError(WTHttpEngine.NO_NETWORK, "没有网络！", -1, classType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return id;
	}
}

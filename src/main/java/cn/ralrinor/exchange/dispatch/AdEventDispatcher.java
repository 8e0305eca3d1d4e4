/*
 * Routes an ad lifecycle event to a caller-supplied listener on the Android main thread. When the
 * caller is already on the main looper, dispatch calls deliverEvent at once. Otherwise it wraps
 * the arguments in a DispatchTask and posts it to a main-looper Handler, which later calls
 * deliverEvent. Both methods lock on the class, and a null listener makes dispatch do nothing.
 */
package cn.ralrinor.exchange.dispatch;

import android.os.Handler;
import android.os.Looper;

import cn.ralrinor.analytics.prefs.Logger;
import cn.ralrinor.exchange.AdList;
import cn.ralrinor.exchange.AdListener;

/**
 * 异步事件分发
 * 
 */
public class AdEventDispatcher {

	/**
	 * 广告事件分发 此接口在非主线程调用时将把事件投递到主线程执行
	 * 
	 * @param listener
	 *            用户定义回调监听器
	 * @param event
	 *            广告事件类型
	 * @param adList
	 *            广告列表, 事件为领取成功时本参数必填
	 * @param errorCode
	 *            领取失败时的错误码, 事件为领取失败时本参数必填
	 * @param errorMessage
	 *            领取失败时的错误信息, 事件为领取失败时本参数必填
	 */
	public static synchronized void dispatch(AdListener listener, AdEvent event,
			AdList adList, int errorCode, String errorMessage) {
		DispatchTask dispatchTask;
		try {
			if (listener != null) {
				Logger.log("AdListener",
						event.name() + "---"
								+ (Looper.myLooper() != Looper.getMainLooper()));
				// Looper.myLooper() is null on a thread without a looper, so such a thread also
				// counts as off the main thread and takes the posting path.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					dispatchTask = new DispatchTask(listener, event, adList, errorCode,
							errorMessage);
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(dispatchTask);
				} else {
					deliverEvent(listener, event, adList, errorCode, errorMessage);
				}
			}
		} catch (Exception e) {
		}
	}

	/** 广告事件分发入口 * */
	protected static synchronized void deliverEvent(AdListener listener,
			AdEvent event, AdList adList, int errorCode, String errorMessage) {
		// Only the branch matching the event runs; adList is passed only for onReceiveSuccess, and
		// the error pair only for onReceiveFail.
		if (event.equals(AdEvent.start))
			listener.onStart();
		if (event.equals(AdEvent.finish))
			listener.onFinish();
		if (event.equals(AdEvent.onReceiveSuccess))
			listener.onReceiveSuccess(adList);
		if (event.equals(AdEvent.onReceiveFail))
			listener.onReceiveFail(errorCode, errorMessage);
	}

}

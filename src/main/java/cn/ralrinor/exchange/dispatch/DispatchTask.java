/*
 * Carries one event and its arguments from a background thread to the main thread; the fields are
 * fixed at construction, and run hands them unchanged to AdEventDispatcher.deliverEvent.
 */
package cn.ralrinor.exchange.dispatch;

import cn.ralrinor.exchange.AdList;
import cn.ralrinor.exchange.AdListener;

/**
 * 异步事件分发的任务
 * 
 */
class DispatchTask implements Runnable {

	private final AdListener listener;
	private final AdEvent event;
	private final AdList adList;
	private final int errorCode;
	private final String errorMessage;

	DispatchTask(AdListener listener, AdEvent event, AdList adList, int errorCode,
			String errorMessage) {
		this.listener = listener;
		this.event = event;
		this.adList = adList;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public void run() {
		AdEventDispatcher.deliverEvent(this.listener, this.event, adList,
				errorCode, errorMessage);
	}
}

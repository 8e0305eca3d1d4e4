package cn.ralrinor.exchange.dispatch;

/**
 * 用户APP广告启动、关闭事件枚举
 * 
 */
public enum AdEvent {
	/** 启动 **/
	start,
	/** 关闭 **/
	finish,
	/** 领取广告失败事件 * */
	onReceiveFail,
	/** 领取广告成功事件 * */
	onReceiveSuccess
}

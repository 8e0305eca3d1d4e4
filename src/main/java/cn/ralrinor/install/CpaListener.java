package cn.ralrinor.install;

import android.content.Context;

import cn.ralrinor.exchange.Ad;

/**
 * Callbacks for one ad's install run. InstallActivity reads this from a Serializable intent extra,
 * so implementations passed that way must also be Serializable.
 */
public interface CpaListener {

	/**
	 * 方法名：onExecStart 内容摘要：开始安装时回调 限制条件：
	 * 
	 * @param context
	 * @param ad
	 * @return void
	 */
	public void onExecStart(Context context, Ad ad);

	/**
	 * 方法名：onExecEnd 内容摘要：任务结束且应用未被安装时回调 限制条件：
	 * 
	 * @param context
	 * @param ad
	 * @return void
	 */
	public void onExecEnd(Context context, Ad ad);

	/**
	 * 方法名：onInstallComplete 内容摘要：安装成功回调 限制条件：
	 * 
	 * @param context
	 * @param packageName
	 * @return void
	 */
	public void onInstallComplete(Context context, Ad ad, String packageName);

}

/*
 * A broadcast receiver whose onReceive is empty, so every intent delivered to it is ignored.
 */
package com.rennetor.methods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**********************************************************************
 * 类描述 ：广播接受者
 ***********************************************************************
 */
public class CallBackReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

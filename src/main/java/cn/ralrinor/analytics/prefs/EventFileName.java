/*
 * Builds the event store's name by appending "_EventJson" to the host package name and encrypting
 * the result into a hex string with CryptoUtils; the decrypted form is logged.
 */
package cn.ralrinor.analytics.prefs;

import android.content.Context;

public class EventFileName {

	public static String getEventFileName(Context context) throws Exception {
		String eventFileName = CryptoUtils.encryptString(new StringBuilder().
		append(PackageInfoUtils.getPackageName(context)).
		append("_EventJson").toString());
		
		Logger.info("FileNameUtil", CryptoUtils.decryptString(eventFileName));
		return eventFileName;
	}
}

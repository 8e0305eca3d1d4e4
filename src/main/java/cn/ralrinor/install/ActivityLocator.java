/*
 * Looks the exchange activity class up by name at runtime and returns null when the class cannot
 * be found.
 */
package cn.ralrinor.install;

public class ActivityLocator {
	public static Class<?> getActivityClass() {
		Class<?> cls = null;
		try {
			cls = Class.forName("cn.ralrinor.exchange.ExchangeActivity");
		} catch (ClassNotFoundException e) {
		}
		return cls;
	}
}

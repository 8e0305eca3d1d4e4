/*
 * A subclass of InstallActivity that adds nothing of its own.
 */
package cn.ralrinor.exchange;

import cn.ralrinor.install.InstallActivity;

public class ExchangeActivity extends InstallActivity{

}

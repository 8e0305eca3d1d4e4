/*
 * Decides where the app goes at launch and runs some one-time setup first. onCreate adds a
 * home-screen shortcut if the "hasShortcut" preference is not yet set. It may start a background
 * refresh of the cached city list, and it does not wait for that request. It then routes the user:
 * a logged-in user goes straight to MainActivity, a user who has never seen the intro goes to
 * FirstPageActivity, and everyone else goes to login. onActivityResult continues that chain using
 * the request code that comes back. The shortcut helpers are static so any Context can call them.
 */
package com.rennetor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.entity.CityInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.CityParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.TimeUtil;
import com.rennetor.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页
 *
 */
public class StartUpActivity extends BaseActivity {
    /**
     * Passed to getCityList and matched again in onSuccessful, so the callback only acts on the
     * city list reply.
     */
    public final static int REQUEST_GET_CITY_LIST = 0x289;

    private final static String VERSION = "version";
    /**
     * Preference key whose default of 0 sends the user to FirstPageActivity; onActivityResult
     * stores 1 once that page returns, whatever result it gives.
     */
    public final static String KEY_FIRST = "key_first"; //是否首次进入应用

    /**
     * These are request codes for startActivityForResult, not result codes; onActivityResult
     * branches on them.
     */
    public final static int RESULT_LOGIN = 0; //登录
    public final static int RESULT_FIRST = 21;  //进入第一次使用的activity
    private final static int RESULT_FIRST_ISLOGIN = 22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!hasShortcut()) { //添加桌面快捷方式
            addShortcut(getBaseContext());
        }

        // The default is the current time, so with no stored value both arguments to isFiftyDay
        // are the same moment.
        String cityListUpdateTime = PrefManager.getPrefString("pref.data.city_list", System.currentTimeMillis() + ""); //城市列表上次更新时间
        boolean isNeedUpdate = TimeUtil.isFiftyDay(cityListUpdateTime, System.currentTimeMillis() + ""); //判断是否需要更新城市列表
        if (isNeedUpdate) {
            // The request is asynchronous; the routing below runs straight away and does not wait
            // for the reply.
            GApp.instance().getWtHttpManager().getCityList(new UICallBack() {

                @Override
                public void onSuccessful(ResultData resultData, int cmdCode, int requestCode) {
                    switch (requestCode) {
                        case REQUEST_GET_CITY_LIST:
                            if (resultData != null && resultData.isSuccess()) {
                                // The list is only null-checked here, so an empty list still leads
                                // to the file being written.
                                CityParser p = (CityParser) resultData.inflater();
                                ArrayList<CityInfo> c = p.citys;
                                if (c != null) {
                                    PrefManager.getPrefString("pref.data.city_list", System.currentTimeMillis() + "");
                                    // The raw response text is cached rather than the parsed list,
                                    // so anything reading this file must parse it again.
                                    FileUtil.saveFile(Global.DATA_CACHE_DIR + "/city_list", resultData.getDataStr());
                                }
                            }
                            break;
                    }
                }

                @Override
                public void onNetError(int responseCode, String url, int cmdCode, int requestCode) {

                }
            }, 0, 0, REQUEST_GET_CITY_LIST);
        }

        if (!GApp.instance().isLogin()) { //当前用户未登录
            int isFirst = PrefManager.getPrefInt(KEY_FIRST, 0); //标记应用是否首次
            if (isFirst == 0) { //首次进入应用
                Intent it = new Intent(this, FirstPageActivity.class);
                // Started for a result so that onActivityResult can mark the intro as seen and
                // then open login.
                startActivityForResult(it, RESULT_FIRST);
            } else {
                LoginActivity.startLoginActivity(this, RESULT_LOGIN);
            }
            // The version check is sent with no callback, and only this not-logged-in path
            // triggers it here.
            GApp.instance().getWtHttpManager().checkNewVersion(null, 1);
        } else {
            PrefManager.getPrefInt(VERSION, 0);
            Utils.getAppVersionCode(getApplicationContext());
            gotoMain();
        }
    }

    /**
     * finish() takes the start screen off the back stack, so pressing Back in MainActivity does
     * not return here.
     */
    private void gotoMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any login result other than RESULT_OK, such as the user backing out, closes this screen
        // without opening main.
        if (requestCode == RESULT_LOGIN) { //登录
            if (resultCode == RESULT_OK) {
                gotoMain();
            } else {
                finish();
            }
        } else if (requestCode == RESULT_FIRST) {
            // The flag is set before login opens and whatever resultCode is, so the intro page
            // shows only once even if the user leaves it early.
            PrefManager.setPrefInt(KEY_FIRST, 1);
            LoginActivity.startLoginActivity(this, RESULT_LOGIN);
        } else if (requestCode == RESULT_FIRST_ISLOGIN) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }


    /**
     * Broadcasts the launcher's install-shortcut intent, pointing at the package's own launch
     * intent. If the label lookup fails, the exception is swallowed and the shortcut name stays
     * null. The preference is set right after sending, so hasShortcut returns true from then on
     * whether or not the launcher added the icon.
     */
    public static void addShortcut(Context cx) {
        Intent intentSC = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");// 创建一个意图对象
        Intent launcherIntent = cx.getPackageManager().getLaunchIntentForPackage(
                cx.getPackageName());
        intentSC.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);// 设置快捷方式对应的Intent
        String applicationName = null;
        try { //获取当前包名的应用程序的名称
            PackageManager pkm = cx.getPackageManager();
            applicationName = (pkm.getApplicationLabel(pkm.getApplicationInfo(
                    cx.getPackageName(), PackageManager.GET_META_DATA))).toString();
        } catch (Exception e) {
        }
        intentSC.putExtra(Intent.EXTRA_SHORTCUT_NAME, applicationName); // 快捷方式的标题
        // duplicate=false asks the launcher not to add a second icon that has the same name and
        // intent.
        intentSC.putExtra("duplicate", false);// 是否允许重复创建
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(cx,
                R.drawable.ic_launcher);// 获取快捷键的图标
        intentSC.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        cx.sendBroadcast(intentSC); //发送快捷方式给系统去创建

        PrefManager.setPrefBoolean("hasShortcut", true);
    }

    /**
     * Builds the same name and launch intent that addShortcut uses, so the uninstall request
     * matches the installed shortcut. It does not clear the "hasShortcut" preference, so onCreate
     * will not add the shortcut again afterwards.
     */
    public static void delShortcut(Context cx) {
        String title = null;
        try {
            PackageManager pm = cx.getPackageManager();
            title = pm.getApplicationLabel(
                    pm.getApplicationInfo(cx.getPackageName(),
                            PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
        }
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
// 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        Intent launcherIntent = cx.getPackageManager().getLaunchIntentForPackage(
                cx.getPackageName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
        cx.sendBroadcast(shortcut);
    }

    /**
     * 判断是否已创建快捷方式
     *
     * @return
     */
    private boolean hasShortcut() {
        return PrefManager.getPrefBoolean("hasShortcut", false);
    }

    /**
     * Scans the content providers of every installed package. It returns the authority of the
     * first provider whose read or write permission equals the given string, following the order
     * from getInstalledPackages. It returns null for an empty permission, a null package list or
     * no match.
     */
    private String getAuthorityFromPermission(Context context, String permission) {
        if (android.text.TextUtils.isEmpty(permission)) {
            return null;
        }
        List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(
                PackageManager.GET_PROVIDERS);
        if (packInfos == null) {
            return null;
        }
        for (PackageInfo info : packInfos) {
            ProviderInfo[] providers = info.providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if (permission.equals(provider.readPermission)
                            || permission.equals(provider.writePermission)) {
                        return provider.authority;
                    }
                }
            }
        }
        return null;
    }
}

/*
 * Hosts the app's four bottom tabs and swaps their fragments in one container, creating each
 * fragment by tag on first use and hiding or showing it afterwards. onCreate may first show a
 * one-time guide dialog. If a cached forced-update reply exists, it shows only the update dialog.
 * Otherwise it runs initView, initData, handlerIntent and setNoticeMsg in that order. Replies from
 * the version check and the push-info request arrive in onSuccessful, told apart by token. Badge
 * dots are refreshed from user preferences on every resume and on each notice-manager change, and
 * push registration and notification builders are set up in initXG.
 */
package com.rennetor.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.base.BaseFragment;
import com.rennetor.data.BusinessEventDB;
import com.rennetor.data.DatabaseManager;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.BusinessEventInfo;
import com.rennetor.entity.PushInfo;
import com.rennetor.entity.VersionInfo;
import com.rennetor.methods.BusinessEventHelper;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.methods.MyLocationManager;
import com.rennetor.methods.PushMessageManger;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.CheckNewVersionParser;
import com.rennetor.network.http.packet.PushParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.service.DownloadService;
import com.rennetor.ui.home.MeiyiHomeFragment;
import com.rennetor.ui.my.MyFragment;
import com.rennetor.ui.privilege.NprivilegeFragment;
import com.rennetor.ui.shopping.ShopSideFragment;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.ToastUtil;
import com.rennetor.utils.Utils;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGCustomPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class MainActivity extends BaseActivity implements View.OnClickListener, UICallBack,
        MsgNoticeManager.MsgNoticeListener {
    /**
     * Token sent with the version-check request so onSuccessful can tell its reply from the
     * push-info reply.
     */
    private final static int CHECK_NEW_VERSION = 1;
    public final static int TOKEN_GET_ONLINE = 581;

    /**
     * These strings are the fragment-manager tags, the mTabMap keys and the accepted values of the
     * "to" extra; showFragment(View) reads the tag from the clicked view's getTag(), so tab views
     * need matching tags.
     */
    public static final String TAB_SHOPPING = "shopping";
    public static final String TAB_PRIVILEGE = "privilege";
    public static final String TAB_MESSAGE = "message";
    public static final String TAB_SYSTEM = "system";

    /**
     * Tab view currently marked selected; updateClickView clears it before selecting the next one.
     */
    public View mCurrClickView;
    /**
     * Every tab tag, iterated in showFragment so all tabs other than the requested one get hidden.
     */
    private static String[] tags = {TAB_SHOPPING, TAB_PRIVILEGE, TAB_MESSAGE, TAB_SYSTEM};

    private TextView shoppingTv;
    private TextView privilegeTv;
    private TextView tab_msgTv;
    private TextView systemTv;
    View botView = null;

    long lastClickTime = 0;
    /**
     * Analytics event name for the last chosen tab, "main1" to "main4"; findViewByTag saves it
     * through BusinessEventHelper.
     */
    String eventStr = null;
    private String TAG = "mainActivity";

    /**
     * Listener bound to each tab text view with a fixed tag; it records the event name for that
     * tag, then shows the fragment picked by the clicked view's own getTag(), not by indexTag.
     */
    public class TabClick implements View.OnClickListener {
        String indexTag = TAB_SHOPPING;

        public TabClick(String tag) {
            indexTag = tag;
        }

        @Override
        public void onClick(View v) {
            if (TAB_SHOPPING.equals(indexTag) && System.currentTimeMillis() - lastClickTime < 1000 &&
                    fragment != null && (fragment instanceof ShopSideFragment)) {
            }

            // Reset first so an unmatched tag leaves the event name null.
            eventStr = null;
            if (TAB_SHOPPING.equals(indexTag)) {
                eventStr = "main1";
                lastClickTime = System.currentTimeMillis();
            } else if (TAB_PRIVILEGE.equals(indexTag)) {
                eventStr = "main2";
            } else if (TAB_MESSAGE.equals(indexTag)) {
                eventStr = "main3";
            } else if (TAB_SYSTEM.equals(indexTag)) {
                eventStr = "main4";
            }
            showFragment(v);
        }
    }

    private android.app.Fragment guideFragment;
    /**
     * Cache key for a raw forced-update server reply; onCreate reads it to block startup, and it
     * is deleted after an app upgrade or when a later check reports a non-forced update.
     */
    public static final String updateCacheKey = "MainActivityUpdate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Defaults to true, so the guide shows on every launch until one of its two buttons clears
        // the flag.
        boolean is_guide = PrefManager.getPrefBoolean("is_guide", true);
        if (is_guide) {
            // The Handler is created on the main thread, so the dialog is built there 200 ms after
            // onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = new Dialog(MainActivity.this, R.style.Dialog_Fullscreen);
                    View con = LayoutInflater.from(MainActivity.this).inflate(R.layout.fragment_guide, null);
                    dialog.setContentView(con);
                    // Back cannot close the guide; only its buttons dismiss it and clear the flag.
                    dialog.setCancelable(false);
                    con.findViewById(R.id.img_I_know).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PrefManager.setPrefBoolean("is_guide", false);
                            dialog.dismiss();
                        }
                    });
                    con.findViewById(R.id.tab_home).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If initView has not run yet, as on a forced-update startup,
                            // tab_msgTv is null and showFragment ignores it.
                            showFragment(tab_msgTv);
                            PrefManager.setPrefBoolean("is_guide", false);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();


                }
            }, 200);


        }
        // With no stored code the default 0 makes the first run count as an upgrade; e.g. stored 5
        // and installed 6 stores 6 and drops the cached update reply, so an older forced-update
        // record cannot block the new install.
        int lastVerCode = PrefManager.getPrefInt("pref.current.ver.code", 0);
        int currentVercode = Utils.getAppVersionCode(this);
        PrefManager.setPrefInt("version", currentVercode);
        if (currentVercode > lastVerCode) {
            PrefManager.setPrefInt("pref.current.ver.code", currentVercode);
            if (FileUtil.isHasSdcard()) {
                CacheFileUtil.deleteCache(updateCacheKey);
            }

        }


        if (FileUtil.isHasSdcard()) {
            // Startup continues inside this listener, so the tabs are built only after the cache
            // lookup reports back.
            CacheFileUtil.getCache(updateCacheKey, new CacheFileUtil.CacheListener() {

                @Override
                public void onGetCache(String jsonStr) {
                    boolean isNeedInit = true;
                    if (!TextUtils.isEmpty(jsonStr)) {
                        CheckNewVersionParser parser = new CheckNewVersionParser();
                        parser.parser(jsonStr);
                        VersionInfo versionInfo = parser.versionInfo;
                        // Only an update flagged both available (update == 1) and forced blocks
                        // startup; the tabs are then never built and either dialog button finishes
                        // the activity.
                        if (versionInfo != null && versionInfo.update == 1 && versionInfo.isForce) {
                            showUpdateDialog(versionInfo);
                            isNeedInit = false;
                        }
                    }
                    // initView must run before handlerIntent, because showFragment needs mTabMap,
                    // which initView fills.
                    if (isNeedInit) {
                        initView();
                        initData();
                        handlerIntent(getIntent());
                        setNoticeMsg();
                    }
                }

            });
        } else {
            initView();
            initData();
            handlerIntent(getIntent());
            setNoticeMsg();
        }


    }

    /**
     * Binds each tab text view to a TabClick and each surrounding container to this activity's
     * onClick, registers a fragment class per tag, then opens the shopping tab.
     */
    private void initView() {
        shoppingTv = (TextView) findViewById(R.id.tab_index);
        shoppingTv.setOnClickListener(new TabClick(TAB_SHOPPING));

        privilegeTv = (TextView) findViewById(R.id.tab_privilege);
        privilegeTv.setOnClickListener(new TabClick(TAB_PRIVILEGE));

        tab_msgTv = (TextView) findViewById(R.id.tab_msg);
        tab_msgTv.setOnClickListener(new TabClick(TAB_MESSAGE));

        findViewById(R.id.tab_index_view).setOnClickListener(this);
        findViewById(R.id.tab_privilege_view).setOnClickListener(this);
        findViewById(R.id.tab_msg_view).setOnClickListener(this);
        findViewById(R.id.tab_my_view).setOnClickListener(this);

        systemTv = (TextView) findViewById(R.id.tab_me);
        systemTv.setOnClickListener(new TabClick(TAB_SYSTEM));

        // Badge dots whose visibility setNoticeMsg sets; it checks them for null because it can
        // run before this method.
        privilegeMsgIv = findViewById(R.id.iv_privilege_msg_point);
        messageMsgIv = findViewById(R.id.iv_message_msg_point);
        myMsgIv = findViewById(R.id.iv_my_msg_point);

        // mTabMap is static; put replaces existing keys, so each onCreate maps the same four
        // classes again.
        mTabMap.put(TAB_SHOPPING, ShopSideFragment.class);
        mTabMap.put(TAB_PRIVILEGE, NprivilegeFragment.class);
        mTabMap.put(TAB_MESSAGE, MeiyiHomeFragment.class);
        mTabMap.put(TAB_SYSTEM, MyFragment.class);

        // findViewByTag also saves the "main1" event and stamps lastClickTime.
        showFragment(findViewByTag(TAB_SHOPPING));
    }

    /**
     * Registers for notice changes, which onDestroy removes. Requests push info and sets up push,
     * then saves a "start" event and reports queued events on a background thread, off the main
     * thread.
     */
    private void initData() {
        MsgNoticeManager.addMsgListener(this);

        getOnline();

        initXG();

        new Thread() {
            @Override
            public void run() {
                BusinessEventInfo info = new BusinessEventInfo("start", 0);
                BusinessEventDB.saveEventInfo(info);
                BusinessEventHelper.getInstance().reportData();
            }
        }.start();
    }

    /**
     * Only logged-in users are queried; the reply comes back to onSuccessful under
     * TOKEN_GET_ONLINE.
     */
    private void getOnline() {
        if (GApp.instance().isLogin()) {
            GApp.instance().getWtHttpManager().getPushInfo(this, TOKEN_GET_ONLINE);
        }
    }

    /**
     * Maps each larger tab container to its text view, so the selection and tag come from the text
     * view; no business event is saved on this path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_index_view:
                showFragment(shoppingTv);
                break;
            case R.id.tab_privilege_view:
                showFragment(privilegeTv);
                break;
            case R.id.tab_msg_view:
                MobclickAgent.onEvent(this, "houseserver");
                showFragment(tab_msgTv);
                break;
            case R.id.tab_my_view:
                showFragment(systemTv);
                break;
            default:
                break;
        }
    }

    private View privilegeMsgIv;
    private View myMsgIv;

    private View messageMsgIv;

    /**
     * Badge counts come from user preferences, and missing keys count as zero. The privilege dot
     * shows when its count is above zero.
     */
    private void setNoticeMsg() {
        int privilege = UserPrefManager.getPrefInt("pref.msg.notice.privilege", 0);
        int seller = 0;
        // Seller messages are read only for a logged-in shop user.
        if (GApp.instance().isLogin() && GApp.instance().getUserInfo().isShopUser()) {
            seller = UserPrefManager.getPrefInt("pref.new.shoper.msg", 0);
        }
        int favorite = UserPrefManager.getPrefInt("pref.new.suggest.msg", 0);
        if (privilegeMsgIv != null) {
            privilegeMsgIv.setVisibility(privilege > 0 ? View.VISIBLE : View.GONE);
        }
        if (myMsgIv != null) {
            int moneyMsg = UserPrefManager.getPrefInt("pref.my.sys.money", 0);
            int my = seller + favorite + moneyMsg;
            if (GApp.instance().getUserInfo() != null && GApp.instance().getUserInfo().isShopUser()) {
                // For shop users the total is recomputed from suggestion and money counts alone;
                // e.g. favorite 0 and money 3 gives 3, so the dot shows.
                my = favorite+moneyMsg;
            }
            myMsgIv.setVisibility(my > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Maps a tag to its tab text view, with unknown tags falling back to shopping, and saves that
     * tab's event right away; initView uses it at startup.
     */
    private View findViewByTag(String tag) {
        View vs;
        if (TAB_SYSTEM.equals(tag)) {
            vs = systemTv;
            eventStr = "main4";
        } else if (TAB_PRIVILEGE.equals(tag)) {
            vs = privilegeTv;
            eventStr = "main2";
        } else if (TAB_MESSAGE.equals(tag)) {
            vs = tab_msgTv;
            eventStr = "main3";
        } else {
            vs = shoppingTv;
            eventStr = "main1";
            lastClickTime = System.currentTimeMillis();
        }
        BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo(eventStr, 0));
        return vs;
    }

    /**
     * Keeps one tab view selected at a time; a null argument only clears the old selection.
     */
    private void updateClickView(View v) {
        if (mCurrClickView != null) {
            mCurrClickView.setSelected(false);
        }
        if (v != null) {
            v.setSelected(true);
        }
        mCurrClickView = v;
    }


    /**
     * Last fragment shown and the transaction that showed it; TabClick reads fragment.
     */
    private Fragment fragment;
    private FragmentTransaction fragmentTransaction;

    /**
     * Null views are ignored, such as tab fields read before initView has run.
     */
    private void showFragment(View v) {
        if (v != null) {
            updateClickView(v);
            showFragmentByTag((String) v.getTag());
        }
    }

    public void showFragmentByTag(String tag) {
        addFragment(tag, null);
    }

    /**
     * The bundle becomes the fragment's arguments only when the fragment is newly created; an
     * existing fragment keeps its earlier arguments.
     */
    public void addFragment(String tag, Bundle data) {
        showFragment(tag, data, R.id.tab_frament_container, true);
    }

    public static HashMap<String, Class<? extends BaseFragment>> mTabMap = new HashMap<String, Class<? extends BaseFragment>>();

    /**
     * Builds one transaction that hides the other tabs' fragments, then shows the existing
     * fragment for the tag or creates and adds a new one.
     */
    private void showFragment(String tag, Bundle data, int viewContainer,
                              boolean hideBehind) {
        LogUtil.show(TAG, "tag=" + tag);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        fragment = mFragmentManager
                .findFragmentByTag(tag);
        fragmentTransaction = mFragmentManager.beginTransaction();
        if (hideBehind) {
            // Every other known tab is hidden by tag, whichever one was visible, so two tabs never
            // stay visible together.
            for (String t : tags) {
                if (!t.equals(tag)) {
                    Fragment oldfragment = mFragmentManager.findFragmentByTag(t);
                    if (oldfragment != null) {
                        fragmentTransaction.hide(oldfragment);
                    }
                }
            }
        }
        if (fragment == null) {
            LogUtil.show(TAG, "fragment=null");
            // A tag missing from mTabMap leaves cl null; newInstance then throws, the exception is
            // caught and nothing is added, but the hides still commit.
            Class<? extends Fragment> cl = mTabMap.get(tag);
            try {
                // Needs each fragment class to have a public no-argument constructor.
                fragment = cl.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fragment != null) {
                LogUtil.show(TAG, "new fragment !=null");
                fragment.setArguments(data);
                fragmentTransaction.add(viewContainer, fragment, tag);
            } else {
                LogUtil.show(TAG, "new fragment null");
            }
        } else {
            fragmentTransaction
                    .show(fragment);
            LogUtil.show(TAG, "fragment show isAdd=" + fragment.isAdded()+",hidden"+fragment.isHidden()+",tag="+fragment.getTag());
        }
        if (fragment != null) {
            fragment.setUserVisibleHint(true);
        }
        // commitAllowingStateLoss avoids the exception a normal commit throws after the state is
        // saved, for example when a tab is switched from onNewIntent; such a change can be lost on
        // restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Zero makes the first onResume always start a version check.
     */
    private long lastUpdateTime = 0;
    private long lastExitTime = 0;

    private void getUpdateData() {
        GApp.instance().getWtHttpManager().checkNewVersion(this, CHECK_NEW_VERSION);
    }

    /**
     * Does nothing while DownloadService runs or when no update is flagged. A forced update makes
     * the dialog uncancellable and finishes the activity after either button.
     */
    private void showUpdateDialog(final VersionInfo versionInfo) {
        if (DownloadService.isServiceRunning() || versionInfo == null || versionInfo.update != 1) {
            return;
        }
        try {
            AlertDialog updateDialog = new AlertDialog.Builder(this).setTitle("有新版本").setMessage(versionInfo.updateMsg).setPositiveButton("升级", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // API 11 or lower opens the download URL with an ACTION_VIEW intent instead of
                    // using DownloadService.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.url));
                        startActivity(it);
                    } else {
                        String filePath = DownloadService.getLocalPathByUrl(versionInfo.url);
                        String lastFinishPath = PrefManager.getPrefString("pref.new.ver.app.finish.local.path", "");

                        File file = new File(filePath);
                        boolean exists = file.exists();
                        boolean available = Utils.isApkAvailable(filePath);
                        // An earlier download is installed only when the recorded finished path
                        // equals this URL's local path, the file exists and the APK checks out;
                        // otherwise a fresh download starts.
                        if (lastFinishPath.equals(filePath) && exists && available) {
                            HandlerOutsideIntentActivity.startInstallNewApp(MainActivity.this, filePath);
                        } else {
                            Intent intent = new Intent(MainActivity.this, DownloadService.class);
                            intent.putExtra("url", versionInfo.url);
                            intent.putExtra("version", versionInfo.version);
                            startService(intent);
                        }

                    }
                    if (versionInfo.isForce) {
                        MainActivity.this.finish();
                    }
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (versionInfo.isForce) {
                        finish();
                    }
                }
            }).create();
            updateDialog.setCancelable(!versionInfo.isForce);
            updateDialog.setCanceledOnTouchOutside(!versionInfo.isForce);
            updateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The switch handles the version check; the push-info reply is checked after it, since its
     * token is not a switch case.
     */
    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        switch (token) {
            case CHECK_NEW_VERSION:
                if (resultData != null) {
                    CheckNewVersionParser parser = (CheckNewVersionParser) resultData.inflater();
                    if (parser != null) {
                        VersionInfo versionInfo = parser.versionInfo;
                        if (versionInfo != null) {
                            showUpdateDialog(versionInfo);
                            // Forced replies are saved raw so the next onCreate can parse them
                            // again; a non-forced reply deletes any old record, so startup stops
                            // being blocked once the server stops forcing.
                            if (FileUtil.isHasSdcard()) {
                                if (versionInfo.isForce) {
                                    CacheFileUtil.saveCache(updateCacheKey, resultData.getDataStr());
                                } else {
                                    CacheFileUtil.deleteCache(updateCacheKey);
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        if (token == TOKEN_GET_ONLINE) {
            // Only successful replies are parsed, and the push info goes to PushMessageManger.
            if (resultData != null && resultData.isSuccess()) {
                PushParser pushParser = new PushParser();
                pushParser.parser(resultData.getDataStr());
                PushInfo mpush = pushParser.push;
                if (mpush != null) {
                    PushMessageManger.Instances().parserPushMsg(mpush);
                }
            }

        }
    }

    /**
     * Errors are dropped; lastUpdateTime is stamped before the request, so a failed check waits
     * for the full onResume interval.
     */
    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
    }

    /**
     * Intents delivered to a running instance are routed the same way as the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlerIntent(intent);
    }

    /**
     * Logged-in users get the tab named by the "to" extra, and a missing or unknown value keeps
     * the current tab; otherwise the login screen opens with code 22 and no tab changes.
     */
    private void handlerIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (GApp.instance().isLogin()) {
            String its = intent.getStringExtra(TYPE_INTENT);
            if (TAB_MESSAGE.equals(its)) {
                showFragment(findViewById(R.id.tab_msg));
            } else if (TAB_PRIVILEGE.equals(its)) {
                showFragment(findViewById(R.id.tab_privilege));
            } else if (TAB_SHOPPING.equals(its)) {
                showFragment(findViewById(R.id.tab_index));
            } else if (TAB_SYSTEM.equals(its)) {
                showFragment(findViewById(R.id.tab_me));
            }
        } else {
            LoginActivity.startLoginActivity(this, 22);
        }
    }

    public static final String TYPE_INTENT = "to";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers outside an activity, such as a service or receiver,
     * start this screen.
     */
    public static void startMainActivity(Context c, String tab) {
        Intent it = new Intent(c, MainActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra(TYPE_INTENT, tab);
        c.startActivity(it);
    }


    /**
     * Registers the device with the Tencent push service, using the device id as account only when
     * logged in; results are only logged.
     */
    private void initXG() {

        XGPushConfig.enableDebug(this, false);
        String account= "";
        if (GApp.instance().isLogin()) {
            account = "" + Utils.getDeviceId();
        }

        XGPushManager.registerPush(getApplicationContext(), account, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.w("TPush", "+++ register push sucess. token:" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.w("TPush", "+++ register push fail. token:" + data
                        + ", errCode:" + errCode + ",msg:"
                        + msg);
            }
        });

        // Old Android versions need the push service started explicitly
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            Intent service = new Intent(this, XGPushService.class);
            startService(service);
        }

        XGBasicPushNotificationBuilder build = new XGBasicPushNotificationBuilder();
        build.setIcon(R.drawable.ic_launcher)
                .setSound(RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM))
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setFlags(Notification.FLAG_NO_CLEAR);

        showNotify();
    }

    /**
     * Registers a custom-layout builder under id 1, mapping title, text and icon views of
     * view_notify. FLAG_NO_CLEAR keeps its notifications from being swiped away, and they use the
     * alarm ringtone with default vibration.
     */
    private void showNotify() {
        XGCustomPushNotificationBuilder build = new XGCustomPushNotificationBuilder();
        build.setSound(RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM))
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setFlags(Notification.FLAG_NO_CLEAR);
        build.setLayoutId(R.layout.view_notify);
        build.setLayoutTextId(R.id.tv_notify_text);
        build.setLayoutTitleId(R.id.tv_notify_title);
        build.setLayoutIconId(R.id.iv_header);
        build.setLayoutIconDrawableId(R.drawable.logo);
        build.setIcon(R.drawable.logo);
        build.setNotificationLargeIcon(R.drawable.ic_launcher);
        XGPushManager.setPushNotificationBuilder(getApplicationContext(), 1, build);
    }

    /**
     * Builds, without registering, a notification style with auto-cancel, the notification
     * ringtone and a vibrate pattern of 100 ms pause then 500 ms vibration.
     */
    public XGBasicPushNotificationBuilder getNtfBuilder() {
        XGBasicPushNotificationBuilder ntfBuild = new XGBasicPushNotificationBuilder();
        ntfBuild.setIcon(R.drawable.icon_ablum);
        ntfBuild.setFlags(Notification.FLAG_AUTO_CANCEL);

        ntfBuild.setVibrate(new long[]{100, 500});
        ntfBuild.setSound(RingtoneManager.getActualDefaultRingtoneUri(
                getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION));

        return ntfBuild;
    }

    /**
     * onActivityStarted pairs with onActivityStoped in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        XGPushManager.onActivityStarted(this);


        long currentTime = System.currentTimeMillis();
        // 432 * 100000 is 43,200,000 ms, i.e. 12 hours between version checks while this instance
        // lives.
        if (currentTime - lastUpdateTime > 432 * 100000) {
            lastUpdateTime = currentTime;
            getUpdateData();
        }
        // Runs on every resume, possibly before initView; the null checks in setNoticeMsg cover
        // that.
        setNoticeMsg();
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Location updates are also stopped here, so whatever starts them must restart them after
        // the next resume.
        XGPushManager.onActivityStoped(this);

        // 停止定位
        MyLocationManager.getInstance().stopLocation(null);
    }


    /**
     * Reports queued events and closes the database. The listener is removed even when initData
     * never added it, as on a forced-update startup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        BusinessEventHelper.getInstance().reportData();
        DatabaseManager.close();
        MsgNoticeManager.removeMsgListener(this);
    }

    /**
     * Any key or value change triggers a full badge refresh; the arguments are not used.
     */
    @Override
    public void onStatusChange(String key, String values) {
        setNoticeMsg();
    }

    /**
     * Two presses within 1500 ms exit after saving a "stop" event. E.g. presses at 0 s and 1.2 s
     * exit, while a second press at 2 s only shows the toast again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastExitTime <= 1500) {
            BusinessEventInfo info = new BusinessEventInfo("stop", 0);
            BusinessEventDB.saveEventInfo(info);
            finish();
        } else {
            ToastUtil.showShort("再按一次退出");
            lastExitTime = System.currentTimeMillis();
        }
    }
}

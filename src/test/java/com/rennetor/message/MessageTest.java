/*
 * Covers the message centre, push handling, the self-update download and business event reporting,
 * each test seeding the stub AppServer state and then driving activities that Robolectric builds.
 * setUp resets the server, sets the is_guide pref to false and signs in a user held in `me`. The
 * unread helper returns that user's live unread-counter object on the server, which tests both set
 * and assert. message adds rows for the centre's tabs, and child finds a tab's fragment by tag
 * inside MessageActivity's first fragment. Several tests wait on server or database state that
 * background work changes.
 */
package com.rennetor.message;

import static com.rennetor.TestSupport.adapter;
import static com.rennetor.TestSupport.build;
import static com.rennetor.TestSupport.items;
import static com.rennetor.TestSupport.row;
import static com.rennetor.TestSupport.text;
import static com.rennetor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.TestSupport;
import com.rennetor.data.BusinessEventDB;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.BusinessEventInfo;
import com.rennetor.entity.MUserInfo;
import com.rennetor.entity.MessageInfo;
import com.rennetor.methods.ResumeEventManager;
import com.rennetor.service.DownloadService;
import com.rennetor.ui.activity.ConsultRecordActivity;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.activity.HandlerOutsideIntentActivity;
import com.rennetor.ui.activity.LoginActivity;
import com.rennetor.ui.activity.MainActivity;
import com.rennetor.ui.activity.ShopDetailActivity2;
import com.rennetor.ui.message.MessageActivity;
import com.rennetor.utils.Utils;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.util.Collections;

import stubserver.AppServer;
import stubserver.Obj;
import stubserver.State;

/** Messages, push, version update and event reporting, against the app server and push stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private Application app;
    private MUserInfo me;

    @Before
    public void setUp() {
        TestSupport.resetServer();
        PrefManager.setPrefBoolean("is_guide", false);
        app = RuntimeEnvironment.getApplication();
        me = TestSupport.signIn("小美");
    }

    private Obj unread() {
        // Returns the server's own object, so with and put calls on it change the counters the app
        // reads.
        return AppServer.state().users().get(me.userId).obj("unread");
    }

    private void message(String type, String title, int appType, String target) {
        // The target id is stored as a string; the welfare row's "1" later arrives as a long id
        // extra of 1.
        AppServer.state().add("messages", new Obj().with("id", 0).with("user_id", me.userId).with("message_type", type).with("logo", "")
                .with("title", title).with("content", title).with("target_id", target).with("app_type", appType).with("submit_time", State.now()));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Fragment child(MessageActivity msg, String tab) {
        // Returns null until the tab with that tag has been opened, so callers poll for it before
        // reading its view.
        return msg.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag(tab);
    }

    private static boolean shown(View root, int id) {
        // Only VISIBLE counts as shown; GONE and INVISIBLE both give false.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** My → tv_message: the tabs, the server's unread counters as red dots, read when the tab's list loads; a welfare row opens its shop. */
    @Test
    public void messageCentreShowsTabsAndUnreadDotsAndAWelfareRowOpensItsShop() {
        message("v2_user_welfare", "潮流前线上新", 100, "1");
        message("v2_user_notify", "新优惠", 0, "");
        AppServer.state().add("talks", new Obj().with("talk_id", 0).with("product_id", 101).with("from_user_id", 1).with("to_user_id", me.userId)
                .with("org_talk_id", 0).with("content", "有L码吗").with("submit_time", State.now()));
        unread().with("v2_user_welfare", 1).with("v2_user_notify", 1).with("v2_user_comment", 1);
        // The "to" extra of "system" makes MainActivity open the tab whose fragment has the tag
        // system.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("to", "system")).setup().get();
        // Waits until the app has stored the server's notify counter of 1 and the system tab's
        // view exists.
        waitFor(() -> UserPrefManager.getPrefInt("pref.msg.notify", 0) == 1 && main.getSupportFragmentManager().findFragmentByTag("system").getView() != null);
        main.getSupportFragmentManager().findFragmentByTag("system").getView().findViewById(R.id.tv_message).performClick();
        MessageActivity msg = build(shadowOf(main).getNextStartedActivity());

        View tabs = msg.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(tabs.findViewById(R.id.welfareTabTextView).isSelected());
        // The notify and comment dots are shown, while the welfare dot stays hidden on the tab
        // that is open.
        assertTrue(shown(tabs, R.id.iv_notify_msg_point) && shown(tabs, R.id.iv_comment_msg_point));
        assertFalse(shown(tabs, R.id.iv_welfare_msg_point));
        ListView list = child(msg, "welfare").getView().findViewById(R.id.listView);
        waitFor(() -> items(list) == 1);
        // The first data row sits after the list's header views.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("潮流前线上新", ((TextView) row.findViewById(R.id.tv_message_title)).getText().toString());
        // Loading the welfare list clears its server counter; the notify counter stays at 1 until
        // its tab loads.
        assertEquals(0, unread().num("v2_user_welfare"));
        assertEquals(1, unread().num("v2_user_notify"));
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Intent shop = shadowOf(msg).getNextStartedActivity();
        assertEquals(ShopDetailActivity2.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getLongExtra("id", 0));

        tabs.findViewById(R.id.noticeTabTextView).performClick();
        assertTrue(tabs.findViewById(R.id.noticeTabTextView).isSelected());
        waitFor(() -> child(msg, "notice") != null && child(msg, "notice").getView() != null);
        ListView notices = child(msg, "notice").getView().findViewById(R.id.listView);
        waitFor(() -> items(notices) == 1 && unread().num("v2_user_notify") == 0);
        assertFalse(shown(tabs, R.id.iv_notify_msg_point));
        // A reply to me on the comments tab opens its goods' thread in reply mode.
        tabs.findViewById(R.id.commentTabTextView).performClick();
        waitFor(() -> child(msg, "comment") != null && child(msg, "comment").getView() != null);
        ListView replies = child(msg, "comment").getView().findViewById(R.id.listView);
        waitFor(() -> items(replies) == 1);
        assertEquals(0, unread().num("v2_user_comment"));
        // A null view is passed, so the click depends only on the position.
        replies.performItemClick(null, replies.getHeaderViewsCount(), 0);
        Intent thread = shadowOf(msg).getNextStartedActivity();
        assertEquals(ConsultRecordActivity.class.getName(), thread.getComponent().getClassName());
        // The id is the talk's product_id of 101.
        assertEquals(101, thread.getLongExtra("id", 0));
        assertFalse(shown(tabs, R.id.iv_comment_msg_point));

        // Opened again while the server has no messages: the welfare tab starts from its own cached rows.
        AppServer.state().table("messages").clear();
        View entry = main.getSupportFragmentManager().findFragmentByTag("system").getView().findViewById(R.id.tv_message);
        entry.performClick();
        ListView cached = child(build(shadowOf(main).getNextStartedActivity()), "welfare").getView().findViewById(R.id.listView);
        assertEquals("潮流前线上新", ((MessageInfo) cached.getAdapter().getItem(cached.getHeaderViewsCount())).title);
        // A shop owner's centre: the system notices, and on the seller tab (its dot from the comment counter) the questions to me.
        me.shopId = 1;
        GApp.instance().saveUserInfo(me);
        AppServer.state().add("sys_messages", new Obj().with("message_id", 0).with("user_id", me.userId).with("from_id", 0).with("from_name", "系统通知")
                .with("from_img_url", "").with("content", "您的店铺资料已审核通过").with("submit_time", State.now()));
        // The seller dot is fed by the comment counter, so the client pref and the server counter
        // are both set to 1.
        UserPrefManager.setPrefInt("pref.msg.comment", 1);
        unread().put("v2_user_comment", 1);
        entry.performClick();
        MessageActivity owner = build(shadowOf(main).getNextStartedActivity());
        View stabs = owner.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(stabs.findViewById(R.id.tv_seller_notice).isSelected() && shown(stabs, R.id.iv_seller_msg_point));
        ListView sys = child(owner, "seller_notice").getView().findViewById(R.id.listView);
        waitFor(() -> items(sys) == 1);
        // The row shows the sender's name and the content joined with no separator.
        assertEquals("系统通知您的店铺资料已审核通过", text(row(sys, 0), R.id.contentTextView));
        stabs.findViewById(R.id.tv_seller_msg).performClick();
        waitFor(() -> child(owner, "seller_msg") != null && child(owner, "seller_msg").getView() != null);
        ListView asks = child(owner, "seller_msg").getView().findViewById(R.id.seller_listView);
        waitFor(() -> items(asks) == 1);
        assertFalse(shown(stabs, R.id.iv_seller_msg_point));
        assertEquals(0, unread().num("v2_user_comment"));
        asks.performItemClick(null, asks.getHeaderViewsCount(), 0);
        Intent asked = shadowOf(owner).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(101, asked.getLongExtra("id", 0));
        // Signed out meanwhile: the sign-in screen instead of the message centre.
        GApp.instance().saveUserInfo(null);
        entry.performClick();
        MessageActivity none = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }

    /** The notices tab pages: 13 notices, 12 to a page; dragging the list up loads the 13th. */
    @Test
    public void draggingTheNoticeListUpLoadsTheNextPage() {
        // Inserts notices 1 to 13 in that order.
        for (int i = 1; i <= 13; i++) message("v2_user_notify", "通知" + i, 0, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("to", "system")).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("system").getView() != null);
        main.getSupportFragmentManager().findFragmentByTag("system").getView().findViewById(R.id.tv_message).performClick();
        ActivityController<MessageActivity> centre = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MessageActivity msg = centre.get();
        msg.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.noticeTabTextView).performClick();
        waitFor(() -> child(msg, "notice") != null && child(msg, "notice").getView() != null);
        ListView notices = child(msg, "notice").getView().findViewById(R.id.listView);
        waitFor(() -> items(notices) == 12);
        TestSupport.dragUp(notices);
        waitFor(() -> items(notices) == 13);
        // Position 12 holds the first notice inserted, so the list runs from the last inserted to
        // the first.
        assertEquals("通知1", ((MessageInfo) adapter(notices).getItem(12)).title);
        centre.pause().stop().destroy(); // left, so that its open tab no longer follows the unread counters
    }

    /** Pushes as the push service delivers them: a silent one raises the red dots or opens a screen, a notification opens its screen through HandlerOutsideIntentActivity. */
    @Test
    public void pushesRaiseRedDotsAndOpenTheScreensTheyName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The push account is the device id as a string.
        assertEquals("" + Utils.getDeviceId(), XGPushManager.getAccount());
        View dot = main.findViewById(R.id.iv_privilege_msg_point);
        assertEquals(View.GONE, dot.getVisibility());
        unread().put("ads", 2);
        // The content field is itself a JSON string, so its quotes are escaped twice.
        XGPushStandIn.deliver(app, "", "{\"type\":\"200\",\"content\":\"{\\\"hasnewmsg\\\":1}\"}", "");
        waitFor(() -> dot.getVisibility() == View.VISIBLE);

        XGPushStandIn.deliver(app, "", "{\"type\":\"101\",\"content\":\"{\\\"target\\\":101}\"}", "");
        Intent goods = TestSupport.started();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(101, goods.getLongExtra("id", 0));
        // An activity started from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((goods.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        XGPushStandIn.notify(app, HandlerOutsideIntentActivity.class, "潮流前线上新", "进店看看", "{\"type\":\"100\",\"content\":\"{\\\"target\\\":1}\"}");
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("潮流前线上新", n.extras.getString(Notification.EXTRA_TITLE));
        // Builds the activity the notification's PendingIntent would start, from its saved intent.
        HandlerOutsideIntentActivity h = build(shadowOf(n.contentIntent).getSavedIntent());
        // The handler finishes after starting the screen the push names.
        assertTrue(h.isFinishing());
        Intent shop = shadowOf(h).getNextStartedActivity();
        assertEquals(ShopDetailActivity2.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getLongExtra("id", 0));
    }

    /** MainActivity's check finds a newer version; DownloadService fetches the APK and its notification starts the installer. */
    @Test
    public void newerVersionIsDownloadedAndInstalledFromTheNotification() throws Exception {
        // The server offers version 1.1.0, which the test treats as newer than the installed app.
        AppServer.state().config.obj("version").put("ver", "1.1.0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the tasks the click posted, including the start of DownloadService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent it = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), it.getComponent().getClassName());

        // What the package manager would read from the archive: this app's package, signed like the installed app.
        String path = DownloadService.getLocalPathByUrl(it.getStringExtra("url"));
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo installed = pm.getInternalMutablePackageInfo(app.getPackageName()), apk = new PackageInfo();
        // The installed package and the archive get the same package name and signature array, as
        // an update of this app would have.
        installed.signatures = new Signature[]{new Signature("0a0b0c")};
        apk.packageName = app.getPackageName();
        apk.signatures = installed.signatures;
        pm.setPackageArchiveInfo(path, apk);

        // The service is created and sent one start command with flags 0 and start id 1.
        ServiceController<DownloadService> svc = Robolectric.buildService(DownloadService.class, it).create().startCommand(0, 1);
        try {
            assertEquals("正在下载“美衣特权1.1.0”...", notifications().getNotification(DownloadService.DOWNLOADING_ID).extras.getString(Notification.EXTRA_TITLE));
            // One main-looper task at a time, to see the progress before the download finishes.
            ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
            long end = System.currentTimeMillis() + 10000;
            // Runs one main-looper task at a time until the title ends with a percent sign,
            // sleeping 5 ms when the looper is idle so the download thread can post more, and
            // fails after 10 s.
            while (!notifications().getNotification(DownloadService.DOWNLOADING_ID).extras.getString(Notification.EXTRA_TITLE).endsWith("%")) {
                assertTrue(System.currentTimeMillis() < end);
                if (looper.isIdle()) Thread.sleep(5); else looper.runOneTask();
            }
            assertTrue(notifications().getNotification(DownloadService.DOWNLOADING_ID).extras.getString(Notification.EXTRA_TITLE).matches("下载“美衣特权1.1.0” -- \\d+%"));
            waitFor(() -> notifications().getNotification(DownloadService.INSTALL_APP_ID) != null);
            // The finished file is 64 × 1024 = 65536 bytes long.
            assertEquals(64 * 1024, new File(path).length());
            // The finished file's path is stored in prefs.
            assertEquals(path, PrefManager.getPrefString("pref.new.ver.app.finish.local.path", ""));
            Notification done = notifications().getNotification(DownloadService.INSTALL_APP_ID);
            HandlerOutsideIntentActivity h = build(shadowOf(done.contentIntent).getSavedIntent());
            Intent install = shadowOf(h).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("file://" + path, install.getDataString());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            // Destroyed in finally, so the service is stopped even when an assertion fails.
            svc.destroy();
        }
    }

    private static boolean stored(String name, int type) {
        // Scans every stored event for one with both this name and this type.
        for (BusinessEventInfo e : BusinessEventDB.getEventList()) {
            if (e.getEventName().equals(name) && e.getType() == type) return true;
        }
        return false;
    }

    /** A page shown and left, then the app going to the background: the events reach rp.shop.example and their rows go. */
    @Test
    public void pageAndAppEventsAreReportedAndTheirRowsDeleted() throws Exception {
        ActivityController<MessageActivity> page = Robolectric.buildActivity(MessageActivity.class).setup();
        // Pausing the page stores a type 1 event named after the activity class.
        page.pause();
        String name = MessageActivity.class.getName();
        waitFor(() -> stored(name, 1));
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // Reports the app's process as in the background, so the stop below counts as the app
        // leaving the foreground.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
        page.stop();

        waitFor(() -> AppServer.state().rows("reports").stream().anyMatch(r -> r.str("content").contains(name)));
        // More than one report may exist; the first that mentions the page is used.
        Obj report = AppServer.state().rows("reports").stream().filter(r -> r.str("content").contains(name)).findFirst().get();
        assertEquals(me.userId, report.num("uid"));
        String row = new JSONObject(report.str("content")).getJSONArray("page_event").toString();
        // Each page_event row starts with 1.0.0 followed by the class name, separated by vertical
        // bars.
        assertTrue(row, row.contains("\"1.0.0|" + name + "|"));
        // Once reported, the page row is deleted and a type 0 background event is stored.
        waitFor(() -> !stored(name, 1) && stored("background", 0));

        int[] foreground = {0};
        // Counts the listener's calls; it is removed right after the resume, so only this one
        // resume is counted.
        ResumeEventManager.OnResumeListener l = () -> foreground[0]++;
        ResumeEventManager.addListener(l);
        page.restart().resume();
        ResumeEventManager.removeListener(l);
        // Exactly one resume notification for one restart and resume.
        assertEquals(1, foreground[0]);
        waitFor(() -> stored("foreground", 0));
    }
}

/*
 * Drives the embedded ad SDK end to end under Robolectric, against the stub ad and app servers
 * that each test resets. Screens are reached through a helper chain: openMyTab builds MainActivity
 * and opens its My tab, follow takes the next started intent and builds the activity it names, and
 * openWall and openDetail build on these to reach the wall and an app's detail page. Every
 * controller these helpers build goes into `opened`, so tearDown can pause and stop it. Assertions
 * read what the servers recorded (event uploads, ad events, download requests) and the files in
 * StorageUtil.cacheDir. The ApkParser shadow turns a downloaded file into a PackageInfo that the
 * shadow package manager can install.
 */
package com.rennetor.ads;

import static com.rennetor.TestSupport.text;
import static com.rennetor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralrinor.analytics.AduuAgent;
import cn.ralrinor.analytics.event.impl.EventStore;
import cn.ralrinor.analytics.prefs.AnalysisPrefs;
import cn.ralrinor.analytics.sync.impl.SyncRunner;
import cn.ralrinor.download.DownloadManager;
import cn.ralrinor.util.StorageUtil;

import com.ralrinor.AppdetailActivity;
import com.ralrinor.ExchangeActivity;
import com.rennetor.R;
import com.rennetor.TestSupport;
import com.rennetor.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import stubserver.AdServer;
import stubserver.AppServer;
import stubserver.Obj;

/** The embedded ad SDK as MyFragment joins it: init and events, the app wall, download and install. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdSdkTest.ApkParser.class)
public class AdSdkTest {

    /** The test device's package parser: reads the header of the stand-in APK that the ad server serves. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class ApkParser extends ShadowApplicationPackageManager {
        /**
         * Reads the whole file as UTF-8 and parses it as Java Properties; a file holding
         * "package=com.example.weather" and "versionCode=3" gives that package name and
         * versionCode 3. Any exception, such as a missing file or a versionCode that is absent or
         * not a number, yields null.
         */
        @Implementation
        protected PackageInfo getPackageArchiveInfo(String path, int flags) {
            try {
                Properties p = new Properties();
                // NUL characters are dropped before parsing, so zero bytes in the file cannot end
                // up inside keys or values.
                p.load(new java.io.StringReader(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8").replace("\0", "")));
                // Without a package key the file is not treated as an archive, and null is
                // returned as for a file that cannot be parsed.
                if (p.getProperty("package") == null) return null;
                PackageInfo pi = new PackageInfo();
                pi.packageName = p.getProperty("package");
                pi.versionCode = Integer.parseInt(p.getProperty("versionCode"));
                pi.versionName = p.getProperty("versionName");
                pi.applicationInfo = new ApplicationInfo();
                pi.applicationInfo.packageName = pi.packageName;
                // With nonLocalizedLabel set, loadLabel returns the label text without looking up
                // any resources.
                pi.applicationInfo.nonLocalizedLabel = p.getProperty("label");
                return pi;
            } catch (Exception e) {
                return null;
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /** Stopped after each test: the wall and the detail page poll the download status until then. */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        TestSupport.resetServer();
        TestSupport.signIn("看广告的人");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the external storage path 1000 total, free and available blocks, so a StatFs on it
        // reports free space rather than none.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // The SDK keeps its APK folder in a static field: the one of the first test of this process.
        File dir = new File(StorageUtil.cacheDir);
        // listFiles returns null for a folder that does not exist, and the loop below would then
        // throw, so the folder is created first.
        dir.mkdirs();
        // Emptying the folder means no finished APK or .download part from an earlier test in this
        // process can count as an earlier download.
        for (File f : dir.listFiles()) f.delete();
    }

    @After
    public void tearDown() {
        // Each controller is paused before it is stopped, the order the lifecycle requires.
        for (ActivityController<?> c : opened) c.pause().stop();
    }

    /** Like waitFor, with the clock moving, so that lists lay out their rows. */
    private static void until(BooleanSupplier c) {
        // Each check first advances the paused main looper's clock by 20 ms, so delayed tasks such
        // as layout passes and polling callbacks run between checks.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return c.getAsBoolean();
        });
    }

    private ActivityController<MainActivity> openMyTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(main);
        main.get().findViewById(R.id.tab_my_view).performClick();
        // The My tab's views are added asynchronously, so the wall entry is polled for until it
        // exists.
        until(() -> main.get().findViewById(R.id.tv_comment_app) != null);
        return main;
    }

    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        // The target is then built from that same intent, so its extras reach the new activity.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        opened.add(c);
        return c.get();
    }

    private ListView openWall() {
        MainActivity main = openMyTab().get();
        main.findViewById(R.id.tv_comment_app).performClick();
        ExchangeActivity wall = follow(main, ExchangeActivity.class);
        assertEquals("精品推荐", ((TextView) wall.findViewById(R.id.titleTextView)).getText().toString());
        ListView list = wall.findViewById(R.id.appList);
        // Waits until at least the first two rows are laid out, since tests read rows 0 and 1
        // through getChildAt.
        until(() -> list.getChildCount() >= 2);
        assertEquals(3, list.getCount());
        return list;
    }

    private AppdetailActivity openDetail(ListView list, int row) {
        // The click goes to the row's lItem view, not to the row itself; the list's context is the
        // wall activity that started the detail page.
        list.getChildAt(row).findViewById(R.id.lItem).performClick();
        return follow((Activity) list.getContext(), AppdetailActivity.class);
    }

    private static List<Long> events(long adId) {
        List<Long> out = new ArrayList<Long>();
        // Keeps the recorded order; later tests compare these lists as sequences.
        for (Obj e : AdServer.recorded("ad_events")) if (e.num("ad_id") == adId) out.add(e.num("ad_event"));
        return out;
    }

    private static boolean uploaded(String eventId) {
        for (Obj u : AdServer.recorded("ad_uploads")) {
            // An upload counts only if the server accepted it and its events text contains the id
            // as a substring.
            if (Boolean.TRUE.equals(u.get("accepted")) && String.valueOf(u.get("events")).contains(eventId)) return true;
        }
        return false;
    }

    private static Obj adApp(long adId) {
        // Returns the server's own row, so changes such as cut_at below alter how the server
        // serves this app.
        return AppServer.state().table("ad_apps").get(adId);
    }

    @Test
    public void myTabStartsTheSdkAndTheSyncUploadsItsEventOnce() throws Exception {
        ActivityController<MainActivity> main = openMyTab();
        // The default is an empty string, so a missing appid fails the comparison rather than
        // returning null.
        assertEquals("YOUR_ADUU_APP_ID", app.getSharedPreferences("Aduu_Analysis", 0).getString("appid", ""));
        assertFalse(AnalysisPrefs.getUuid(app).isEmpty());

        // Runs the sync directly instead of waiting for the sync policy to schedule it.
        SyncRunner.runSync(app, null); // the run the sync policy schedules
        // Events are deleted only after an accepted upload, so an empty store and an accepted
        // upload are awaited together.
        waitFor(() -> uploaded("SettingActivity_OnCreat") && EventStore.getInstance(app).getEvents() == null);
        Obj upload = AdServer.recorded("ad_uploads").get(0);
        assertEquals(Boolean.TRUE, upload.get("gzip"));
        assertEquals(AnalysisPrefs.getUuid(app), upload.str("uuid"));

        // A new view of the tab inits again: the event is stored, and no second schedule uploads it at once.
        int uploads = AdServer.recorded("ad_uploads").size();
        // Recreating builds a new MainActivity, which inits the SDK again and stores another
        // event.
        main.recreate();
        waitFor(() -> EventStore.getInstance(app).getEvents() != null);
        // An upload that does not happen cannot be polled for, so the test waits a fixed half
        // second before checking that none was added.
        Thread.sleep(500);
        assertEquals(1, EventStore.getInstance(app).getEvents().getJSONArray("events").length());
        assertEquals(uploads, AdServer.recorded("ad_uploads").size());
    }

    @Test
    public void anUploadTheServerRefusesKeepsTheEventsForTheNextSync() {
        AduuAgent.onEvent(app, "kept_event");
        // With ad_server_down at 1 the ad server refuses uploads and the wall's requests.
        AppServer.state().config.put("ad_server_down", 1);
        SyncRunner.runSync(app, null);
        waitFor(() -> AdServer.recorded("ad_uploads").size() == 1);
        assertEquals(Boolean.FALSE, AdServer.recorded("ad_uploads").get(0).get("accepted"));
        // The refused upload must leave the event in the store for the next sync.
        assertTrue(EventStore.getInstance(app).getEvents().toString().contains("kept_event"));

        AppServer.state().config.put("ad_server_down", 0);
        SyncRunner.runSync(app, null);
        waitFor(() -> uploaded("kept_event") && EventStore.getInstance(app).getEvents() == null);
    }

    @Test
    public void theWallListsTheAdServersAppsAndARowOpensItsDetails() {
        // Error answers leave the shared client's connections free: the wall loads once the server is back.
        MainActivity main = openMyTab().get();
        AppServer.state().config.put("ad_server_down", 1);
        // Opens two walls in a row while the server is down, each showing its empty-state layout,
        // before opening the one that loads.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.tv_comment_app).performClick();
            View none = follow(main, ExchangeActivity.class).findViewById(R.id.noDataLayout);
            until(() -> none.getVisibility() == View.VISIBLE);
        }
        AppServer.state().config.put("ad_server_down", 0);
        ListView list = openWall();
        // Row 1 is the ad with id 102, the one whose APK is saved as com.example.ledger.apk in a
        // later test.
        TextView name = list.getChildAt(1).findViewById(R.id.appname);
        assertEquals("记账本", name.getText().toString());
        assertEquals("简单好用的记账工具", ((TextView) list.getChildAt(1).findViewById(R.id.appdetail)).getText().toString());
        assertEquals("29K", ((TextView) list.getChildAt(1).findViewById(R.id.appSize)).getText().toString());
        assertEquals("下载", ((Button) list.getChildAt(1).findViewById(R.id.downLoadBtn)).getText().toString());
        ImageView icon = list.getChildAt(1).findViewById(R.id.appicon);
        // The icon is fetched asynchronously, so the test polls until a bitmap has been set on it.
        until(() -> icon.getDrawable() instanceof BitmapDrawable);

        AppdetailActivity detail = openDetail(list, 1);
        assertEquals("详情", text(detail, R.id.titleTextView));
        assertEquals("记账本", text(detail, R.id.txtAppName));
        assertEquals("860人下载", text(detail, R.id.txtUsernum));
        assertEquals("2.0.1", text(detail, R.id.txtVer));
        // The download button shows its label and the size together, separated by two spaces.
        assertEquals("下载  29K", text(detail, R.id.btnDownload));
        Gallery shots = detail.findViewById(R.id.gallery1);
        assertEquals(3, shots.getAdapter().getCount());
        // Screenshots load after the gallery lays out, so the test waits for a child whose image
        // has been set.
        until(() -> shots.getChildCount() > 0 && ((ImageView) shots.getChildAt(0).findViewById(R.id.img_detail)).getDrawable() != null);
    }

    @Test
    public void downloadOpensTheInstallerAndTheInstalledAppIsLaunchedAndReported() throws Exception {
        // Row 0 is the ad with id 101, saved as com.example.weather.apk.
        AppdetailActivity detail = openDetail(openWall(), 0);
        // While this thread is inside the manager (as its cancel methods are), the worker takes no task.
        DownloadManager manager = DownloadManager.getInstance(app);
        // Holding the manager's monitor lets a task be queued but not started: after 1.5 s the
        // total count is 1 and the active count is still 0. Leaving the block lets the download
        // start.
        synchronized (manager) {
            detail.findViewById(R.id.btnDownload).performClick();
            until(() -> manager.getTotalCount() == 1);
            Thread.sleep(1500);
            assertEquals(0, manager.getActiveCount());
        }
        Intent[] started = new Intent[1];
        // A one-slot array holds the intent because the lambda can only capture an effectively
        // final variable.
        until(() -> (started[0] = shadowOf(detail).getNextStartedActivity()) != null);
        // This class is the trampoline in cn.ralrinor.exchange, not the wall class imported from
        // com.ralrinor.
        assertEquals("cn.ralrinor.exchange.ExchangeActivity", started[0].getComponent().getClassName());
        assertEquals("101", started[0].getStringExtra("ad_id"));
        File apk = new File(StorageUtil.cacheDir, "com.example.weather.apk");
        // The saved file must match the server's bytes exactly.
        assertArrayEquals(AdServer.apk(adApp(101)), Files.readAllBytes(apk.toPath()));
        assertEquals("AduuDownloadTask", AdServer.recorded("ad_downloads").get(0).str("user_agent"));
        // Once the file is complete, the button's label changes to the install label.
        until(() -> text(detail, R.id.btnDownload).equals("安装"));

        // The trampoline opens the system installer, which installs the app.
        ActivityController<cn.ralrinor.exchange.ExchangeActivity> install =
                Robolectric.buildActivity(cn.ralrinor.exchange.ExchangeActivity.class, started[0]).setup();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
        // Goes through ApkParser to read the package name and version from the downloaded file.
        PackageInfo pi = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName launcher = new ComponentName(pi.packageName, pi.packageName + ".Main");
        // Registers a launcher activity with a MAIN and LAUNCHER filter, so a lookup of the
        // package's launch activity finds it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, f);
        // The system's broadcast: Android hands a receiver registered on an activity that activity (Robolectric its base context).
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pi.packageName));
        // Only the receivers registered for ACTION_PACKAGE_ADDED are called, each with the
        // trampoline as its context.
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(added)) r.onReceive(install.get(), added);
        assertTrue(install.get().isFinishing());
        assertEquals(launcher, shadowOf(install.get()).getNextStartedActivity().getComponent());
        // Destroying the trampoline completes its lifecycle before the events are counted.
        install.pause().stop().destroy();
        waitFor(() -> events(101).size() == 4);
        List<Long> seen = events(101);
        // Sorted, so the check does not depend on the order in which the four reports arrive.
        Collections.sort(seen);
        assertEquals(Arrays.asList(3L, 5L, 7L, 9L), seen);

        // Installed and not older: the button runs it.
        until(() -> text(detail, R.id.btnDownload).equals("运行"));
        detail.findViewById(R.id.btnDownload).performClick();
        assertEquals(launcher, shadowOf(detail).getNextStartedActivity().getComponent());
        // Launching the installed app records a fifth event for the same ad.
        waitFor(() -> events(101).size() == 5);
    }

    /** Left while its download runs and come back to, the detail page, and then the wall under it, show the finished download. */
    @Test
    public void aDownloadThatFinishedWhileAwayShowsOnTheDetailAndTheWallOnReturn() {
        ListView list = openWall();
        // The last controller added by openWall is the wall's, and openDetail's is the detail
        // page's.
        ActivityController<?> wall = opened.get(opened.size() - 1);
        AppdetailActivity detail = openDetail(list, 0);
        ActivityController<?> page = opened.get(opened.size() - 1);
        // Stopped as Android stops an activity covered by another.
        wall.pause().stop(); // under the detail page
        detail.findViewById(R.id.btnDownload).performClick();
        page.pause().stop(); // the user leaves the app
        // The download finishes while the page is stopped; its request to start the installer
        // shows that it has finished.
        until(() -> shadowOf(detail).getNextStartedActivity() != null); // finished: the installer is asked for
        page.restart().resume();
        until(() -> text(detail, R.id.btnDownload).equals("安装"));
        wall.restart().resume(); // back from the detail page
        // The wall, resumed after the detail page, must also show the install label on row 0.
        until(() -> text(list.getChildAt(0), R.id.downLoadBtn).equals("安装"));
    }

    @Test
    public void aDroppedDownloadIsReportedFreesItsSlotAndResumesWithRangeAndAClosedInstallerIsReported() throws Exception {
        AppdetailActivity detail = openDetail(openWall(), 1);
        // The server gets a cut_at of 20000 for this app; the partial file checked below is at
        // most that long.
        adApp(102).put("cut_at", 20000);
        detail.findViewById(R.id.btnDownload).performClick();
        // Waits for event code 6 together with the label that offers to continue the download.
        until(() -> events(102).contains(6L) && text(detail, R.id.btnDownload).equals("继续"));
        // An active count of 0 shows that the dropped download no longer holds a worker slot.
        assertEquals(0, DownloadManager.getInstance(app).getActiveCount());
        long part = new File(StorageUtil.cacheDir, "com.example.ledger.apk.download").length();
        assertTrue(part > 0 && part <= 20000);

        adApp(102).remove("cut_at");
        detail.findViewById(R.id.btnDownload).performClick();
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(detail).getNextStartedActivity()) != null);
        List<Obj> gets = AdServer.recorded("ad_downloads");
        // The retry asks for the rest of the file from where the part ends: a part of 20000 bytes
        // gives "bytes=20000-".
        assertEquals("bytes=" + part + "-", gets.get(gets.size() - 1).str("range"));
        assertArrayEquals(AdServer.apk(adApp(102)), Files.readAllBytes(new File(StorageUtil.cacheDir, "com.example.ledger.apk").toPath()));
        waitFor(() -> events(102).size() == 4);
        // The installer is closed without installing.
        Robolectric.buildActivity(cn.ralrinor.exchange.ExchangeActivity.class, started[0]).setup().pause().stop().destroy();
        waitFor(() -> events(102).size() == 5);
        // Not sorted here: the first attempt gives 3 then 6, the resumed one 3 then 5, and closing
        // the installer gives 8.
        assertEquals(Arrays.asList(3L, 6L, 3L, 5L, 8L), events(102));

        // Offline, a download is reported failed (6), not finished (5).
        AppdetailActivity offline = openDetail(openWall(), 0);
        // With no active default network the SDK reports the download as failed rather than
        // finished.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        offline.findViewById(R.id.btnDownload).performClick();
        until(() -> events(101).size() == 2);
        assertEquals(Arrays.asList(3L, 6L), events(101));
    }
}

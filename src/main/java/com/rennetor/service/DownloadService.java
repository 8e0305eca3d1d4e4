/*
 * Downloads an update package from a URL into the app directory and shows an ongoing progress
 * notification while it downloads. It then checks that the file has the same package name and
 * signing set as the installed app before offering it for install through a second notification.
 * The static isRunning flag lets only one download start per running service; onDestroy clears it.
 * The HTTP manager's callbacks update the notification and stop the service on success, failure
 * and network error. The finished file path is stored in a preference, which is cleared when each
 * download starts.
 */
package com.rennetor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.network.http.FileCallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.HandlerOutsideIntentActivity;
import com.rennetor.ui.activity.MainActivity;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.ToastUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class DownloadService extends Service {

    /**
     * Resource ids are reused as two distinct notification ids, so the progress notification can
     * be cancelled in onDestroy while the install notification stays.
     */
    public static final int DOWNLOADING_ID = R.string.app_name;
    public static final int INSTALL_APP_ID = R.string.pull_to_refresh_from_bottom_pull_label;

    /**
     * Static, so it outlives a single service instance in the process; it is set when a download
     * begins and reset only in onDestroy.
     */
    private static boolean isRunning = false;

    private NotificationManager nm;

    @Override
    public void onCreate() {
        super.onCreate();
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no URL, so the service stops itself unless a download is already
        // in progress.
        if (intent == null) {
            if (!isServiceRunning()) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        // Start requests that arrive while a download runs are ignored, so their URL and version
        // are dropped.
        if (!isServiceRunning()) {
            isRunning = true;
            String url = intent.getStringExtra("url");
            String version = intent.getStringExtra("version");
            updateNewVersionApp(url, version);
        }

        return super.onStartCommand(intent, flags, startId);
    }


    public static boolean isServiceRunning() {
        return isRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        nm.cancel(DOWNLOADING_ID);
        isRunning = false;
    }


    /**
     * Posts the progress notification, then hands the URL and target file to the HTTP manager; the
     * anonymous callback drives every later notification change.
     */
    private void updateNewVersionApp(final String url, final String version) {
        final File appfile = new File(getLocalPathByUrl(url));

        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the progress notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        final Notification.Builder notifyBuilder = new Notification.Builder(this)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("正在下载新版本...")
                .setOngoing(true)
                .setProgress(100, 0, true)
                .setContentTitle("正在下载“美衣特权" + version + "”...");


        nm.notify(DOWNLOADING_ID, notifyBuilder.getNotification());

        // The stored path is emptied first, so it only points at a file after a verified
        // successful download.
        PrefManager.setPrefString("pref.new.ver.app.finish.local.path", "");
        GApp.instance().getWtHttpManager().downloadFile(new FileCallBack() {
            @Override
            public void onSuccessful(ResultData data, int id, int token) {
                if (data == null || !data.isSuccess()) {
                    DownloadService.this.stopSelf();
                    return;
                }

                // A package that fails the signer check is deleted, so it is never offered for
                // install.
                if (!hasSameSigner(appfile)) {
                    appfile.delete();
                    DownloadService.this.stopSelf();
                    return;
                }

                ToastUtil.showShort("新版本下载成功");

                // Turns the same builder into a dismissible completion notice; setProgress(0, 0,
                // false) removes the bar.
                notifyBuilder.setOngoing(false);
                notifyBuilder.setProgress(0, 0, false);
                notifyBuilder.setContentTitle("“美衣特权" + version + "”下载完成");
                notifyBuilder.setContentText("点此安装");
                notifyBuilder.setTicker("“美衣特权" + version + "”下载完成");

                // Tapping the notice passes the file's absolute path to
                // HandlerOutsideIntentActivity under the key "installAppFromNotify".
                Intent intent = new Intent(DownloadService.this, HandlerOutsideIntentActivity.class);
                intent.putExtra("installAppFromNotify", appfile.getAbsolutePath());
                PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.this, 0, intent, 0);
                notifyBuilder.setContentIntent(pendingIntent);


                // onDestroy cancels only DOWNLOADING_ID, so the notice posted under INSTALL_APP_ID
                // stays visible.
                DownloadService.this.stopSelf();
                nm.notify(INSTALL_APP_ID, notifyBuilder.getNotification());
                PrefManager.setPrefString("pref.new.ver.app.finish.local.path", appfile.getAbsolutePath());

            }

            @Override
            public void onProgressUp(int cur, long total, int token) {
                LogUtil.show("download-onProgressUp-" + cur + " total=" + total);
                // cur is treated as a percentage of a max of 100; for example, cur 42 fills the
                // bar to 42 and puts 42% in the title.
                notifyBuilder.setProgress(100, cur, false);
                notifyBuilder.setContentTitle("下载“美衣特权" + version + "” -- " + cur + "%");
                nm.notify(DOWNLOADING_ID, notifyBuilder.getNotification());
            }

            @Override
            public void onCancel(int progress, long loaded, long totalLen, int token) {
            }

            @Override
            public void onNetError(int errCode, String message, int id, int token) {
                // A network error ends the service, and onDestroy removes the progress
                // notification.
                DownloadService.this.stopSelf();
            }

            @Deprecated
            public void onCacel(int token) {

            }
        }, url, appfile, -1);


    }

    /**
     * Requires a readable archive with signatures and the running app's package name. It then
     * compares the installed and archive signatures as sets, so their order does not matter and
     * duplicates collapse. An installed package with no signatures also gives false.
     */
    private boolean hasSameSigner(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Takes the text after the last slash as the file name. For "a/b/app.apk", lastIndexOf gives
     * 3, the substring starts at 4, and the result is APP_DIR + "/app.apk". A URL with no slash
     * gives null, and a URL ending in a slash gives an empty file name.
     */
    public static String getLocalPathByUrl(String url) {

        int endIndex = url.lastIndexOf("/");
        if (endIndex == -1) {
            return null;
        }

        endIndex += 1;
        String fileName = url.substring(endIndex);
        return Global.APP_DIR + "/" + fileName;
    }

}

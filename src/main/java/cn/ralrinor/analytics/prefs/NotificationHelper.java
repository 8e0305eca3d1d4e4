package cn.ralrinor.analytics.prefs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralrinor.exchange.Ad;
import cn.ralrinor.install.CpaListener;
import cn.ralrinor.install.InstallActivity;

import java.io.File;
import java.io.Serializable;

public class NotificationHelper {

    /**
     * Returns vg itself if it is an ImageView, otherwise scans its children in order. The first
     * child that is a ViewGroup ends the scan: its result, even null, is returned and later
     * siblings are not examined.
     */
    private static ImageView findImageView(View vg) {
        if (vg instanceof ImageView) {
            return (ImageView) vg;
        }
        if (vg instanceof ViewGroup) {
            for (int j = 0; j < ((ViewGroup) vg).getChildCount(); j++) {
                View view = ((ViewGroup) vg).getChildAt(j);
                if (view instanceof ImageView) {
                    return (ImageView) view;
                } else if (view instanceof ViewGroup) {
                    return findImageView(view);
                }
            }
        }
        return null;
    }

    /**
     * Failures such as a missing notification service are ignored.
     */
    public static void cancelNotification(final Context mContext, final int id) {
        try {
            NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.cancel(id);
        } catch (Exception e) {

        }
    }

    /**
     * Posts a plain notification whose tap fires an empty intent. Reusing id replaces it, and
     * cancelNotification(id) removes it.
     */
    public static void showNotification(final Context mContext, final int iconId, final String msg,
            final String title, final String detail, final int id) {
        try {
            final NotificationManager mNotificationManager =
                    (NotificationManager) mContext
                            .getSystemService(Context.NOTIFICATION_SERVICE);

            final Notification notif =
                    new Notification(iconId, msg, System.currentTimeMillis());

            final PendingIntent contentIntent =
                    PendingIntent.getActivity(mContext, 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);

            notif.setLatestEventInfo(mContext, title, detail, contentIntent);
            mNotificationManager.notify(id, notif);

        } catch (Exception e) {

        }

    }

    /**
     * Tapping opens InstallActivity with the file name (not the full path), item id, ad id and
     * listener as extras. flag is OR-ed into the notification flags. A cpaListener that is not
     * Serializable throws on the cast, which is caught, and nothing is posted.
     */
    public static void showApkInstallNotification(Context mContext, int resId, String ticker,
            String appName, String msg, int notificationId, Ad ad, File cacheCatalog, int flag,
            CpaListener cpaListener) {
        try {
            NotificationManager mNotificationManager =
                    (NotificationManager) mContext
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notif = new Notification(resId, ticker, System.currentTimeMillis());
            notif.flags |= flag;
            notif.defaults |= Notification.DEFAULT_SOUND;
            Intent intent = InstallActivity.createIntent(mContext);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("A");
            Bundle bundle = new Bundle();
            bundle.putString("file", cacheCatalog.getName());
            bundle.putString("install_from", "APK_INSTALL");
            bundle.putString("item_id", ad.getItem_id());
            bundle.putString("ad_id", ad.getAd_id());
            bundle.putSerializable("cpaListener", (Serializable) cpaListener);

            intent.putExtras(bundle);
            // PendingIntents with different request codes are kept apart, so a time-based code
            // keeps each notification's extras. The int cast keeps only the low 32 bits of the
            // millisecond time.
            final PendingIntent contentIntent = PendingIntent.getActivity(
                    mContext, (int) System.currentTimeMillis(), intent, Intent.FLAG_ACTIVITY_NEW_TASK);
            notif.setLatestEventInfo(mContext, appName, msg, contentIntent);

            String filePath = cacheCatalog.getPath();
            Drawable drawable = null;
            Bitmap bitmap = null;
            PackageManager pm = mContext.getPackageManager();
            // The icon is read from the APK archive itself. sourceDir and publicSourceDir must
            // point at the archive so the package manager can load its resources. An icon that is
            // not a BitmapDrawable is skipped, and the notification keeps its default icon.
            PackageInfo info = pm.getPackageArchiveInfo(filePath, 0);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                appInfo.sourceDir = filePath;
                appInfo.publicSourceDir = filePath;
                drawable = pm.getApplicationIcon(appInfo);
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                }
            }
            if (bitmap != null) {
                // The default layout is inflated only to learn the id of its icon ImageView. The
                // bitmap is then set on the RemoteViews through that id.
                View view =
                        LayoutInflater.from(mContext).inflate(notif.contentView.getLayoutId(), null);
                if (view != null) {
                    ImageView iv = findImageView(view);
                    if (iv != null && bitmap!=null) {
                        notif.contentView.setImageViewBitmap(iv.getId(), bitmap);
                    }
                }
            }
            mNotificationManager.notify(notificationId, notif);

        } catch (Exception e) {

        }

    }

    /**
     * Launches the package right away and also posts a notification that relaunches it.
     * getLaunchIntentForPackage returns null for a package with no launcher activity. The start
     * then throws and nothing is posted.
     */
    public static void showOpenAppNotification(Context mContext, int resId, String ticker,
            String appName, String msg, int notificationId, String packageName, File cacheCatalog) {
        try {
            NotificationManager mNotificationManager =
                    (NotificationManager) mContext
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notif =
                    new Notification(resId, ticker, System.currentTimeMillis());
            notif.defaults |= Notification.DEFAULT_SOUND;
            Intent intent1 =
                    mContext.getPackageManager().getLaunchIntentForPackage(packageName);
            mContext.startActivity(intent1);
            final PendingIntent contentIntent =
                    PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(),
                            intent1, 0);
            notif.setLatestEventInfo(mContext, appName, msg, contentIntent);
            String filePath = cacheCatalog.getPath();
            Drawable drawable = null;
            Bitmap bitmap = null;
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(filePath, 0);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                appInfo.sourceDir = filePath;
                appInfo.publicSourceDir = filePath;
                drawable = pm.getApplicationIcon(appInfo);
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                }
            }
            if (bitmap != null) {
                View view =
                        LayoutInflater.from(mContext).inflate(notif.contentView.getLayoutId(), null);
                if (view != null) {
                    ImageView iv = findImageView(view);
                    if (iv != null && bitmap!=null) {
                        notif.contentView.setImageViewBitmap(iv.getId(), bitmap);
                    }
                }
            }
            mNotificationManager.notify(notificationId, notif);

        } catch (Exception e) {

        }
    }

}

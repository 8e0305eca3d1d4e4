/*
 * Screen that, when created, broadcasts two launcher install-shortcut requests. The first has a
 * fixed label and a bare Intent as its target. The second is labelled "Test" and opens
 * MainActivity. addShortcutToDesktop builds a third variant from the package's own icon and name,
 * but onCreate does not call it. startChutActivity is the static way to open this screen.
 */
package com.rennetor.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;

import com.rennetor.R;
import com.rennetor.base.BaseActivity;

public class TestChutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initChut();
	}

	
	private void initChut() {
	    Intent shortIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

	    shortIntent.putExtra("duplicate", false);// 不允许重复创建
	    shortIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "美衣特权3");
	    Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
	    shortIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
	    // The shortcut target is a new Intent with no action or component set.
	    Intent intent = new Intent();
	    shortIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
	    sendBroadcast(shortIntent);
	    create();
	}
	/**
	 * NEW_TASK lets the launcher start MainActivity from outside any task. CLEAR_TOP makes an
	 * existing MainActivity instance come to the front by removing the activities above it.
	 */
	private void create(){
		Intent shortcutIntent = new Intent(getApplicationContext(), MainActivity.class);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,"Test");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(getApplicationContext(),R.drawable.ic_launcher));
		getApplicationContext().sendBroadcast(addIntent);
	}
	

	/**
	 * Uses the package name both as the shortcut label and to look up the app icon. The icon is
	 * cast to BitmapDrawable so that its Bitmap can be placed in EXTRA_SHORTCUT_ICON instead of a
	 * resource reference.
	 */
	void addShortcutToDesktop() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        BitmapDrawable iconBitmapDrawabel = null;
        // 以包名作为快捷方式名称
        String label = getPackageName();
        PackageManager packageManager = getPackageManager();
        try {
            iconBitmapDrawabel = (BitmapDrawable) packageManager.getApplicationIcon(label);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmapDrawabel.getBitmap());//快捷方式的图标
        shortcut.putExtra("duplicate", false); // 快捷方式是否允许重复
        // The component class name is "." followed by getLocalClassName(), with the package name
        // as the component's package.
        ComponentName comp = new ComponentName(label, "."
                + getLocalClassName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                new Intent(Intent.ACTION_MAIN).setComponent(comp));
        sendBroadcast(shortcut);
    }
	
	/**
	 * A static starter, so callers only need a Context and not the class name or the intent
	 * details.
	 */
	public static void startChutActivity(Context c){
		Intent it = new Intent(c, TestChutActivity.class);
		c.startActivity(it);
	}
}

package com.rennetor.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rennetor.GApp;

/**
 * Single helper for the whole process, created on the application context. Schema version is 3.
 */
public class DbHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 3;
	private static String DATABASE_NAME = "glammap.db";
	private static DbHelper helper;

	private DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/***
	 * 获取helper
	 */
	public synchronized static DbHelper getInstance() {
		// Synchronized, so concurrent first calls still create only one helper.
		if (helper == null) {
			helper = new DbHelper(GApp.instance());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(UserInfoDB.CREAT_TABLE_SQL);
		db.execSQL(ShopInfoDB.CREAT_TABLE_SQL);
		db.execSQL(BusinessEventDB.CREAT_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The invite_code column is added when upgrading from a version below 2.
		if (oldVersion < 2 && newVersion >= 2) {
			db.execSQL(ShopInfoDB.ADD_INVITE_CODE);
		}
		// 删除原有数据
		if (oldVersion < 3) {
			// Upgrading from a version below 3 drops and recreates the user table, so its rows are lost.
			db.execSQL(UserInfoDB.DROP_USERINFO);
			db.execSQL(UserInfoDB.CREAT_TABLE_SQL);
		}
	}
}

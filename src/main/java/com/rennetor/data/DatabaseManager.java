/*
 * Both methods lock the class, so a close cannot interleave with an open. After close, the next
 * open gets a new writable database from DbHelper.
 */
package com.rennetor.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * 共用的数据库连接：open() 在未打开或已关闭时重新打开
 */
public class DatabaseManager {
    private static SQLiteDatabase db;

    public static synchronized SQLiteDatabase open() {
        if (db == null || !db.isOpen()) {
            db = DbHelper.getInstance().getWritableDatabase();
        }
        return db;
    }

    public static synchronized void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        db = null;
    }
}

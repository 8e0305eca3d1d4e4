/*
 * Stores analytics events in the event table of the app database. saveEventInfo inserts one row
 * per event, getEventList reads back every stored row, and deleteListByLastId removes rows up to a
 * given id. A caller can therefore send the listed events and then delete exactly those rows by
 * passing the largest id it read.
 */
package com.rennetor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennetor.entity.BusinessEventInfo;

import java.util.ArrayList;

public class BusinessEventDB {
	private static final String ID = "_id";
	private static final String VERSION = "version";
	private static final String EVENT_NAME = "event_name";
	private static final String START_TIME = "start_time";
	private static final String END_TIME = "end_time";
    private static final String TYPE = "type";
	private static final String DURATION_TIME = "duration_time";
	private static String TABLE_NAME = "event";
	/**
	 * LONG is not a SQLite type name, so those columns get numeric affinity and still hold the
	 * long values written to them.
	 */
	public final static String CREAT_TABLE_SQL = "CREATE TABLE "
		    + TABLE_NAME
		    + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
			+ "," + VERSION +" TEXT"
		    + "," + EVENT_NAME + " TEXT"
		    + "," + START_TIME + " LONG"
		    + "," + END_TIME + " LONG"
		    + "," + DURATION_TIME + " LONG"
            + ", " + TYPE + " INTEGER"
		    + ");";
	/**
	 * 保存事件数据
	 * 
	 * @param info
	 * @return 插入行的id，失败时为-1
	 */
	public static long saveEventInfo(BusinessEventInfo info) {
		// Returns -1 for null info, for an IllegalStateException while opening or inserting, or
		// when insert itself fails; otherwise it returns the new row id.
		long result = -1;
		if (info == null) {
			return result;
		}
		try {
			SQLiteDatabase db = DatabaseManager.open();
			result = db.insert(TABLE_NAME, null, ToValues(info));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 查询全部事件信息
	 */
	public static ArrayList<BusinessEventInfo> getEventList() {
		Cursor cursor = null;
		BusinessEventInfo eventInfo = null;
		// A read error is printed and the rows parsed so far are returned, so callers get a
		// possibly empty list, never null.
		ArrayList<BusinessEventInfo> eventList = new ArrayList<BusinessEventInfo>();
		SQLiteDatabase db = DatabaseManager.open();
		try {
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				eventInfo = parser(cursor);
				eventList.add(eventInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return eventList;
	}

	/**
	 * 删除id不大于给定值的事件信息
	 * 
	 * @param lastId
	 * @return 是否删除成功
	 */
	public static boolean deleteListByLastId(long lastId) {
		boolean result = false;
		SQLiteDatabase db = DatabaseManager.open();
		try {
			// Removes every row with an id up to and including lastId; e.g. lastId 42 removes ids
			// 1 through 42.
			db.execSQL("DELETE FROM " + TABLE_NAME + " where " + ID + "<= ?",
					new Object[] { lastId });
			// Failures are swallowed and show up only as a false result.
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	private static BusinessEventInfo parser(Cursor cursor) {
		BusinessEventInfo info = null;
		String eventName = cursor.getString(cursor
				.getColumnIndex(EVENT_NAME));
		int type = cursor.getInt(cursor.getColumnIndex(TYPE));
		String ver = cursor.getString(cursor
				.getColumnIndex(VERSION));
		info = new BusinessEventInfo(eventName, type, ver);
		info.id = cursor.getLong(cursor.getColumnIndex(ID));
		info.startTime = cursor.getLong(cursor.getColumnIndex(START_TIME));
		info.endTime = cursor.getLong(cursor.getColumnIndex(END_TIME));
		info.durationTime = cursor.getLong(cursor.getColumnIndex(DURATION_TIME));
		return info;
	}

	/**
	 * 将数据解析成ContentValues
	 * 
	 * @param info
	 * @return
	 */
	private static ContentValues ToValues(BusinessEventInfo info) {
		ContentValues values = new ContentValues();
		values.put(VERSION, info.getVersion());
		values.put(EVENT_NAME, info.getEventName());
		values.put(START_TIME, info.startTime);
		values.put(END_TIME, info.endTime);
		// Negative durations are stored as 0, e.g. start 5000 and end 3000 give -2000, which is
		// saved as 0.
		values.put(DURATION_TIME,info.durationTime >= 0 ? info.durationTime : 0);
        values.put(TYPE, info.getType());
		return values;
	}
}

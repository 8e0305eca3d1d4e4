/*
 * Maps shop records to and from the shop table. saveShopInfo converts a record through toValues
 * and writes it with replace, and getShopInfo queries by shop_id and converts rows back through
 * parser. The create statement already has invite_code for new databases, while ADD_INVITE_CODE
 * adds that column to tables created without it, so both paths end with the same columns.
 */
package com.rennetor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennetor.entity.ShopBaseInfo;

/***
 * 商家信息sql表
 * 
 */
public class ShopInfoDB {
	private static final String KEY_SHOP_ID = "shop_id";
	private static final String KEY_BRAND_NAME = "brand_name";
	private static final String KEY_SHOP_NAME = "shop_name";
	private static final String KEY_SHOP_PHONE = "shop_phone";
	private static final String KEY_SHOP_LNG = "shop_lng";
	private static final String KEY_SHOP_LAT = "shop_lat";
	private static final String KEY_SHOP_FAVOR = "shop_favor";
	private static final String KEY_SHOP_DESC = "shop_desc";
	private static final String KEY_STAR_LEVEL = "star_level";
	private static final String KEY_STAR_COUNT = "star_count";
	private static final String KEY_FAVORITE_COUNT = "favorite_count";
	private static final String KEY_VISIT_COUNT = "visit_count";
	private static final String KEY_INVITE_CODE = "invite_code";

	private static String TABLE_NAME = "shop";
	/**
	 * SQLite does not enforce CHAR(32) lengths: these columns get text affinity and accept longer
	 * strings, while DOUBLE and FLOAT columns get real affinity.
	 */
	public final static String CREAT_TABLE_SQL = "CREATE TABLE "
			+ TABLE_NAME
			+ " ("
			+ KEY_SHOP_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
			+ ","
			+ KEY_BRAND_NAME
			+ " CHAR(32)"
			+ ","
			+ KEY_SHOP_NAME
			+ " CHAR(32)"
			+ ","
			+ KEY_SHOP_PHONE
			+ " CHAR(32)"
			+ ", "
			+ KEY_SHOP_LNG
			+ " DOUBLE"
			+ ","
			+ KEY_SHOP_LAT
			+ " DOUBLE"
			+ ","
			+ KEY_SHOP_FAVOR
			+ " CHAR(32)"
			+ ","
			+ KEY_SHOP_DESC
			+ " TEXT"
			+ ","
			+ KEY_STAR_LEVEL
			+ " FLOAT"
			+ ","
			+ KEY_STAR_COUNT
			+ " INTEGER"
			+ ","
			+ KEY_FAVORITE_COUNT
			+ " INTEGER"
			+ ","
			+ KEY_VISIT_COUNT
			+ " INTEGER"
			+ ","
			+ KEY_INVITE_CODE
			+ " CHAR(32)" + ");";
	public final static String DROP_SHOPINFO = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;
	public static String ADD_INVITE_CODE = "ALTER TABLE " + TABLE_NAME
			+ " ADD COLUMN " + KEY_INVITE_CODE + " CHAR(32)";

	/**
	 * 保存商家信息
	 * 
	 * @param info
	 * @return 是否保存成功
	 */
	public static boolean saveShopInfo(ShopBaseInfo info) {
		boolean result = false;
		// Records without a positive shopId are skipped and reported as false, since that id is
		// the key replace matches on.
		if (info != null && info.shopId > 0) {
			try {
				SQLiteDatabase db = DatabaseManager.open();
				// replace deletes any row with the same shop_id and inserts this one, so saving an
				// existing shop overwrites every column; -1 from replace means failure.
				result = db.replace(TABLE_NAME, null, toValues(info)) != -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/***
	 * 获取shop信息
	 * 
	 * @param shopId
	 * @return 找到的商家信息，没有时为null
	 */
	public static ShopBaseInfo getShopInfo(long shopId) {
		Cursor cs = null;
		ShopBaseInfo shop = null;
		SQLiteDatabase db = DatabaseManager.open();
		try {
			// shop_id is the primary key, so at most one row can match.
			cs = db.query(TABLE_NAME, null, KEY_SHOP_ID + "=" + shopId, null,
					null, null, null);
			// Returns null when no row matches or the query throws; otherwise it returns the
			// parsed matching row.
			if (cs != null && cs.getCount() > 0) {
				while (cs.moveToNext()) {
					shop = parser(cs);
					if (shop != null && shop.shopId > 0) {
						break;
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return shop;
	}

	/***
	 * 解析
	 * 
	 * @param cursor
	 * @return
	 */
	private static ShopBaseInfo parser(Cursor cursor) {
		ShopBaseInfo info = new ShopBaseInfo();
		// Columns are read by name, so the parser does not depend on column order, but invite_code
		// must exist, which the create and upgrade statements provide.
		info.shopId = cursor.getLong(cursor.getColumnIndex(KEY_SHOP_ID));
		info.brandName = cursor
				.getString(cursor.getColumnIndex(KEY_BRAND_NAME));
		info.shopName = cursor.getString(cursor.getColumnIndex(KEY_SHOP_NAME));
		info.phoneNumber = cursor.getString(cursor
				.getColumnIndex(KEY_SHOP_PHONE));
		info.lng = cursor.getDouble(cursor.getColumnIndex(KEY_SHOP_LNG));
		info.lat = cursor.getDouble(cursor.getColumnIndex(KEY_SHOP_LAT));
		info.favor = cursor.getString(cursor.getColumnIndex(KEY_SHOP_FAVOR));
		info.desc = cursor.getString(cursor.getColumnIndex(KEY_SHOP_DESC));
		info.starLevel = cursor.getInt(cursor.getColumnIndex(KEY_STAR_LEVEL));
		info.starCount = cursor.getInt(cursor.getColumnIndex(KEY_STAR_COUNT));
		info.favoriteCount = cursor.getInt(cursor
				.getColumnIndex(KEY_FAVORITE_COUNT));
		info.visitCount = cursor.getInt(cursor.getColumnIndex(KEY_VISIT_COUNT));
		info.inviteCode = cursor
				.getString(cursor.getColumnIndex(KEY_INVITE_CODE));
		return info;
	}

	/***
	 * 转化成database格式
	 * 
	 * @param info
	 * @return
	 */
	private static ContentValues toValues(ShopBaseInfo info) {
		ContentValues values = new ContentValues();
		// shop_id is written too, so replace targets that id instead of generating a new one.
		values.put(KEY_SHOP_ID, info.shopId);
		values.put(KEY_BRAND_NAME, info.brandName);
		values.put(KEY_SHOP_NAME, info.shopName);
		values.put(KEY_SHOP_PHONE, info.phoneNumber);
		values.put(KEY_SHOP_LNG, info.lng);
		values.put(KEY_SHOP_LAT, info.lat);
		values.put(KEY_SHOP_FAVOR, info.favor);
		values.put(KEY_SHOP_DESC, info.desc);
		values.put(KEY_STAR_LEVEL, info.starLevel);
		values.put(KEY_STAR_COUNT, info.starCount);
		values.put(KEY_FAVORITE_COUNT, info.favoriteCount);
		values.put(KEY_VISIT_COUNT, info.visitCount);
		values.put(KEY_INVITE_CODE, info.inviteCode);
		return values;
	}
}

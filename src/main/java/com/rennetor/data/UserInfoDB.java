/*
 * Stores a user's profile in a SQLite table and reads it back. Every method opens the database
 * through DatabaseManager.open. saveUserInfo and the query methods catch and discard exceptions,
 * while clearUserInfo does not. ToValues turns an MUserInfo into column values for writing, and
 * parser turns a cursor row back into an MUserInfo, both keyed by the KEY_ column constants, so a
 * column has to be handled in both to round-trip. saveUserInfo relies on hasUserInfo to choose
 * between update and insert.
 */
package com.rennetor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.rennetor.entity.MUserInfo;
import com.rennetor.utils.StringUtil;

public class UserInfoDB {

	/**
	 * Column names shared by the schema string, parser and ToValues; changing one renames the
	 * column for all three.
	 */
	private static final String KEY_ID = "_id";
	private static final String KEY_UID = "uid";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_SHOPID = "shopid";

	private static final String KEY_USER_NAME = "username";
	private static final String KEY_USER_TYPE = "user_type";
	private static final String KEY_HEAD_URL = "headurl";
	private static final String KEY_SEX = "sex";
	private static final String KEY_SUM_SCORE = "sum_score";
	private static final String KEY_DESC = "desc";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_QQ = "qq";
	private static final String KEY_ALIPAY = "alipay";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_NAME = "realname";
	private static final String KEY_TRADE_NUM = "trade_num";
	private static final String KEY_VALID_SCORE = "valid";
	private static final String KEY_SET_PWD = "isSetPwd";
	private static final String KEY_CHECK_MOBILE = "is_check_mobile";
	private static final String KEY_CITY = "city";
	private static final String KEY_CITY_ID = "city_id";
	private static final String KEY_ZONE_ID = "zone_id";
	private static String TABLE_NAME = "users";

	/**
	 * The _id column is an autoincrement key with no tie to the user, so code finds rows by uid.
	 */
	public static final String CREAT_TABLE_SQL = "CREATE TABLE "
			+ TABLE_NAME
			+ " ("
			+ KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ KEY_UID
			+ " LONG,"
			+ KEY_USER_NAME
			+ " TEXT,"
			+ KEY_HEAD_URL
			+ " TEXT,"
			+ KEY_SEX
			+ " TEXT, "
			+ KEY_TOKEN
			+ " TEXT,"
			+ KEY_EMAIL
			+ " TEXT,"
			+ KEY_USER_TYPE
			+ " INTEGER,"
			+ KEY_CITY
			+ " TEXT,"
			+ KEY_QQ
			+ " TEXT,"
			+ KEY_SET_PWD
			+ " INTEGER,"
			+ KEY_CITY_ID
			+ " INTEGER,"
			+ KEY_ZONE_ID
			+ " INTEGER,"
			+ KEY_ALIPAY
			+ " TEXT,"
			+ KEY_MOBILE
			+ " TEXT,"
			+ KEY_NAME
			+ " TEXT,"
			+ KEY_ADDRESS
			+ " TEXT,"
			+ KEY_SUM_SCORE
			+ " INTEGER,"
			+ KEY_TRADE_NUM
			+ " INTEGER,"
			+ KEY_DESC
			+ " TEXT,"
			+ KEY_CHECK_MOBILE
			+ " INTEGER,"
			+ KEY_SHOPID
			+ " INTEGER,"
			+ KEY_VALID_SCORE
			+ " INTEGER);";

	public static final String DROP_USERINFO = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;

	/**
	 * Returns 0 for a null user or a userId of 0 or less, and -1 if any step throws. Otherwise it
	 * returns the count of updated rows on the update path, or the new row id cast to int on the
	 * insert path, which SQLiteDatabase.insert reports as -1 on failure.
	 */
	public static int saveUserInfo(MUserInfo u) {
		int result = -1;
		if (u == null || u.userId <= 0) {
			return 0;
		}

		SQLiteDatabase db;
		try {
			db = DatabaseManager.open();
			// Updates when a row with this uid exists and inserts otherwise. A new uid first
			// removes the previous user, so the table holds one user and the update needs no where.
			if (hasUserInfo(u.userId)) {
				result = db.update(TABLE_NAME, ToValues(u), null, null);
			} else {
				db.delete(TABLE_NAME, null, null);
				result = (int) db.insert(TABLE_NAME, null, ToValues(u));
			}
		} catch (Exception e) {

		}
		return result;
	}

	public static MUserInfo getUserInfo() {
		MUserInfo userInfo = null;
		Cursor cs = null;
		// Opened outside the try, so a failure here reaches the caller instead of returning null.
		SQLiteDatabase db = DatabaseManager.open();
		try {
			// Scans every row and keeps the first one whose uid is positive. If no row qualifies,
			// userInfo ends as the last parsed row, and an empty table returns null.
			cs = db.query(TABLE_NAME, null, null, null, null, null, null);
			if (cs != null && cs.getCount() > 0) {
				while (cs.moveToNext()) {
					userInfo = parser(cs);
					if (userInfo != null && userInfo.userId > 0) {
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
		return userInfo;
	}

	/**
	 * Returns the first non-empty token in table order. With rows but no non-empty token it
	 * returns the last row's value, which may be null or empty, and with no rows it returns the
	 * empty string.
	 */
	public static String getToken() {
		String token = "";
		Cursor cs = null;
		SQLiteDatabase db = DatabaseManager.open();
		try {
			cs = db.query(TABLE_NAME, new String[] { KEY_TOKEN }, null, null,
					null, null, null);
			if (cs != null && cs.getCount() > 0) {
				while (cs.moveToNext()) {
					token = cs.getString(cs.getColumnIndex(KEY_TOKEN));
					if (!TextUtils.isEmpty(token)) {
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
		return token;
	}

	public static boolean hasUserInfo(long uid) {
		return hasUserInfoByUid(uid);
	}

	public static boolean hasUserInfoByUid(long uid) {
		boolean hasUser = false;
		Cursor cs = null;
		SQLiteDatabase db = DatabaseManager.open();
		String where = null;
		try {
			// String.valueOf of a long is never empty, so only uid > 0 decides. For uid 0 or less
			// the where clause stays null and the query matches every row, so the result is true
			// whenever the table holds any user.
			if (!StringUtil.isEmptyString(String.valueOf(uid)) && uid > 0) {
				where = KEY_UID + " = " + uid;
			}
			cs = db.query(TABLE_NAME, null, where, null, null, null, null);
			if (cs != null && cs.getCount() > 0) {
				hasUser = true;
			}

		} catch (Exception e) {

		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return hasUser;
	}

	/**
	 * Deletes every row; there is no try, so a database failure propagates to the caller.
	 */
	public static void clearUserInfo() {
		SQLiteDatabase db = DatabaseManager.open();
		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Reads each column by name from the cursor's current row, so the cursor must include all
	 * these columns, as the unrestricted query in getUserInfo does.
	 */
	private static MUserInfo parser(Cursor c) {
		MUserInfo userInfo = new MUserInfo();
		userInfo.setUserAvatar(c.getString(c.getColumnIndex(KEY_HEAD_URL)));
		userInfo.setSex(c.getString(c.getColumnIndex(KEY_SEX)));
		userInfo.userId = c.getLong(c.getColumnIndex(KEY_UID));
		userInfo.userName = c.getString(c.getColumnIndex(KEY_USER_NAME));
		userInfo.setToken(c.getString(c.getColumnIndex(KEY_TOKEN)));
		userInfo.userType = c.getInt(c.getColumnIndex(KEY_USER_TYPE));
		userInfo.tradeNum = c.getInt(c.getColumnIndex(KEY_TRADE_NUM));
		userInfo.address = c.getString(c.getColumnIndex(KEY_ADDRESS));
		userInfo.valid_score = c.getInt(c.getColumnIndex(KEY_VALID_SCORE));
		userInfo.description = c.getString(c.getColumnIndex(KEY_DESC));
		userInfo.email = c.getString(c.getColumnIndex(KEY_EMAIL));
		userInfo.QQ = c.getString(c.getColumnIndex(KEY_QQ));
		userInfo.alipay = c.getString(c.getColumnIndex(KEY_ALIPAY));
		userInfo.setTel(c.getString(c.getColumnIndex(KEY_MOBILE)));
		userInfo.realName = c.getString(c.getColumnIndex(KEY_NAME));
		userInfo.isSetPwd = c.getInt(c.getColumnIndex(KEY_SET_PWD));
		userInfo.shopId = c.getInt(c.getColumnIndex(KEY_SHOPID));
		userInfo.city_id = c.getInt(c.getColumnIndex(KEY_CITY_ID));
		userInfo.zone_id = c.getInt(c.getColumnIndex(KEY_ZONE_ID));
		userInfo.is_validmobile = c.getInt(c.getColumnIndex(KEY_CHECK_MOBILE));
		return userInfo;
	}

	/**
	 * Builds the values for both insert and update. Columns left out of the map keep their stored
	 * value on update and become NULL on insert.
	 */
	private static ContentValues ToValues(MUserInfo u) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_UID, u.userId);
		cv.put(KEY_ADDRESS, u.address);
		cv.put(KEY_HEAD_URL, u.getUserAvatar());
		cv.put(KEY_SEX, u.getSex());
		// A null or empty token is skipped, so an update keeps the stored token rather than
		// blanking it.
		if (u.getToken() != null && !"".equals(u.getToken())) {
			cv.put(KEY_TOKEN, u.getToken());
		}
		cv.put(KEY_TRADE_NUM, u.tradeNum);
		cv.put(KEY_USER_NAME, u.userName);
		cv.put(KEY_USER_TYPE, u.userType);
		cv.put(KEY_DESC, u.description);
		cv.put(KEY_EMAIL, u.email);
		cv.put(KEY_QQ, u.QQ);
		cv.put(KEY_ALIPAY, u.alipay);
		cv.put(KEY_NAME, u.realName);
		// getTel replaces a blank or "0" number with an empty string and also sets is_validmobile
		// to 0. It must run before is_validmobile is read below for that reset to be stored.
		cv.put(KEY_MOBILE, u.getTel());
		// 3 means the password state is unknown, so the stored value is kept
		if (u.isSetPwd != 3) {
			cv.put(KEY_SET_PWD, u.isSetPwd);
		}

		cv.put(KEY_CHECK_MOBILE, u.is_validmobile);
		cv.put(KEY_VALID_SCORE, u.valid_score);
		cv.put(KEY_SHOPID, u.shopId);
		cv.put(KEY_ZONE_ID, u.zone_id);
		cv.put(KEY_CITY_ID, u.city_id);
		return cv;
	}
}

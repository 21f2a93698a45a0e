package com.pelneno.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机账号库（SQLite），每个 uid 一条
 */
public class DBManager {

	private static final String DB_NAME = "jiangai.db";
	private static final int DB_VERSION = 1;

	private DBHelper helper;

	public DBManager(Context context) {
		helper = new DBHelper(context);
	}

	/** 保存账号，同一 uid 覆盖旧的 */
	public synchronized void save(DbUser user) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("REPLACE INTO user (uid, name, password) VALUES (?, ?, ?)",
				new Object[] { user.uid, user.name, user.password });
	}

	public synchronized List<DbUser> query() {
		List<DbUser> users = new ArrayList<DbUser>();
		Cursor c = helper.getReadableDatabase().rawQuery(
				"SELECT uid, name, password FROM user ORDER BY uid", null);
		while (c.moveToNext()) {
			users.add(toDbUser(c));
		}
		c.close();
		return users;
	}

	/** 没有时返回 null */
	public synchronized DbUser queryByUid(long uid) {
		DbUser user = null;
		Cursor c = helper.getReadableDatabase().rawQuery(
				"SELECT uid, name, password FROM user WHERE uid = ?",
				new String[] { String.valueOf(uid) });
		if (c.moveToFirst()) {
			user = toDbUser(c);
		}
		c.close();
		return user;
	}

	public synchronized void closeDB() {
		helper.close();
	}

	private static DbUser toDbUser(Cursor c) {
		DbUser user = new DbUser();
		user.uid = c.getLong(0);
		user.name = c.getString(1);
		user.password = c.getString(2);
		return user;
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS user (uid INTEGER PRIMARY KEY, name TEXT, password TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

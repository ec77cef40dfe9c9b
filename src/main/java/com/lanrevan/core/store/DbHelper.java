/*
 * Opens the SQLite database lanrevan.db at schema version 1 and creates one table, transRecord.
 * All its columns are TEXT except romVersion, which is INTEGER.
 */
package com.lanrevan.core.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 保存支付传输记录的数据库
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "lanrevan.db";
	/**
	 * Changing this number makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	private static final int DATABASE_VERSION = 1;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table transRecord(transactionId TEXT, desc TEXT, productId TEXT, promotinId TEXT, imsi TEXT, "
				+ "imei TEXT, timestamp TEXT, sdkVersion TEXT, romVersion INTEGER, payType TEXT, uploadflag TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops transRecord with all its rows and rebuilds it empty, so stored
		// records are lost on upgrade.
		db.execSQL("drop table if exists transRecord");
		onCreate(db);
	}
}

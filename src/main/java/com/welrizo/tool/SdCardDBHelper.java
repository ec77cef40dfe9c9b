/*
 * Keeps saved login accounts in a local SQLite table named account with name, pwd and last_time
 * columns. Name and password pass through AlgorithmUtil.getAESEncode before being written and
 * getAESDecode after being read. getInstance hands out one shared helper, and each synchronous
 * method opens the database, runs one query or statement and closes it again. The Async variants
 * run those same methods in an AsyncTask background step and, where a listener is given, hand it
 * the result in onPostExecute. Rows are found by comparing encoded names, so every lookup depends
 * on encoding returning the same text for the same input.
 */
package com.welrizo.tool;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.welrizo.entity.NamePwd;
import com.welrizo.entity.TryPlayInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(3)
public class SdCardDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "info.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * All three columns are TEXT with no key or unique constraint, so one row per name is kept
	 * only by the lookup-then-update logic in saveAccountInfo.
	 */
	private static final String SQL_CREATE_TABLE_ACCOUNT = "create table account(name TEXT, pwd TEXT, last_time TEXT)";
	private static final String SQL_DROP_TABLE_ACCOUNT = "drop table if exists account";

	/**
	 * Shared helper created on the first getInstance call and returned by every later one.
	 */
	private static SdCardDBHelper sInstance = null;

	private SdCardDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_ACCOUNT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs when DATABASE_VERSION is raised above the stored version: the table is dropped, so
		// all saved accounts are lost, and then recreated empty.
		db.execSQL(SQL_DROP_TABLE_ACCOUNT);
		onCreate(db);
	}

	/**
	 * 保存或者更新账号信息
	 */
	public void saveAccountInfo(String name, String pwd) {
		// A null or empty name or password makes the call do nothing, with no error.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
			// Both values are encoded before the lookup so the where clause compares against the
			// encoded form stored in the table.
			name = AlgorithmUtil.getAESEncode(name);
			pwd = AlgorithmUtil.getAESEncode(pwd);
			SQLiteDatabase wdb = getWritableDatabase();
			Cursor cursor = wdb.rawQuery("select * from account where name = ?", new String[] { name });
			String sql;
			String[] bindArgs;
			// The timestamp is the current epoch milliseconds as text; refreshing it on every save
			// moves this account to the front of getAllAccountInfo and makes it the one
			// getLastAccountInfo returns.
			String last_time = System.currentTimeMillis() + "";
			if (cursor.getCount() > 0) { // 账号已存在，更新账号密码
				sql = "update account set pwd = ?, last_time = ? where name = ?";
				bindArgs = new String[] { pwd, last_time, name };
				Log.v("sql", "更新账号：" + sql);
			} else {    // 账号未存在，插入账号信息
				sql = "insert into account values(?,?,?)";
				bindArgs = new String[] { name, pwd, last_time };
				Log.v("sql", "添加账号：" + sql);
			}
			wdb.execSQL(sql, bindArgs);
			cursor.close();
			wdb.close();
		}
	}

	/**
	 * 读取保存的所有账号信息
	 */
	public List<NamePwd> getAllAccountInfo() {
		SQLiteDatabase rdb = getReadableDatabase();
		// last_time is TEXT, so sorting compares strings; millisecond strings with the same digit
		// count sort the same as numbers, giving newest first.
		Cursor cursor = rdb.rawQuery("select * from account order by last_time desc", null);
		List<NamePwd> list = new ArrayList<NamePwd>();
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String pwd = cursor.getString(cursor.getColumnIndex("pwd"));
			name = AlgorithmUtil.getAESDecode(name);
			pwd = AlgorithmUtil.getAESDecode(pwd);
			NamePwd namePwd = new NamePwd(name, pwd);
			list.add(namePwd);
		}
		cursor.close();
		rdb.close();
		return list;
	}

	/**
	 * 获取最近登陆的一个账号信息
	 */
	public NamePwd getLastAccountInfo() {
		SQLiteDatabase rdb = getReadableDatabase();
		// Rows come oldest first and each loop pass overwrites namePwd, so the row read last, the
		// one with the greatest last_time, is returned; an empty table gives null.
		Cursor cursor = rdb.rawQuery("select * from account order by last_time asc", null);
		NamePwd namePwd = null;
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String pwd = cursor.getString(cursor.getColumnIndex("pwd"));
			name = AlgorithmUtil.getAESDecode(name);
			pwd = AlgorithmUtil.getAESDecode(pwd);
			namePwd = new NamePwd(name, pwd);
		}
		cursor.close();
		rdb.close();
		return namePwd;
	}

	/**
	 * 根据账号获取密码
	 */
	public NamePwd getAccountInfo(String name) {
		NamePwd namePwd = null;
		if (!TextUtils.isEmpty(name)) {
			SQLiteDatabase rdb = getReadableDatabase();
			// The argument is encoded to match the stored form; no match or an empty name returns
			// null, and if several rows matched, the last one read would win.
			Cursor cursor = rdb.rawQuery("select * from account where name = ?", new String[] { AlgorithmUtil.getAESEncode(name) });
			while (cursor.moveToNext()) {
				String cursorName = cursor.getString(cursor.getColumnIndex("name"));
				String pwd = cursor.getString(cursor.getColumnIndex("pwd"));
				cursorName = AlgorithmUtil.getAESDecode(cursorName);
				pwd = AlgorithmUtil.getAESDecode(pwd);
				namePwd = new NamePwd(cursorName, pwd);
			}
			cursor.close();
			rdb.close();
		}
		return namePwd;
	}

	/**
	 * 修改保存的密码
	 */
	public void updateAccountPwd(NamePwd namePwd) {
		if (namePwd != null && !TextUtils.isEmpty(namePwd.getName()) && !TextUtils.isEmpty(namePwd.getPwd())) {
			SQLiteDatabase wdb = getWritableDatabase();
			String name = AlgorithmUtil.getAESEncode(namePwd.getName());
			String pwd = AlgorithmUtil.getAESEncode(namePwd.getPwd());
			// last_time is left unchanged, so list order stays the same; a name with no row
			// updates nothing and no row is inserted.
			wdb.execSQL("update account set pwd = ? where name = ?", new String[] { pwd, name });
			wdb.close();
		}
	}

	/**
	 * 删除保存的账号
	 */
	public void deleteAccountInfo(String name) {
		if (!TextUtils.isEmpty(name)) {
			SQLiteDatabase wdb = getWritableDatabase();
			wdb.execSQL("delete from account where name = ?", new String[] { AlgorithmUtil.getAESEncode(name) });
			wdb.close();
		}
	}

	/**
	 * 异步加载保存账号密码
	 */
	@SuppressLint("NewApi")
	@TargetApi(3)
	public void saveAccountInfoAsync(final String name, final String pwd) {
		AsyncTask<String, Object, Object> task = new AsyncTask<String, Object, Object>() {

			@SuppressLint({ "NewApi" })
			@Override
			protected Object doInBackground(String... params) {
				saveAccountInfo(name, pwd);
				return null;
			}
		};
		// The string passed to execute is never read by doInBackground; the task has no
		// onPostExecute, so callers get no signal when the save finishes.
		task.execute("");
	}

	/**
	 * 异步加载所有保存的账号信息
	 */
	@SuppressLint("NewApi")
	public void getAllAccountInfoAsync(final OnQueryAccountFinishListener listener) {
		AsyncTask<String, Object, List<NamePwd>> task = new AsyncTask<String, Object, List<NamePwd>>() {

			@TargetApi(3)
			@Override
			protected List<NamePwd> doInBackground(String... params) {
				return getAllAccountInfo();
			}

			@Override
			protected void onPostExecute(List<NamePwd> result) {
				// onPostExecute runs on the main thread, so the listener can touch the UI; with a
				// null listener the list is read and then dropped.
				if (listener != null) {
					listener.finish(result);
				}
			}

		};
		task.execute("");
	}

	/**
	 * 异步加载获取最近的一个账号信息
	 */
	@SuppressLint("NewApi")
	@TargetApi(3)
	public void getLastAccountInfoAsync(final OnQueryLastAccountFinishListener listener) {
		AsyncTask<String, Object, NamePwd> task = new AsyncTask<String, Object, NamePwd>() {

			@TargetApi(3)
			@Override
			protected NamePwd doInBackground(String... params) {
				return getLastAccountInfo();
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(NamePwd result) {
				if (listener != null) {
					listener.finish(result);
				}
			}

		};
		task.execute("");
	}

	/**
	 * 异步加载获取保存的一个账号密码
	 */
	@SuppressLint("NewApi")
	@TargetApi(3)
	public void getAccountInfoAsync(final String name, final OnQueryLastAccountFinishListener listener) {
		AsyncTask<String, Object, NamePwd> task = new AsyncTask<String, Object, NamePwd>() {

			@Override
			protected NamePwd doInBackground(String... params) {
				// Reuses the single-result listener type; the result is null for an empty or
				// unknown name.
				return getAccountInfo(name);
			}

			@Override
			protected void onPostExecute(NamePwd result) {
				if (listener != null) {
					listener.finish(result);
				}
			}

		};
		task.execute("");
	}

	/**
	 * 异步修改保存的账号密码
	 */
	@SuppressLint("NewApi")
	@TargetApi(3)
	public void updateAccountPwdAsync(final NamePwd namePwd, final OnQueryLastAccountFinishListener listener) {
		AsyncTask<String, Object, NamePwd> task = new AsyncTask<String, Object, NamePwd>() {

			@Override
			protected NamePwd doInBackground(String... params) {
				updateAccountPwd(namePwd);
				// Returns the input object whether or not a row was changed or the input was
				// rejected by the checks in updateAccountPwd.
				return namePwd;
			}

			@Override
			protected void onPostExecute(NamePwd result) {
				if (listener != null) {
					listener.finish(result);
				}
			}

		};
		task.execute("");
	}

	/**
	 * 异步删除保存的指定账号
	 */
	public void deleteAccountInfoAsync(final String name) {
		AsyncTask<String, Object, Object> task = new AsyncTask<String, Object, Object>() {

			@Override
			protected Object doInBackground(String... params) {
				deleteAccountInfo(name);
				return null;
			}
		};
		task.execute("");
	}

	/**
	 * 当数据查询完成时返回NamePwd列表
	 */
	public interface OnQueryAccountFinishListener {

		public void finish(List<NamePwd> namePwdList);

	}

	/**
	 * 当数据查询完成时返回一个NamePwd对象
	 */
	public interface OnQueryLastAccountFinishListener {

		public void finish(NamePwd namePwd);

	}
	
	public interface OnQueryTryPlayInfoFinishListener {
		
		public void finish(TryPlayInfo info);
		
	}

	/**
	 * The first call builds the helper with the fixed file name and version; later calls return
	 * that same instance and ignore their context argument.
	 */
	public static SdCardDBHelper getInstance(Context context) {
		if (sInstance == null) {
			synchronized (SdCardDBHelper.class) {
				sInstance = new SdCardDBHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
			}
		}
		return sInstance;
	}

}

/*
 * Persists payment transaction records in the SQLite table transRecord and reads back the ones
 * still flagged for upload. insertRecord fills each row from its arguments plus product,
 * promotion, device and ROM values gathered at call time. getPendingRecords turns rows whose
 * uploadflag is "1" into TransRecord objects, and deleteRecord removes rows by transaction id. All
 * three share the one writable database opened in the constructor, and each closes it after a
 * successful operation.
 */
package com.lanrevan.core.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrevan.common.log.Logger;
import com.lanrevan.common.util.CommonUtils;
import com.lanrevan.data.TransRecord;
import com.lanrevan.pay.Client;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 支付传输类
 * 
 */
public class TransRecordStore {
	static private String tableName = "transRecord";
	private DbHelper dbHelper;
	private SQLiteDatabase database;

	public TransRecordStore(Context context) {
		dbHelper = new DbHelper(context);
		database = dbHelper.getWritableDatabase();
		this.context=context;
	}

	private  Context context;
	
	/**
	 * Returns false when SQLite's insert returns -1 and true otherwise. productId and promotinId
	 * come from Client rather than from the arguments, so they reflect its state at the moment of
	 * the call.
	 */
	public boolean insertRecord(String transactionId, String desc, String imsi,
			String time, int payType) {
		ContentValues values = new ContentValues();
		values.put("transactionId", transactionId);
		values.put("desc", desc);
		values.put("productId", Client.getProductId());
		values.put("promotinId", Client.getPromotionId());
		values.put("imsi", imsi);
		String imei = CommonUtils.getImei(context);
		values.put("imei", imei);
		values.put("timestamp", time);
		values.put("sdkVersion", 100040000);
		values.put("romVersion", CommonUtils.getRomVersion());
		values.put("payType", payType);
		// 需要标记未上传
		values.put("uploadflag", "1");
		if (database.insert(tableName, null, values) == -1) {
			return false;
		}
		  
		Logger.log("create a trans");
		database.close();
		return true;
	}
  
	/**
	 * 获取还未上传的计费请求
	 */
	public List<TransRecord> getPendingRecords() {
		List<TransRecord> list = new ArrayList<TransRecord>();
		Cursor cursor = database.query(tableName, null, "uploadflag=?",
				new String[] { "1" }, null, null, null);
		
		 
		while (cursor.moveToNext()) {
			TransRecord payInfo = new TransRecord();
			payInfo.transactionId= cursor.getString(cursor
							.getColumnIndex("transactionId"));
			payInfo.desc=cursor.getString(cursor.getColumnIndex("desc"));
			payInfo.productId=cursor.getString(cursor.getColumnIndex("productId"));
			payInfo.promotionId=cursor.getString(cursor.getColumnIndex("promotinId"));
			payInfo.imsi=cursor.getString(cursor.getColumnIndex("imsi"));
			payInfo.imei=cursor.getString(cursor.getColumnIndex("imei"));
			payInfo.timestamp=cursor.getString(cursor.getColumnIndex("timestamp"));
			payInfo.sdkVersion=cursor.getString(cursor.getColumnIndex("sdkVersion"));
			payInfo.payType=cursor.getString(cursor.getColumnIndex("payType"));
			payInfo.uploadFlag=cursor.getString(cursor.getColumnIndex("uploadflag"));
			// romVersion is the only column read as an int; sdkVersion, stored as a number, is
			// read back as a string.
			payInfo.romVersion=cursor.getInt(cursor.getColumnIndex("romVersion"));
			list.add(payInfo);
		}
		cursor.close();
		database.close();
		// Returns null rather than an empty list when no row has uploadflag "1", so callers must
		// check for null.
		if (list == null || list.size() <= 0) {
			return null;
		}
		return list;
	}

	public boolean deleteRecord(String transactionId) {
		int num = database.delete(tableName, "transactionId=?",
				new String[] { transactionId });
		database.close();
		// False when no row carried that transactionId; when several rows match, all are deleted
		// and the result is still true.
		if (num == 0) {
			return false;
		}

		return true;
	}
}

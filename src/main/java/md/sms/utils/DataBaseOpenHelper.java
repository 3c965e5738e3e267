/*
 * Opens the one md_sms.db file and, on every open, creates the table named by this helper if it is
 * not there yet, so helpers built with different names share the file but not a table.
 */
package md.sms.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 短信数据库, 每个帐号一张短信表
 */
public class DataBaseOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "md_sms.db";
	private static final int DATABASE_VERSION = 1;

	private String tableName;

	public DataBaseOpenHelper(Context context, String tableName) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.tableName = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 表在onOpen中创建, 这样同一手机上的其他帐号也有自己的表
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// 列的顺序与SmsService按位置读取的顺序一致
		db.execSQL("create table if not exists " + tableName
				+ "(id integer primary key autoincrement, from_mobile varchar(200), nike_name varchar(200),"
				+ " content text, time varchar(20), is_myself integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

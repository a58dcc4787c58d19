/*
 * Creates and versions the local SQLite file "yswapp.db" through Android's SQLiteOpenHelper, and
 * hands out one shared helper so callers work on the same database. SQLiteOpenHelper calls
 * onCreate the first time the file is opened, and that method builds all eight tables. It calls
 * onUpgrade only when the stored version is lower than DATABASE_VERSION. Every column is declared
 * varchar, so numbers, states and times are stored and compared as text.
 */
package com.zalsarix.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 描述： SQLite初始化类
 * 
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private final static String TAG = "DBOpenHelper";
	/**
	 * 数据库版本号
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * 数据库单例
	 */
	private static DBOpenHelper instance;

	private DBOpenHelper(Context context) {
		super(context, "yswapp.db", null, DATABASE_VERSION);
	}

	/**
	 * The first call creates the helper from the given context; later calls return that same
	 * helper and ignore their context argument.
	 */
	public static DBOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBOpenHelper(context);
		}
		return instance;
	}

	/**
	 * Runs once, when the database file does not yet exist, inside the transaction
	 * SQLiteOpenHelper opens for creation. Each table keys on a text primary key, so inserting a
	 * duplicate key fails.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建自定义表结构
		String SQLCustomInfo = "create table Customization(id varchar(32) primary key, "
				+ "customer_id varchar(32), type_id varchar(32), weight varchar(11), classify varchar(11))";
		db.execSQL(SQLCustomInfo);

		// 创建下载信息表结构
		String SQLDownload = "create table Download(object_id varchar(32) primary key, "
				+ "type varchar(11), download_state varchar(11), download_time varchar(12))";
		db.execSQL(SQLDownload);

		// 创建专辑下面节目表结构
		String SQLItem = "create table Item(id varchar(32) primary key, "
				+ "name varchar(50), visibility_state varchar(11), duration varchar(12), "
				+ "order_value varchar(11), price varchar(11), update_time varchar(20), "
				+ "create_time varchar(20), description varchar(140), img_url varchar(120), "
				+ "item_period varchar(11), column_id varchar(32), audio_url varchar(120), "
				+ "charge_state varchar(11), file_size varchar(11), play_num varchar(11))";
		db.execSQL(SQLItem);

		// 创建有声小说表结构
		String SQLSoundNoval = "create table SoundNoval(id varchar(32) primary key, "
				+ "img varchar(120), name varchar(20), description varchar(200), create_time varchar(20), update_time varchar(20), "
				+ "order_value varchar(11), author varchar(20), charge_state varchar(11), update_state varchar(11), price varchar(11), "
				+ "provider_id varchar(32), type_id varchar(32), chapter_num varchar(11))";
		db.execSQL(SQLSoundNoval);

		// 创建收听历史表结构
		String SQLHistory = "create table History(object_id varchar(32) primary key, "
				+ "type varchar(11), progress varchar(11), play_time varchar(12))";
		db.execSQL(SQLHistory);

		// 创建有声小说章表结构
		String SQLSoundNovalChapter = "create table SoundNovalChapter(id varchar(32) primary key, "
				+ "name varchar(32), order_value varchar(11), create_time varchar(20), update_time varchar(20), audio_url varchar(120), "
				+ "charge_state varchar(11), chapter_duration varchar(12), visibility_state varchar(11), soundnoval_id varchar(32), file_size varchar(11))";
		db.execSQL(SQLSoundNovalChapter);

		// 创建类型表结构
		String SQLType = "create table Type(id varchar(32) primary key,"
				+ "name varchar(32))";
		db.execSQL(SQLType);

		// DownloadIng keys rows by obj_id and pairs a local path with a remote address, while
		// Download keys by object_id and keeps the state and time.
		String SQLDownloadIng = "create table DownloadIng(obj_id varchar(32) primary key,"
				+ "local_url varchar(200),remote_url varchar(200))";
		db.execSQL(SQLDownloadIng);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any other version pair falls through with no schema change. Item already gets play_num
		// from onCreate, so this branch only affects files created at version 1 that are later
		// opened at version 2.
		if (oldVersion == 1 && newVersion == 2) {
			Log.i(TAG, "update database Item");
			db.execSQL("alter table Item add play_num varchar(11);");
		}
	}

}

/*
 * Creates and opens the app's local SQLite database "esnettrmp.db" at schema version 4 through one
 * shared helper. onCreate builds all twelve tables on a fresh install. onUpgrade only adds
 * coursewaretestresult when it is missing. clearAllTable empties every table except AppUseInfo.
 */
package com.allanor.nettrmp.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库的创建及升级对象
 * 
 *
 */
public class DataDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Set by the first getInstant call and reused after that; clearAllTable depends on it.
	 */
	private static DataDBOpenHelper dataHelper;

	private DataDBOpenHelper(Context context) {
		// With SQLiteOpenHelper, raising this number makes existing installs run onUpgrade, so any
		// new table or column has to be added there as well as in onCreate.
		super(context, "esnettrmp.db", null, 4);
	}

	public static DataDBOpenHelper getInstant(Context context) {
		if (dataHelper == null) {
			dataHelper = new DataDBOpenHelper(context);
		}
		return dataHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each statement uses "if not exists", so it does nothing when the table is already
		// present.
		db.execSQL(
				"create table if not exists coursedetail (courseid TEXT primary key,coursename TEXT,companyname TEXT,coursetime INTEGER,"
						+ "author TEXT,evaluation REAL,schedule INTEGER,releasetime TEXT,introduction TEXT)");
		db.execSQL(
				"create table if not exists tkdetail (tkid varchar(256) primary key ,tkname varchar(256),tktime varchar(256),author varchar(256),"
						+ "companyname varchar(256),introduction varchar(256),classifyname varchar(256),totalnum integer,finishnum integer)");
		db.execSQL(
				"create table if not exists taskdetail(recid TEXT primary key,taskid TEXT,type integer,totalperiod integer,currentperiod integer,currentperiodid TEXT,"
						+ "taskname TEXT,creator TEXT,companyname TEXT,coursetime integer,schedule integer,fromtime TEXT,totime TEXT,state integer,isallowskip integer,"
						+ "noticejson TEXT,practicejson TEXT,examjson TEXT)");
		db.execSQL(
				"create table if not exists sectionlist (recid TEXT primary key ,chapterid TEXT ,courseid TEXT ,order_id integer,chaptername TEXT,"
						+ "totaltime integer,learntime integer,havequestion integer,randomquestioncount integer,exercisepassingrate integer,"
						+ "filetype TEXT,fileurl TEXT,status int)");
		db.execSQL(
				"create table if not exists question (recid TEXT primary key ,linkId TEXT ,questionid TEXT ,type integer,parentid TEXT ,"
						+ "title TEXT ,points REAL ,filetype TEXT ,fileurl TEXT ,answer TEXT ,options TEXT ,myanswer TEXT ,isRight integer)");
		db.execSQL(
				"create table if not exists fileinfo (recid TEXT primary key ,linkid TEXT,fileurl TEXT,fileName TEXT,length integer,finished integer,isfinish integer)");
		db.execSQL(
				"create table if not exists downloadstate(download_id varchar(256) primary key,download_state integer)");
		// studyprocess, taskprocess, tkprogress and coursewaretestresult have no primary key, so
		// duplicate rows are allowed and the DAOs for them cannot look up rows by key.
		db.execSQL(
				"create table if not exists studyprocess(chapterid varchar(256),courseid varchar(256),begintime varchar(256),endtime varchar(256),studytime integer)");
		db.execSQL(
				"create table if not exists taskprocess(chapterid varchar(256),taskid varchar(256),type integer,currentperiodid varchar(256),"
						+ "begintime varchar(256),endtime varchar(256),studytime integer)");
		db.execSQL(
				"create table if not exists tkprogress(tkid varchar(256),begintime varchar(256),endtime varchar(256),question varchar(25600))");
		// AppUseInfo has the same columns as the AppUseInfo model; its starttime and endtime are
		// stored as varchar.
		db.execSQL(
				"create table if not exists AppUseInfo (logid varchar(64) primary key ,apptype integer,appversion integer,companyurl varchar(256),"
						+ "username varchar(64),starttime varchar(64),endtime varchar(64),newadd integer)");
		db.execSQL(
				"create table if not exists coursewaretestresult(wareid TEXT,projectid TEXT,belongtype integer,btime TEXT,etime TEXT,tmlist TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade ignores oldVersion and newVersion and only creates coursewaretestresult if
		// it is missing. Other tables keep their existing columns and rows.
		db.execSQL(
				"create table if not exists coursewaretestresult(wareid TEXT,projectid TEXT,belongtype integer,btime TEXT,etime TEXT,tmlist TEXT)");
	}

	/**
	 * 清空所有数据库表
	 */
	public void clearAllTable() {
		// Uses the static dataHelper, so getInstant must have been called first; otherwise this
		// throws a NullPointerException.
		SQLiteDatabase db = dataHelper.getWritableDatabase();
		// Deletes all rows but keeps each table. AppUseInfo is not in this list, so usage records
		// survive.
		db.delete("coursedetail ", null, null);
		db.delete("tkdetail ", null, null);
		db.delete("taskdetail ", null, null);
		db.delete("sectionlist ", null, null);
		db.delete("question ", null, null);
		db.delete("fileinfo ", null, null);
		db.delete("downloadstate ", null, null);
		db.delete("studyprocess ", null, null);
		db.delete("taskprocess ", null, null);
		db.delete("tkprogress ", null, null);
		db.delete("coursewaretestresult ", null, null);
	}

}

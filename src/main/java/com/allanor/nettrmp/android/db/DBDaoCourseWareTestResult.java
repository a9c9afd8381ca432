/*
 * Maps course test results to and from the coursewaretestresult table, which has no primary key.
 * Both key hooks throw, so the base class's getByID returns null, update returns false and delete
 * only prints the error. Rows are removed instead with deleteRows, which matches every column, or
 * with deleteALL.
 */
package com.allanor.nettrmp.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allanor.nettrmp.android.model.CourseWareTestResult;

/**
 * 课程测试结果数据表对应的操作类
 */
public class DBDaoCourseWareTestResult extends DBDaoClassBase<CourseWareTestResult> {
	/**
	 * Created once by instant(); later context arguments are ignored.
	 */
	private static DBDaoCourseWareTestResult instant = null;

	protected DBDaoCourseWareTestResult(Context context) {
		super(context);
	}

	public static DBDaoCourseWareTestResult instant(Context context) {
		if (instant == null) {
			instant = new DBDaoCourseWareTestResult(context);
		}
		return instant;
	}

	@Override
	public ContentValues getContentValues(CourseWareTestResult item) {
		ContentValues values = new ContentValues();

		// These six columns also make up the where clause that deleteRows builds, so a value
		// changed after reading makes that row no longer match.
		values.put("wareid", item.getWareid() );
		values.put("projectid", item.getProjectid() );
		values.put("belongtype", item.getBelongtype() );
		values.put("btime", item.getBtime() );
		values.put("etime", item.getEtime() );
		values.put("tmlist", item.getTmlist() );

		return values;
	}

	@Override
	public String getTableName() {
		return "coursewaretestresult";
	}

	@Override
	public String getPKWhere() throws Exception {
		throw new Exception("该表没有主键");
	}

	@Override
	public String[] getPKValue(CourseWareTestResult item) throws Exception {
		throw new Exception("该表没有主键");
	}

	@Override
	protected CourseWareTestResult getModelOnCurRows(String[] colnames, Cursor cursor) {
		CourseWareTestResult item = new CourseWareTestResult();
		for (int i = 0; i < colnames.length; i++) {
			// Unknown column names fall through with no effect.
			switch (colnames[i])
			{
				case "wareid":
					item.setWareid(cursor.getString(i));
					break;
				case "projectid":
					item.setProjectid(cursor.getString(i));
					break;
				case "belongtype":
					item.setBelongtype(cursor.getInt(i));
					break;
				case "btime":
					item.setBtime(cursor.getString(i));
					break;
				case "etime":
					item.setEtime(cursor.getString(i));
					break;
				case "tmlist":
					item.setTmlist(cursor.getString(i));
					break;
			}
		}
		
		return item;
	}
}

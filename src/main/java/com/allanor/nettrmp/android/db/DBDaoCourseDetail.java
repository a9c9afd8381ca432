/*
 * Maps course details to and from the coursedetail table, keyed by courseid, so the base class's
 * getByID, update and delete all work on it. getContentValues and getModelOnCurRows must use the
 * same column names, because reading matches columns by name and skips any it does not know.
 */
package com.allanor.nettrmp.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allanor.nettrmp.android.model.CourseDetail;

/**
 * 课程详情表对应的操作类
 */
public class DBDaoCourseDetail extends DBDaoClassBase<CourseDetail> {
	/**
	 * Created once by instant(); the context passed on later calls is ignored.
	 */
	private static DBDaoCourseDetail instant = null;

	protected DBDaoCourseDetail(Context context) {
		super(context);
	}

	public static DBDaoCourseDetail instant(Context context) {
		if (instant == null) {
			instant = new DBDaoCourseDetail(context);
		}
		return instant;
	}

	@Override
	public ContentValues getContentValues(CourseDetail item) {
		ContentValues values = new ContentValues();
		
		values.put("courseid", item.getCourseid());
		values.put("coursename", item.getCoursename());
		values.put("companyname", item.getCompanyname());
		values.put("coursetime", item.getCoursetime());
		values.put("author", item.getAuthor());
		values.put("evaluation", item.getEvaluation());
		values.put("schedule", item.getSchedule());
		values.put("releasetime", item.getReleasetime());
		values.put("introduction", item.getIntroduction());
		
		return values;
	}

	@Override
	public String getTableName() {
		return "coursedetail";
	}

	@Override
	public String getPKWhere() {
		// Does not throw, unlike the keyless tables, so key-based operations succeed here.
		return "courseid=?";
	}

	@Override
	public String[] getPKValue(CourseDetail item) {
		return new String[] { item.getCourseid() };
	}

	@Override
	protected CourseDetail getModelOnCurRows(String[] colnames, Cursor cursor) {
		CourseDetail item = new CourseDetail();
		for (int i = 0; i < colnames.length; i++) {
			// Column types differ per field: coursetime and schedule are read as int, evaluation
			// as float and the rest as text, so changing a model field's type needs the matching
			// Cursor getter here.
			switch (colnames[i]) {
				case "courseid":{
					item.setCourseid(cursor.getString(i));
					break;
				}
				case "coursename":{
					item.setCoursename(cursor.getString(i));
					break;
				}
				case "companyname":{
					item.setCompanyname(cursor.getString(i));
					break;
				}
				case "coursetime":{
					item.setCoursetime(cursor.getInt(i));
					break;
				}
				case "author":{
					item.setAuthor(cursor.getString(i));
					break;
				}
				case "evaluation":{
					item.setEvaluation(cursor.getFloat(i));
					break;
				}
				case "schedule":{
					item.setSchedule(cursor.getInt(i));
					break;
				}
				case "releasetime":{
					item.setReleasetime(cursor.getString(i));
					break;
				}
				case "introduction":{
					item.setIntroduction(cursor.getString(i));
					break;
				}
			}
		}
		return item;
	}
}

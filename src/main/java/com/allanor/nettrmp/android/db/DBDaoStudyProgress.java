/*
 * Writes and reads StudyProgress records in the studyprocess table, which has no primary key. Rows
 * carry chapter, course, begin and end times and a study time, and are read back by column name.
 * Both key hooks throw, so any caller asking for a key where clause or key values gets a checked
 * Exception instead.
 */
package com.allanor.nettrmp.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allanor.nettrmp.android.model.StudyProgress;

/**
 * 数据库操作相关类StudyProgress
 * 
 *
 */
public class DBDaoStudyProgress extends DBDaoClassBase<StudyProgress>{
	private static DBDaoStudyProgress instant=null;
	protected DBDaoStudyProgress(Context context) {
		super(context);
	}
	
	/**
	 * Created lazily on the first call, from that call's context, and shared after that.
	 */
	public static DBDaoStudyProgress instant(Context context){
		if(instant==null)
			instant=new DBDaoStudyProgress(context);
		return instant;
	}

	@Override
	public ContentValues getContentValues(StudyProgress item) {
		ContentValues cv = new ContentValues();  
		cv.put("chapterid", item.getChapterid());  
		cv.put("courseid", item.getCourseid());  
		cv.put("begintime", item.getBegintime());  
		cv.put("endtime", item.getEndtime());  
		cv.put("studytime", item.getStudytime());  
		return cv;
	}

	@Override
	public String getTableName() {
		return "studyprocess";
	}

	@Override
	public String getPKWhere() throws Exception {
		// The missing key is reported with a checked Exception, so callers must catch it or
		// declare it.
		throw  new Exception("该表没有主键");
	}

	@Override
	public String[] getPKValue(StudyProgress item) throws Exception {
		throw  new Exception("该表没有主键");
	}

	@Override
	protected StudyProgress getModelOnCurRows(String[] colnames, Cursor cursor) {
		StudyProgress item=new StudyProgress();
		// Values are read by the same index as colnames; columns outside the five named are
		// ignored.
		for(int i=0;i<colnames.length;i++){
			switch (colnames[i]) {
			case "chapterid":
				item.setChapterid(cursor.getString(i));
				break;
			case "courseid":
				item.setCourseid(cursor.getString(i));
				break;
			case "begintime":
				item.setBegintime(cursor.getString(i));
				break;
			case "endtime":
				item.setEndtime(cursor.getString(i));
				break;
			case "studytime":
				item.setStudytime(cursor.getInt(i));
				break;
			}
		}
		return item;
	}
}

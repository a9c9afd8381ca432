/*
 * Keeps TKProgress records in the tkprogress table, which has no primary key, so both key hooks
 * throw. The object's question string is stored in the column named question and read back through
 * setQuestionstr.
 */
package com.allanor.nettrmp.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allanor.nettrmp.android.model.TKProgress;

/**
 * 数据库操作相关类TKProgress
 * 
 *
 */
public class DBDaoTKProgress extends DBDaoClassBase<TKProgress>{
	private static DBDaoTKProgress instant=null;
	protected DBDaoTKProgress(Context context) {
		super(context);
	}
	
	/**
	 * Created on the first call and shared after that.
	 */
	public static DBDaoTKProgress instant(Context context){
		if(instant==null)
			instant=new DBDaoTKProgress(context);
		return instant;
	}

	@Override
	public ContentValues getContentValues(TKProgress item) {
		ContentValues cv = new ContentValues();  
		cv.put("tkid", item.getTkid());  
		cv.put("begintime", item.getBegintime());  
		cv.put("endtime", item.getEndtime());  
		cv.put("question", item.getQuestionstr());  
		return cv;
	}

	@Override
	public String getTableName() {
		return "tkprogress";
	}

	@Override
	public String getPKWhere() throws Exception {
		// Callers that need a key condition for this table get a checked Exception instead of a
		// where clause.
		throw  new Exception("该表没有主键");
	}

	@Override
	public String[] getPKValue(TKProgress item) throws Exception {
		throw  new Exception("该表没有主键");
	}

	@Override
	protected TKProgress getModelOnCurRows(String[] colnames, Cursor cursor) {
		TKProgress item=new TKProgress();
		// colnames and cursor columns share indexes; any column outside the four named is skipped.
		for(int i=0;i<colnames.length;i++){
			switch (colnames[i]) {
			case "tkid":
				item.setTkid(cursor.getString(i));
				break;
			case "begintime":
				item.setBegintime(cursor.getString(i));
				break;
			case "endtime":
				item.setEndtime(cursor.getString(i));
				break;
			case "question":
				item.setQuestionstr(cursor.getString(i));
				break;
			}
		}
		return item;
	}
}

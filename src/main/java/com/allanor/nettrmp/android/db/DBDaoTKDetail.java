/*
 * Maps TKDetail objects to the tkdetail table, keyed by tkid rather than recid. Name, author,
 * company and introduction are text columns, while totalnum and finishnum are stored and read back
 * as integers. Table name and key hooks come from here for the shared base class.
 */
package com.allanor.nettrmp.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allanor.nettrmp.android.model.TKDetail;

/**
 * 数据库操作相关类TKDetail
 * 
 *
 */
public class DBDaoTKDetail extends DBDaoClassBase<TKDetail>{
	private static DBDaoTKDetail instant=null;
	protected DBDaoTKDetail(Context context) {
		super(context);
	}
	
	/**
	 * Built on the first call and returned unchanged afterwards.
	 */
	public static DBDaoTKDetail instant(Context context){
		if(instant==null)
			instant=new DBDaoTKDetail(context);
		return instant;
	}

	@Override
	public ContentValues getContentValues(TKDetail item) {
		ContentValues cv = new ContentValues();  
		cv.put("tkid", item.getTkid());  
		cv.put("tkname", item.getTkname());  
		cv.put("tktime", item.getTktime());  
		cv.put("author", item.getAuthor());  
		cv.put("companyname", item.getCompanyname());  
		cv.put("introduction", item.getIntroduction());  
		cv.put("classifyname", item.getClassifyname());
		cv.put("totalnum", item.getTotalnum());
		cv.put("finishnum", item.getFinishnum());
		return cv;
	}

	@Override
	public String getTableName() {
		return "tkdetail";
	}

	@Override
	public String getPKWhere() {
		// The key column is tkid; getPKValue supplies the one matching argument, so the two must
		// stay in step.
		return "tkid=?";
	}
	
	@Override
	public String[] getPKValue(TKDetail item) {
		return new String[]{
				item.getTkid()
		};
	}

	@Override
	protected TKDetail getModelOnCurRows(String[] colnames, Cursor cursor) {
		TKDetail item=new TKDetail();
		// Each colnames entry must line up with the cursor column at the same index; unrecognised
		// columns are ignored.
		for(int i=0;i<colnames.length;i++){
			switch (colnames[i]) {
			case "tkid":
				item.setTkid(cursor.getString(i));
				break;
			case "tkname":
				item.setTkname(cursor.getString(i));
				break;
			case "tktime":
				item.setTktime(cursor.getString(i));
				break;
			case "author":
				item.setAuthor(cursor.getString(i));
				break;
			case "companyname":
				item.setCompanyname(cursor.getString(i));
				break;
			case "introduction":
				item.setIntroduction(cursor.getString(i));
				break;
			case "classifyname":
				item.setClassifyname(cursor.getString(i));
				break;
			case "totalnum":
				item.setTotalnum(cursor.getInt(i));
				break;
			case "finishnum":
				item.setFinishnum(cursor.getInt(i));
			}
		}
		return item;
	}
}

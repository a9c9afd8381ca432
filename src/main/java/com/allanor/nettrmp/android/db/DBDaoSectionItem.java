/*
 * Persists SectionItem objects in the sectionlist table keyed by recid, with lookups by course id
 * or chapter id. getContentValues and getModelOnCurRows mirror each other: every field goes to one
 * column and comes back from the same column name. The item's order field is stored under order_id
 * rather than order, which is an SQL keyword and would need quoting.
 */
package com.allanor.nettrmp.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allanor.nettrmp.android.model.SectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作相关类SectionItem
 * 
 *
 */
public class DBDaoSectionItem extends DBDaoClassBase<SectionItem>{
	private static DBDaoSectionItem instant=null;
	protected DBDaoSectionItem(Context context) {
		super(context);
	}

	/**
	 * The first call builds the DAO from its context; every later call returns that one object.
	 */
	public static DBDaoSectionItem instant(Context context) {
		if (instant == null)
			instant = new DBDaoSectionItem(context);
		return instant;
	}

	@Override
	public ContentValues getContentValues(SectionItem item) {
		ContentValues cv = new ContentValues();  
		cv.put("recid", item.getRecid());  
		cv.put("courseid", item.getCourseid());  
		cv.put("chapterid", item.getChapterid());  
		// Written as order_id and read back from order_id into setOrder, so renaming one side
		// breaks the round trip.
		cv.put("order_id", item.getOrder());  
		cv.put("chaptername", item.getChaptername());  
		cv.put("totaltime", item.getTotaltime());  
		cv.put("learntime", item.getLearntime());
		cv.put("havequestion", item.getHavequestion());
		cv.put("randomquestioncount", item.getRandomquestioncount());  
		cv.put("exercisepassingrate", item.getExercisepassingrate());  
		cv.put("filetype", item.getFiletype());  
		cv.put("fileurl", item.getFileurl());  
		cv.put("status", item.getStatus()); 
		
		return cv;
	}

	/**
	 * @param courseid
	 * @return 根据课程id获取小节列表
	 */
	public synchronized ArrayList<SectionItem> getByCourseID(String courseid) {
		// Selects all columns of rows with this courseid; unlike getByChapterID, this method is
		// synchronized on the DAO.
		Cursor cursor=dbopenhelper.getWritableDatabase().query(
				getTableName(), null,
				  "courseid=?", new String[] {courseid},
				  null, null, null);
		return getListByCursor(cursor);
	}
	
	public List<SectionItem> getByChapterID(String chapterid){
		// Same kind of query filtered by chapterid; an unmatched id yields a cursor with no rows.
		Cursor cur=dbopenhelper.getWritableDatabase().query(getTableName(), null, "chapterid=?", new String[]{chapterid}, null, null, null);
		return getListByCursor(cur);
	}

	@Override
	public String getTableName() {
		return "sectionlist";
	}

	@Override
	public String getPKWhere() {
		return "recid=?";
	}
	
	@Override
	public String[] getPKValue(SectionItem item) {
		return new String[]{
				item.getRecid()
		};
	}

	@Override
	protected SectionItem getModelOnCurRows(String[] colnames, Cursor cursor) {
		SectionItem item=new SectionItem();
		for(int i=0;i<colnames.length;i++){
			switch (colnames[i]) {
			case "recid":
				item.setRecid(cursor.getString(i));
				break;
			case "courseid":
				item.setCourseid(cursor.getString(i));
				break;
			case "chapterid":
				item.setChapterid(cursor.getString(i));
				break;
			case "order_id":
				item.setOrder(cursor.getInt(i));
				break;
			case "chaptername":
				item.setChaptername(cursor.getString(i));
				break;
			case "totaltime":
				item.setTotaltime(cursor.getInt(i));
				break;
			case "learntime":
				item.setLearntime(cursor.getInt(i));
				break;
			case "havequestion":
				item.setHavequestion(cursor.getInt(i));
				break;
			case "randomquestioncount":
				// randomquestioncount is read as text and parsed, so "10" gives 10, while a null
				// or non-numeric value throws NumberFormatException.
				item.setRandomquestioncount(Integer.parseInt(cursor.getString(i)));
				break;
			case "exercisepassingrate":
				item.setExercisepassingrate(cursor.getInt(i));
				break;
			case "filetype":
				item.setFiletype(cursor.getString(i));
				break;
			case "fileurl":
				item.setFileurl(cursor.getString(i));
				break;
			case "status":
				item.setStatus(cursor.getInt(i));
				break;
			}
		}
		return item;
	}
}

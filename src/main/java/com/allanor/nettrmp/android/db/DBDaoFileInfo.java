/*
 * Maps FileInfo objects to and from rows of the fileinfo table, keyed by recid and grouped by
 * linkid. getContentValues turns an object into column values for writes, and getModelOnCurRows
 * rebuilds one object from the current cursor row. The linkid helpers read or delete every row
 * that shares one link value.
 */
package com.allanor.nettrmp.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allanor.nettrmp.android.model.FileInfo;

import java.util.ArrayList;

/**
 * 数据库操作相关类FileInfo
 * 
 *
 */
public class DBDaoFileInfo extends DBDaoClassBase<FileInfo>{
	private static DBDaoFileInfo instant=null;
	protected DBDaoFileInfo(Context context) {
		super(context);
	}
	
	/**
	 * Only the first call builds the DAO from its context; later calls return that same object and
	 * ignore their argument.
	 */
	public static DBDaoFileInfo instant(Context context){
		if(instant==null)
			instant=new DBDaoFileInfo(context);
		return instant;
	}

	@Override
	public ContentValues getContentValues(FileInfo item) {
		ContentValues cv = new ContentValues();  
		cv.put("recid", item.getRecid());  
		cv.put("linkid", item.getLinkid());  
		cv.put("fileurl", item.getFileurl());  
		cv.put("fileName", item.getFileName());  
		cv.put("length", item.getLength());  
		cv.put("finished", item.getFinished());  
		cv.put("isfinish", item.getIsfinish());  
		return cv;
	}

	/**
	 * @param linkid
	 * @return 根据外键获取文件信息列表
	 */
	public synchronized ArrayList<FileInfo> getByLinkId(String linkid) {
		// Null columns selects every column, so each mapped field gets filled; linkid is bound as
		// an argument, not spliced into the SQL.
		Cursor cursor=dbopenhelper.getWritableDatabase().query(
				getTableName(), null,
				  "linkid=?", new String[] {linkid},
				  null, null, null);
		return getListByCursor(cursor);
	}

	@Override
	public String getTableName() {
		return "fileinfo";
	}

	@Override
	public String getPKWhere() {
		return "recid=?";
	}
	
	@Override
	public String[] getPKValue(FileInfo item) {
		return new String[]{
				item.getRecid()
		};
	}
	
	/**
	 * 根据linkid删除
	 * @param linkId
	 */
	public void delteByLinkId(String linkId) {
		// Removes all rows sharing this linkid; an unmatched linkid deletes nothing.
		dbopenhelper.getWritableDatabase().delete(getTableName(), "linkid=?", new String[]{ linkId });
	}

	@Override
	protected FileInfo getModelOnCurRows(String[] colnames, Cursor cursor) {
		FileInfo item=new FileInfo();
		// colnames[i] must name cursor column i, since each value is read by that same index;
		// columns not listed in the switch are skipped.
		for(int i=0;i<colnames.length;i++){
			switch (colnames[i]) {
			case "recid":
				item.setRecid(cursor.getString(i));
				break;
			case "linkid":
				item.setLinkid(cursor.getString(i));
				break;
			case "fileurl":
				item.setFileurl(cursor.getString(i));
				break;
			case "fileName":
				item.setFileName(cursor.getString(i));
				break;
			case "length":
				item.setLength(cursor.getLong(i));
				break;
			case "finished":
				item.setFinished(cursor.getLong(i));
				break;
			case "isfinish":
				item.setIsfinish(cursor.getInt(i));
				break;
			}
		}
		return item;
	}

}

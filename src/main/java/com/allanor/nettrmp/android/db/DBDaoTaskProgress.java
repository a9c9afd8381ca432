/*
 * Converts TaskProgress objects to and from rows of the taskprocess table for the generic DAO base
 * class. getContentValues builds the row to write, and getModelOnCurRows fills a new model from
 * the cursor's current row by matching column names. One shared instance serves all callers. The
 * two key lookups always throw, because the table has no primary key.
 */
package com.allanor.nettrmp.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allanor.nettrmp.android.model.TaskProgress;

/**
 * 任务学习进度表的数据操作
 * 
 *
 */
public class DBDaoTaskProgress extends DBDaoClassBase<TaskProgress> {

	/**
	 * Created on first use and then shared; later calls get this same object and ignore the
	 * Context they pass.
	 */
	private static DBDaoTaskProgress instant = null;

	protected DBDaoTaskProgress(Context context) {
		super(context);
	}

	/**
	 * 获取实例
	 * 
	 * @param context
	 * @return
	 */
	public static DBDaoTaskProgress instant(Context context) {
		if (instant == null) {
			instant = new DBDaoTaskProgress(context);
		}

		return instant;
	}

	@Override
	public String getTableName() {
		return "taskprocess";
	}

	@Override
	public ContentValues getContentValues(TaskProgress item) {
		ContentValues values = new ContentValues();
		values.put("chapterid", item.getChapterid());
		values.put("taskid", item.getTaskid());
		values.put("type", item.getType());
		values.put("currentperiodid", item.getCurrentperiodid());
		values.put("begintime", item.getBegintime());
		values.put("endtime", item.getEndtime());
		values.put("studytime", item.getStudytime());
		return values;
	}

	@Override
	protected TaskProgress getModelOnCurRows(String[] colnames, Cursor cursor) {
		TaskProgress item = new TaskProgress();
		// colnames[i] must name the cursor's column i, because each value is read by that index.
		// Unknown names are skipped, and columns absent from the query leave the matching fields
		// at their defaults.
		for (int i = 0; i < colnames.length; i++) {
			switch (colnames[i]) {
			case "chapterid":
				item.setChapterid(cursor.getString(i));
				break;
			case "taskid":
				item.setTaskid(cursor.getString(i));
				break;
			case "type":
				item.setType(cursor.getInt(i));
				break;
			case "currentperiodid":
				item.setCurrentperiodid(cursor.getString(i));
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
			default:
				break;
			}
		}

		return item;
	}

	@Override
	public String getPKWhere() throws Exception {
		// taskprocess is created in DataDBOpenHelper without a primary key, so callers of either
		// key method get an exception.
		throw new Exception("该表没有主键");
	}

	@Override
	public String[] getPKValue(TaskProgress item) throws Exception {
		throw new Exception("该表没有主键");
	}

}

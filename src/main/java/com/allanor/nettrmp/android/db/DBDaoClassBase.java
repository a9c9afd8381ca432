/*
 * Gives each table class generic insert, query, update and delete operations, built on five hooks
 * a subclass supplies: table name, key where-clause, key values, row-to-object mapping and
 * object-to-ContentValues. Every operation goes through one static database helper shared by all
 * subclasses and is synchronized on the DAO instance. Queries hand their cursor to
 * getListByCursor, which maps each row and closes the cursor.
 */
package com.allanor.nettrmp.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据表对应的操作的基类
 * 
 */
public abstract class DBDaoClassBase<T> {

	/**
	 * Static, so the first subclass constructed fixes the helper for all of them; later
	 * constructors reuse it whatever context they pass.
	 */
	protected static DataDBOpenHelper dbopenhelper = null;

	protected DBDaoClassBase(Context context) {
		if (dbopenhelper == null) {
			dbopenhelper = DataDBOpenHelper.getInstant(context);
		}
	}

	/**
	 * 根据cursor的内容，获取一个对象信息
	 * 
	 * @param colnames
	 *            列名
	 * @param cursor
	 */
	protected abstract T getModelOnCurRows(String[] colnames, Cursor cursor);

	/**
	 * 生成ContentValue用于新建和修改对象信息
	 * 
	 * @param item
	 * @return
	 */
	public abstract ContentValues getContentValues(T item);

	/**
	 * 返回表名
	 * 
	 * @return
	 */
	public abstract String getTableName();

	/**
	 * 获取主键where语句
	 * 
	 * @return
	 * @throws Exception
	 */
	public abstract String getPKWhere() throws Exception;

	/**
	 * 获取主键的值
	 * 
	 * @throws Exception
	 */
	public abstract String[] getPKValue(T item) throws Exception;

	/**
	 * 根据cursor得到相应的对象列表
	 * 
	 * @param cursor
	 * @return
	 */
	public synchronized ArrayList<T> getListByCursor(Cursor cursor) {
		ArrayList<T> values = new ArrayList<T>();
		// A null cursor or one with no rows gives an empty list, never null; a non-null cursor is
		// closed in either case.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				String[] colnames = cursor.getColumnNames();
				while (cursor.moveToNext()) {
					T item = getModelOnCurRows(colnames, cursor);
					values.add(item);
				}
			}
			cursor.close();
		}
		return values;
	}

	/**
	 * 根据ID查找实体信息
	 * 
	 * @param id
	 *            实体的ID
	 * @return
	 */
	public synchronized T getByID(String id) {
		T value = null;
		try {
			// Keyless tables throw from getPKWhere; the exception is caught below, so getByID then
			// returns null just as for a missing row, and only the first match is returned if
			// several rows share the id.
			Cursor cursor = dbopenhelper.getWritableDatabase().query(
					this.getTableName(), null, getPKWhere(),
					new String[] { id }, null, null, null);

			ArrayList<T> list = getListByCursor(cursor);
			if (list.size() > 0) {
				value = list.get(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 添加新实体
	 * 
	 * @param item
	 * @return
	 */
	public synchronized boolean add(T item) {
		long count = dbopenhelper.getWritableDatabase().insert(getTableName(),
				null, getContentValues(item));
		// SQLiteDatabase.insert returns -1 on failure and the new row ID otherwise, so true means
		// a row was written.
		return count > -1;
	}

	public synchronized void deleteALL() {
		dbopenhelper.getWritableDatabase().delete(getTableName(), null, null);
	}

	/**
	 * Deletes the stored rows equal to the given ones, e.g. rows just uploaded, so rows added since
	 * they were read stay. For tables without a key.
	 */
	public synchronized void deleteRows(List<T> items) {
		for (T item : items) {
			ContentValues cv = getContentValues(item);
			// Every column of the item goes into the where clause; for example {wareid="w1",
			// btime=null} becomes "wareid=? and btime is null" with args ["w1"], because "=?"
			// never matches NULL in SQL.
			String where = "";
			ArrayList<String> args = new ArrayList<String>();
			for (String key : cv.keySet()) {
				String value = cv.getAsString(key);
				where += (where.isEmpty() ? "" : " and ") + key + (value == null ? " is null" : "=?");
				if (value != null) {
					args.add(value);
				}
			}
			// Each call deletes all stored rows equal to the item, so identical duplicates are
			// removed together even if the list holds one copy.
			dbopenhelper.getWritableDatabase().delete(getTableName(), where, args.toArray(new String[0]));
		}
	}

	/**
	 * 根据id删除实体
	 * 
	 * @param id
	 */
	public synchronized void delete(String id) {
		try {
			// Failures, including a missing key, are only printed; the caller gets no signal.
			dbopenhelper.getWritableDatabase().delete(getTableName(),
					getPKWhere(), new String[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新实体信息
	 * 
	 * @param item
	 * @return
	 */
	public synchronized boolean update(T item) {
		try {
			// True only if at least one row matched the key; keyless tables and SQL errors give
			// false.
			return dbopenhelper.getWritableDatabase().update(getTableName(),
					getContentValues(item), getPKWhere(), getPKValue(item)) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 获得所有实体
	 * 
	 * @return
	 */
	public synchronized ArrayList<T> getALL() {
		Cursor cur = dbopenhelper.getWritableDatabase().query(getTableName(),
				null, null, null, null, null, null);

		return getListByCursor(cur);
	}
}

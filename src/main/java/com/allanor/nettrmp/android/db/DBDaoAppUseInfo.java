/*
 * Maps usage-duration records to and from the AppUseInfo table through the shared base-class
 * operations, plus three bulk statements on the newadd flag. Calling ChangeOld, then GetNotUpload,
 * then DeleteHaveUpload reads and afterwards deletes the rows flagged 0. Rows written with a
 * non-zero newadd between ChangeOld and the later calls are left out of both the read and the
 * delete.
 */
package com.allanor.nettrmp.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allanor.nettrmp.android.model.AppUseInfo;
import com.allanor.nettrmp.android.util.MyTimeUtils;

import java.util.ArrayList;

/**
 * 有使用时长信息的表对应的操作类
 */
public class DBDaoAppUseInfo extends DBDaoClassBase<AppUseInfo> {
	/**
	 * Created once by instant(); later calls ignore their context argument.
	 */
	private static DBDaoAppUseInfo instant = null;
	
	protected DBDaoAppUseInfo(Context context) {
		super(context);
	}

	public static DBDaoAppUseInfo instant(Context context) {
		if (instant == null) {
			instant = new DBDaoAppUseInfo(context);
		}
		return instant;
	}

	@Override
	public ContentValues getContentValues(AppUseInfo item) {
		ContentValues values = new ContentValues();

		values.put("logid", item.getLogid());
		values.put("appversion", item.getAppversion());
		values.put("companyurl", item.getCompanyurl());
		values.put("username", item.getUsername());
		// Dates are stored as text produced by MyTimeUtils and parsed back with the same class in
		// getModelOnCurRows.
		values.put("starttime", MyTimeUtils.GetStringFromDate(item.getStarttime()));
		values.put("endtime", MyTimeUtils.GetStringFromDate(item.getEndtime()));
		values.put("newadd", item.getNewadd());
		return values;
	}

	@Override
	public String getTableName() {
		return "AppUseInfo";
	}

	@Override
	public String getPKWhere() throws Exception {
		return "logid=?";
	}

	@Override
	public String[] getPKValue(AppUseInfo item) throws Exception {
		return new String[] { item.getLogid() };
	}

	@Override
	protected AppUseInfo getModelOnCurRows(String[] colnames, Cursor cursor) {
		AppUseInfo item = new AppUseInfo();
		for (int i = 0; i < colnames.length; i++) {
			// Columns are matched by name, so column order in the query does not matter and
			// unknown columns are ignored.
			switch (colnames[i]) {
			case "logid":
				item.setLogid(cursor.getString(i));
				break;
			case "appversion":
				item.setAppversion(cursor.getInt(i));
				break;
			case "companyurl":
				item.setCompanyurl(cursor.getString(i));
				break;
			case "username":
				item.setUsername(cursor.getString(i));
				break;
			case "starttime":
				item.setStarttime(MyTimeUtils.GetDateFromString((cursor.getString(i))));
				break;
			case "endtime":
				item.setEndtime(MyTimeUtils.GetDateFromString((cursor.getString(i))));
				break;
			case "newadd":
				item.setNewadd(cursor.getInt(i));
				break;
			}
		}
		return item;
	}

	/**
	 * 将所有记录的newadd置为0
	 */
	public void ChangeOld(){
		// Touches every row, since there is no where clause.
		String sql = "update AppUseInfo set newadd=0";
		dbopenhelper.getWritableDatabase().execSQL(sql);
	}
	
	/**
	 * 获取newadd为0的未上传AppUseInfo数据
	 * @return
	 */
	public ArrayList<AppUseInfo> GetNotUpload() {
		Cursor cur = dbopenhelper.getReadableDatabase().query(getTableName(),
				null, "newadd=0", null, null, null, null);

		return getListByCursor(cur);
	}

	/**
	 * 删除上传成功的值
	 */
	public void DeleteHaveUpload() {
		dbopenhelper.getWritableDatabase().execSQL(
				"delete from AppUseInfo where newadd=0");
	}

}

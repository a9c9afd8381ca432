/*
 * Stores each download link's state in the downloadstate table, keyed by download_id. The state
 * enum is written as its value() integer and turned back with EDownloadState.get, so the two
 * conversions must stay inverse for a saved row to read back as the same state.
 */
package com.allanor.nettrmp.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allanor.nettrmp.android.model.DownloadState;
import com.allanor.nettrmp.android.model.EDownloadState;

/**
 * 下载链接存储的表对应的操作类
 */
public class DBDaoDownloadState extends DBDaoClassBase<DownloadState> {
	/**
	 * Created once by instant(); later context arguments are ignored.
	 */
	private static DBDaoDownloadState instant = null;

	protected DBDaoDownloadState(Context context) {
		super(context);
	}

	public static DBDaoDownloadState instant(Context context) {
		if (instant == null) {
			instant = new DBDaoDownloadState(context);
		}
		return instant;
	}

	@Override
	public ContentValues getContentValues(DownloadState item) {
		ContentValues values = new ContentValues();
		values.put("download_id", item.getDownloadLinkId());
		values.put("download_state", item.getDownloadEDownloadState().value());
		return values;
	}

	@Override
	public String getTableName() {
		return "downloadstate";
	}

	@Override
	public String getPKWhere() {
		return "download_id=?";
	}

	@Override
	public String[] getPKValue(DownloadState item) {
		return new String[] { item.getDownloadLinkId() };
	}

	@Override
	protected DownloadState getModelOnCurRows(String[] colnames, Cursor cursor) {
		DownloadState item = new DownloadState();
		for (int i = 0; i < colnames.length; i++) {
			switch (colnames[i]) {
			case "download_id":
				item.setDownloadLinkId(cursor.getString(i));
				break;
			case "download_state":
				item.setDownloadEDownloadState(EDownloadState.get(cursor
						.getInt(i)));
				break;
			}
		}
		return item;
	}
}

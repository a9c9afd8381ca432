/*
 * Stores TaskDetail objects in the taskdetail table keyed by recid. Scalar fields map to one
 * column each, while the notice, practice and exam lists are each written as JSON and parsed back
 * with a TypeToken so the element types survive. getModelByTaskIdAndPeriodId looks a task up by
 * id, type and period and returns only the first match or null.
 */
package com.allanor.nettrmp.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allanor.nettrmp.android.model.TaskDetail;
import com.allanor.nettrmp.android.model.TaskNotice;
import com.allanor.nettrmp.android.model.TaskPractice;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作相关类TaskDetail
 * 
 *
 */
public class DBDaoTaskDetail extends DBDaoClassBase<TaskDetail>{
	private static DBDaoTaskDetail instant=null;
	protected DBDaoTaskDetail(Context context) {
		super(context);
	}
	
	/**
	 * The first call constructs the DAO; later calls return that same object and ignore their
	 * context.
	 */
	public static DBDaoTaskDetail instant(Context context){
		if(instant==null)
			instant=new DBDaoTaskDetail(context);
		return instant;
	}

	@Override
	public ContentValues getContentValues(TaskDetail item) {
		ContentValues cv = new ContentValues();  
		cv.put("recid", item.getRecid());  
		cv.put("taskid", item.getTaskid());  
		cv.put("type", item.getType());  
		cv.put("totalperiod", item.getTotalperiod());  
		cv.put("currentperiod", item.getCurrentperiod());  
		cv.put("currentperiodid", item.getCurrentperiodid());  
		cv.put("taskname", item.getTaskname());  
		cv.put("creator", item.getCreator());  
		cv.put("companyname", item.getCompanyname());  
		cv.put("coursetime", item.getCoursetime());  
		cv.put("schedule", item.getSchedule());  
		cv.put("fromtime", item.getFromtime());  
		cv.put("totime", item.getTotime());  
		cv.put("state", item.getState());  
		cv.put("isallowskip", item.getIsallowskip());  
		// Each list becomes JSON text in its own column; these column names must match the cases
		// in getModelOnCurRows for the lists to come back.
		String noticelistjson=GsonUtil.instance().toJson(item.getNoticelist());
		cv.put("noticejson", noticelistjson);  
		String practicejson=GsonUtil.instance().toJson(item.getPracticelist());
		cv.put("practicejson", practicejson);
		String examjson=GsonUtil.instance().toJson(item.getExamlist());
		cv.put("examjson", examjson);
		return cv;
	}

	@Override
	public String getTableName() {
		return "taskdetail";
	}

	@Override
	public String getPKWhere() {
		return "recid=?";
	}
	
	@Override
	public String[] getPKValue(TaskDetail item) {
		return new String[]{
				item.getRecid()
		};
	}

	@Override
	protected TaskDetail getModelOnCurRows(String[] colnames, Cursor cursor) {
		TaskDetail item=new TaskDetail();
		// Values are read by the same index i as colnames, so both must describe the same row
		// layout; unlisted columns are skipped.
		for(int i=0;i<colnames.length;i++){
			switch (colnames[i]) {
			case "recid":
				item.setRecid(cursor.getString(i));
				break;
			case "taskid":
				item.setTaskid(cursor.getString(i));
				break;
			case "type":
				item.setType(cursor.getInt(i));
				break;
			case "taskname":
				item.setTaskname(cursor.getString(i));
				break;
			case "totalperiod":
				item.setTotalperiod(cursor.getInt(i));
				break;
			case "currentperiod":
				item.setCurrentperiod(cursor.getInt(i));
				break;
			case "currentperiodid":
				item.setCurrentperiodid(cursor.getString(i));
				break;
			case "creator":
				item.setCreator(cursor.getString(i));
				break;
			case "companyname":
				item.setCompanyname(cursor.getString(i));
				break;
			case "coursetime":
				item.setCoursetime(cursor.getInt(i));
				break;
			case "schedule":
				item.setSchedule(cursor.getInt(i));
				break;
			case "fromtime":
				item.setFromtime(cursor.getString(i));
				break;
			case "totime":
				item.setTotime(cursor.getString(i));
				break;
			case "state":
				item.setState(cursor.getInt(i));
				break;
			case "isallowskip":
				item.setIsallowskip(cursor.getInt(i));
				break;
			case "noticejson":
				List<TaskNotice> notices=
				GsonUtil.instance().fromJson(cursor.getString(i), new TypeToken<ArrayList<TaskNotice>>(){}.getType());
				item.setNoticelist(notices);
				break;
			case "practicejson":
				List<TaskPractice> practices=
				GsonUtil.instance().fromJson(cursor.getString(i), new TypeToken<ArrayList<TaskPractice>>(){}.getType());
				item.setPracticelist(practices);
				break;
			case "examjson":
				// Exams reuse the TaskPractice element type, so examjson is parsed into the same
				// class as practicejson.
				List<TaskPractice> examPractices=
				GsonUtil.instance().fromJson(cursor.getString(i), new TypeToken<ArrayList<TaskPractice>>(){}.getType());
				item.setExamlist(examPractices);
				break;
			}
		}
		return item;
	}
	
	/**
	 * 没有periodId时只按taskId查询
	 * @param taskId
	 * @param type
	 * @param periodId
	 * @return 第一条匹配记录，没有则为null
	 */
	public TaskDetail getModelByTaskIdAndPeriodId(String taskId,int type,String periodId) {
		Cursor cursor;
		// A null or empty periodId drops both the type and the period filters, so type has no
		// effect in this branch.
		if(periodId==null||periodId.length()==0){
			cursor=dbopenhelper.getWritableDatabase().query(
					getTableName(), null,
					 "taskid=?",
					new String[] {taskId},
					  null, null, null);
		
		}else{
			cursor=dbopenhelper.getWritableDatabase().query(
					getTableName(), null,
					"taskid=? and type=? and currentperiodid=?",
					new String[] {taskId,type+"",periodId},
					  null, null, null);
		}
		
		// No ordering is given, so when several rows match, which one comes first is left to
		// SQLite.
		List<TaskDetail> list=getListByCursor(cursor);
		// An empty result gives null, so callers must check before use.
		if(list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
	}
}

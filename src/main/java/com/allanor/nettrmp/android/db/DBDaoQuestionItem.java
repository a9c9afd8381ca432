/*
 * Stores Question objects in the question table, keyed by recid and grouped by linkId. Scalar
 * fields map to one column each, while the option list is written as one JSON string and parsed
 * back into QuestionOption objects when a row is read. The extra methods read or delete the
 * questions for one linkid and reset the isRight flag across the whole table.
 */
package com.allanor.nettrmp.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.model.QuestionOption;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作相关类Question
 * 
 *
 */
public class DBDaoQuestionItem extends DBDaoClassBase<Question>{
	private static DBDaoQuestionItem instant=null;
	private DBDaoQuestionItem(Context context) {
		super(context);
	}
	
	/**
	 * Created on the first call only; later callers get the same object whatever context they
	 * pass.
	 */
	public static DBDaoQuestionItem instant(Context context){
		if(instant==null)
			instant=new DBDaoQuestionItem(context);
		return instant;
	}

	@Override
	public ContentValues getContentValues(Question item) {
		ContentValues cv = new ContentValues();  
		cv.put("recid", item.getRecid());  
		cv.put("linkId", item.getLinkId());  
		cv.put("questionid", item.getQuestionid());  
		cv.put("parentid", item.getParentid());  
		cv.put("title", item.getTitle());  
		cv.put("points", item.getPoints());  
		cv.put("filetype", item.getFiletype());  
		cv.put("fileurl", item.getFileurl());  
		cv.put("type", item.getType());  
		cv.put("answer", item.getAnswer());  
		// The option list becomes JSON text so it fits one column; the options case in
		// getModelOnCurRows reverses this.
		String options=GsonUtil.instance().toJson(item.getOptions());
		cv.put("options", options);  
		cv.put("myanswer", item.getMyanswer());  
		cv.put("isRight", item.getIsRight());  
		
		return cv;
	}

	@Override
	public String getTableName() {
		return "question";
	}

	@Override
	protected Question getModelOnCurRows(String[] colnames, Cursor cursor) {
		Question item=new Question();
		for(int i=0;i<colnames.length;i++){
			switch (colnames[i]) {
			case "recid":
				item.setRecid(cursor.getString(i));
				break;
			case "linkId":
				item.setLinkId(cursor.getString(i));
				break;
			case "questionid":
				item.setQuestionid(cursor.getString(i));
				break;
			case "parentid":
				item.setParentid(cursor.getString(i));
				break;
			case "title":
				item.setTitle(cursor.getString(i));
				break;
			case "points":
				// points is read as text and parsed, so "2.5" becomes 2.5f; a null column value
				// makes parseFloat throw.
				item.setPoints(Float.parseFloat(cursor.getString(i)));
				break;
			case "filetype":
				item.setFiletype(cursor.getString(i));
				break;
			case "fileurl":
				item.setFileurl(cursor.getString(i));
				break;
			case "type":
				item.setType(cursor.getInt(i));
				break;
			case "answer":
				item.setAnswer(cursor.getString(i));
				break;
			case "options":
				// The TypeToken carries the full generic type ArrayList<QuestionOption>, so the
				// parser builds option objects rather than untyped values.
				List<QuestionOption> options=
				GsonUtil.instance().fromJson(cursor.getString(i), new TypeToken<ArrayList<QuestionOption>>(){}.getType());
				item.setOptions(options);
				break;
			case "myanswer":
				item.setMyanswer(cursor.getString(i));
				break;
			case "isRight":
				item.setIsRight(cursor.getInt(i));
				break;
			}
		}
		return item;
	}

	@Override
	public String getPKWhere() throws Exception {
		return "recid=?";
	}

	@Override
	public String[] getPKValue(Question item) throws Exception {
		return new String[]{
				item.getRecid()
		};
	}
	
	/**
	 * 根据linkID获取题目
	 * @param linkid
	 * @return
	 */
	public List<Question> getByLinkId(String linkid) {
		// The filter names linkid while writes use linkId; SQLite matches column names regardless
		// of case, so both refer to one column.
		Cursor cur=dbopenhelper.getWritableDatabase().query(getTableName(), null, "linkid=?", new String[]{linkid}, null, null, null);
		return getListByCursor(cur);
	}
	
	/**
	 * 将错题(isRight=2)的isRight重置为1
	 */
	public void deleteWrongTm(){
		ContentValues cv = new ContentValues(); 
		cv.put("isRight", 1);
		// The where clause is a literal, so no arguments are bound; rows whose isRight is not 2
		// stay unchanged.
		dbopenhelper.getWritableDatabase().update(getTableName(), cv, "isRight=2", null);
	}
	
	/**
	 * 根据外键删除
	 * @param linkid
	 */
	public void deleteByLinkId(String linkid) {
		dbopenhelper.getWritableDatabase().delete("question", "linkid=?", new String[]{ linkid });
	}

}

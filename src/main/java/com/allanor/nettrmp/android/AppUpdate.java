/*
 * Moves a user's data from the old per-user SQLite file named after the user and from loose files
 * under the app's files directory into the newer DAO tables and download paths. StartUpdate fills
 * the static context, setting and user name, confirms the old database exists, and indexes old
 * download files by lower-cased name. It then runs the question-bank, course, task and progress
 * steps. Course and task steps share DoSectionItem, and a parent is added only when it reports at
 * least one section. Every step reads through one lazily built DataDBOpenHelper, so deleteFiles,
 * which closes it, runs last.
 */
package com.allanor.nettrmp.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoAppUseInfo;
import com.allanor.nettrmp.android.db.DBDaoCourseDetail;
import com.allanor.nettrmp.android.db.DBDaoDownloadState;
import com.allanor.nettrmp.android.db.DBDaoQuestionItem;
import com.allanor.nettrmp.android.db.DBDaoSectionItem;
import com.allanor.nettrmp.android.db.DBDaoStudyProgress;
import com.allanor.nettrmp.android.db.DBDaoTKDetail;
import com.allanor.nettrmp.android.db.DBDaoTKProgress;
import com.allanor.nettrmp.android.db.DBDaoTaskDetail;
import com.allanor.nettrmp.android.db.DBDaoTaskProgress;
import com.allanor.nettrmp.android.model.AppUseInfo;
import com.allanor.nettrmp.android.model.CourseDetail;
import com.allanor.nettrmp.android.model.DownloadState;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.model.QuestionItem;
import com.allanor.nettrmp.android.model.QuestionOption;
import com.allanor.nettrmp.android.model.SectionItem;
import com.allanor.nettrmp.android.model.StudyProgress;
import com.allanor.nettrmp.android.model.TKDetail;
import com.allanor.nettrmp.android.model.TKProgress;
import com.allanor.nettrmp.android.model.TaskDetail;
import com.allanor.nettrmp.android.model.TaskNotice;
import com.allanor.nettrmp.android.model.TaskPractice;
import com.allanor.nettrmp.android.model.TaskProgress;
import com.allanor.nettrmp.android.util.FileOperate;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 将老的本地文件，自动更新到新的 目录中心，数据库属于整合状态；
 */
public class AppUpdate {

	private static UserSetting userSetting;
	/**
	 * Read by needupdate and by DataDBOpenHelper's constructor, which names the old database file
	 * after it, so it must be set before the helper is first built.
	 */
	private static String Username;
	private static String DatabasePath;
	/**
	 * Maps a lower-cased file name to the first file found with that name. Built in StartUpdate
	 * and read by AddQuestion and DoSectionItem, so lookups ignore case.
	 */
	private static HashMap<String, File> allexistFile;
	public static Context context;
	
	/**
	 * True only when a user name is set and some file in the database directory has a name
	 * containing the user name plus ".db". For user "amy", both "amy.db" and "amy.db-journal"
	 * match. Also stores the directory in DatabasePath.
	 */
	private boolean needupdate(){
		boolean canupdate = false;
		if (!TextUtils.isEmpty(Username)) {
			DatabasePath = userSetting.getDataBasePath();
			File fuser = new File(DatabasePath);
			File[] fs = fuser.listFiles();
			if (fs.length == 0) {
				return false;
			}
			
			for (File file : fs) {
				if (file.getName().contains(Username + ".db")) {
					canupdate = true;
					break;
				}
			}
		}
		return canupdate;
	}
	
	@SuppressWarnings("unchecked")
	private List<Question> readFile2Bean(String filepath,String linkid) {
		File file = new File(filepath);
		if (file.exists()) {

			ObjectInputStream input = null;
			List<Question> objs = null;
			try {
				input = new ObjectInputStream(new FileInputStream(file));
				// 只能用老的数据类型转换一下；
				List<QuestionItem> oldcurrentquestions = (List<QuestionItem>) input
						.readObject();
				objs = new ArrayList<Question>();
				for (QuestionItem questionItem : oldcurrentquestions) {
					objs.add(Question.fromOldType(questionItem, linkid));
				}
			} catch (Exception e) {
				e.printStackTrace();
				objs = null;
			} finally {
				try {
					if (null != input) {
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return objs;
		}
		return null;
	}
	public String getFileObjectPath() {
		// For user "amy" this gives "<filesDir>/amy/tkquestion/". The trailing slash lets callers
		// append an id and suffix directly.
		return context.getFilesDir().getAbsolutePath() + "/"+Username+"/tkquestion/";
	}
	public void StartUpdate(Context con) {
		// Context, setting and user name must be filled before needupdate and before any
		// DataDBOpenHelper call, because the helper reads Username when it is first constructed.
		context = con;
		userSetting = UserSetting.instant(context);
		Username = userSetting.getUsername();
		if (needupdate()) {
			List<File> files=new ArrayList<File>();
			FileOperate.getAllFile(new File(context.getFilesDir().getAbsolutePath()+"/NetTrmp/downloads/"),files);
			allexistFile=new HashMap<String,File>();
			for (File file : files) {
				// When two old files share a name, differing only by case or folder, the first one
				// listed is the one moved.
				if (!allexistFile.containsKey(file.getName().toLowerCase())) {
					allexistFile.put(file.getName().toLowerCase(), file);
				}
			}
			// The three content steps add questions, sections and their parents. Progress rows are
			// copied after them, and deletion comes last because it closes the old database and
			// removes the source files.
			updateTk();
			updateCourse();
			updateTask();
			updateProcess();
			deleteFiles();
		}
	}

	/**
	 * Copies four old tables (study, task and question-bank progress, and app usage) row by row.
	 * Each DAO turns the cursor into model objects and adds each one. A table with no rows is
	 * skipped.
	 */
	private void updateProcess() {
		Cursor cursor = DataDBOpenHelper.getInstant(context)
				.getReadableDatabase().rawQuery("select * from studyprocess ",
						null);
		if (cursor.getCount() > 0) {
			List<StudyProgress> al = DBDaoStudyProgress.instant(context)
					.getListByCursor(cursor);

			for (StudyProgress studyProgress : al) {
				DBDaoStudyProgress.instant(context).add(studyProgress);
			}
		} else {
			cursor.close();
		}

		cursor = DataDBOpenHelper.getInstant(context).getReadableDatabase()
				.rawQuery("select * from taskprocess ", null);
		if (cursor.getCount() > 0) {
			List<TaskProgress> al = DBDaoTaskProgress.instant(context)
					.getListByCursor(cursor);
			for (TaskProgress taskProgress : al) {
				DBDaoTaskProgress.instant(context).add(taskProgress);
			}
		} else {
			cursor.close();
		}

		cursor = DataDBOpenHelper.getInstant(context).getReadableDatabase()
				.rawQuery("select * from tkprogress ", null);
		if (cursor.getCount() > 0) {
			List<TKProgress> al = DBDaoTKProgress.instant(context)
					.getListByCursor(cursor);
			for (TKProgress tkProgress : al) {
				DBDaoTKProgress.instant(context).add(tkProgress);
			}
		} else {
			cursor.close();
		}

		// app使用情况
		cursor = DataDBOpenHelper.getInstant(context).getReadableDatabase()
				.rawQuery("select * from AppUseInfo ", null);
		if (cursor.getCount() > 0) {
			List<AppUseInfo> al = DBDaoAppUseInfo.instant(context)
					.getListByCursor(cursor);
			for (AppUseInfo appUseInfo : al) {
				DBDaoAppUseInfo.instant(context).add(appUseInfo);
			}
		} else {
			cursor.close();
		}

	}

	// 删除原始的文件与数据库类;
	private void deleteFiles() {
		// 关闭数据库释放数据库，以便删除；
		DataDBOpenHelper.closeDB();

		// Only the top level of the files directory is scanned. Each directory except one named
		// "download" (any case) is deleted with its contents, and every loose file is deleted.
		File fileall = new File(context.getFilesDir().getAbsolutePath());
		File[] files = fileall.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				// 保留 download 目录，其余目录全部删除；
				if (!file.getName().equalsIgnoreCase("download")) {
					FileOperate.deleteDirectory(file.getAbsolutePath(), true);
				}
			} else {
				FileOperate.deleteFile(file.getAbsolutePath());
			}
		}

		// 删除老用户的数据库文件，保留 esnettrmp.db；
		File fuser = new File(userSetting.getDataBasePath());
		// Every subdirectory of the database directory is removed, along with every file whose
		// name lacks "esnettrmp.db". This includes the old per-user database that was just
		// migrated.
		File[] files2 = fuser.listFiles();
		for (File file : files2) {
			if (file.isDirectory()) {
				FileOperate.deleteDirectory(file.getAbsolutePath(), true);
			} else {
				if (!file.getName().contains("esnettrmp.db")) {
					FileOperate.deleteFile(file.getAbsolutePath());
				}
			}
		}
	}

	//将当前问题，添加到数据库中，并且进行问题内文件的迁移；
	private void AddQuestion(Question q) {
		if (!TextUtils.isEmpty(q.getFileurl())) {
			// The old attachment name is the question id plus ".nettrmp", lower-cased. For
			// example, id "Q7" looks up "q7.nettrmp". It is moved only when the new path is free,
			// so an existing new file wins and the old copy is left for deleteFiles.
			String oldfileName=(q.getQuestionid() + ".nettrmp").toLowerCase();
			if(allexistFile.containsKey(oldfileName))
			{
				String newpath=userSetting.getDownloadPath() + q.GetFileName();
				if(!FileOperate.existFile(newpath))
				{
					//新路径下不存在文件时，将老的文件移动到新的路径下
					FileOperate.moveFile(allexistFile.get(oldfileName).getAbsolutePath(),newpath);
				}
			}
		}
		for (QuestionOption item : q.getOptions()) {
			// Any non-zero flag counts as an image. The old name is the question id plus the
			// option label plus ".jpg", lower-cased, so "Q7" and "A" give "q7a.jpg".
			if (item.getIsimage() != 0) {
				
				String oldfileName=(q.getQuestionid() + item.getLabel() + ".jpg").toLowerCase();
				if(allexistFile.containsKey(oldfileName))
				{
					String newpath = userSetting.getDownloadPath() + q.GetOptionName(item.getLabel());
					if(!FileOperate.existFile(newpath))
					{
						//新路径下不存在文件时，将老的文件移动到新的路径下
						FileOperate.moveFile(allexistFile.get(oldfileName).getAbsolutePath(),newpath);
					}
				}
			}
		}
		//将数据，添加到数据库中；
		DBDaoQuestionItem.instant(context).add(q);
	}
	
	
	
	private void updateTk() {
		// For each old question-bank row, it looks for the serialized question file as tkid ".txt"
		// and then tkid "test.txt". A bank with neither file, or with no readable questions, is
		// skipped entirely: no questions, no detail row and no download state.
		Cursor cursor = DataDBOpenHelper.getInstant(context)
				.getReadableDatabase().rawQuery("select * from tkdetail ", null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return;
		}
		List<TKDetail> alltktot = DBDaoTKDetail.instant(context)
				.getListByCursor(cursor);
		String filepath = "";
		for (TKDetail tkDetail : alltktot) {
			filepath = getFileObjectPath() + tkDetail.getTkid() + ".txt";
			
			if(!FileOperate.existFile(filepath))
			{
				//兼容另一种文件名：tkid + "test.txt"
				filepath = getFileObjectPath() + tkDetail.getTkid() + "test.txt";
				if(!FileOperate.existFile(filepath))
				{
					//如果没下载的情况，则跳过更新；
					continue;
				}
			}
			

			List<Question> qi = readFile2Bean(filepath, tkDetail.getTkid());
			if (null == qi || qi.size() == 0) {
				continue;
			}
			
			for (Question questionItem : qi) {
				// Sets the link id again after fromOldType, so every stored question points at
				// this bank.
				questionItem.setLinkId(tkDetail.getTkid());
				AddQuestion(questionItem);
			}
			//添加tkdetail数据库信息；
			DBDaoTKDetail.instant(context).add(tkDetail);
			//将老的数据，修改为下载完成的状态；
			DownloadState downloadState = new DownloadState();
			downloadState.setDownloadLinkId(tkDetail.getTkid());
			downloadState.setDownloadEDownloadState(EDownloadState.END);
			// Marking the bank as finished lets the new code treat its questions as already
			// downloaded.
			DBDaoDownloadState.instant(context).add(downloadState);
		}
	}

	/**
	 * Migrates the old sections stored under the parent key chapterid and returns how many of them
	 * had an old media file. Callers use a result of zero to drop the parent. Each counted section
	 * is added, its media and question files are moved, and its download state is set to finished.
	 */
	private int DoSectionItem(String chapterid,String linkid) {
		//没有新的id时，沿用旧的id；
		if(TextUtils.isEmpty(linkid))
		{
			linkid=chapterid;
		}
		int total=0;
		String filepath;
		Cursor cursor = DataDBOpenHelper.getInstant(context)
				.getReadableDatabase()
				.rawQuery("select * from sectionlist where courseid = ?",
						new String[] { String.valueOf(chapterid) });
		while (cursor.moveToNext()) {
			SectionItem item = new SectionItem();
			// Old section ids carry the parent key, and replace removes every occurrence of it.
			// For example, parent "C1" with row id "C1S3" becomes "S3", and that shorter id keys
			// the question files and download state.
			item.setChapterid(cursor.getString(cursor.getColumnIndex("chapterid")).replace(chapterid, ""));
			item.setOrder(cursor.getInt(cursor.getColumnIndex("order_id")));
			item.setChaptername(cursor.getString(cursor
					.getColumnIndex("chaptername")));
			item.setTotaltime(cursor.getInt(cursor.getColumnIndex("totaltime")));
			item.setLearntime(cursor.getInt(cursor.getColumnIndex("learntime")));
			item.setHavequestion(cursor.getInt(cursor
					.getColumnIndex("havequestion")));
			item.setRandomquestioncount(cursor.getInt(cursor
					.getColumnIndex("randomquestioncount")));
			item.setExercisepassingrate(cursor.getInt(cursor
					.getColumnIndex("exercisepassingrate")));
			item.setFiletype(cursor.getString(cursor.getColumnIndex("filetype")));
			item.setFileurl(cursor.getString(cursor.getColumnIndex("fileurl")));
			// Uses the new parent id, which is the old key when none was given.
			item.setCourseid(linkid);
			
			//判断文件是否存在
			String oldFileName=(item.getChaptername()+".nettrmp").toLowerCase();
			// Sections whose "<chaptername>.nettrmp" file is not in the index are not counted and
			// are not added.
			if(allexistFile.containsKey(oldFileName))
			{
				String newpath=item.getLocalFilePath(context);
				if(!FileOperate.existFile(newpath))
				{
					//新路径下不存在文件时，将老的文件移动到新的路径下
					FileOperate.moveFile(allexistFile.get(oldFileName).getAbsolutePath(),newpath);
				}
				// Counted even when the new file already existed and nothing was moved.
				total++;
			}else
			{
				continue;
			}
			
			// Question files are looked up under the stripped id. When both names are missing, the
			// section is still added, only without questions.
			if (item.getHavequestion() == 1) {
				filepath = getFileObjectPath() + item.getChapterid() + ".txt";
				
				if(!FileOperate.existFile(filepath))
				{
					//兼容另一种文件名：chapterid + "test.txt"
					filepath = getFileObjectPath() + item.getChapterid() + "test.txt";
				}
				
				if(FileOperate.existFile(filepath))
				{
					//压缩包里面有问题的情况下，才需要复制问题文件；
					List<Question> qi = readFile2Bean(filepath, item.getChapterid());
					if (!(null == qi || qi.size() == 0)) {
						for (Question questionItem : qi) {
							questionItem.setLinkId(item.getChapterid());
							AddQuestion(questionItem);
						}
					}
				}
			}
			//添加章节数据库信息；
			DBDaoSectionItem.instant(context).add(item);
			//将老的数据，修改为下载完成的状态；
			DownloadState downloadState = new DownloadState();
			downloadState.setDownloadLinkId(item.getChapterid());
			downloadState.setDownloadEDownloadState(EDownloadState.END);
			DBDaoDownloadState.instant(context).add(downloadState);
		}
		cursor.close();
		return total;
	}

	//更新老数据的课程数据
	private void updateCourse() {

		// Builds a map from course id to CourseDetail out of the old detail table. Then it fills
		// the listing fields from courselist rows with the same id; listing rows that have no
		// detail row are ignored.
		Cursor cursor = DataDBOpenHelper.getInstant(context)
				.getReadableDatabase()
				.rawQuery("select * from coursedetail ", null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return;
		}
		HashMap<String, CourseDetail> cousedetaillist = new HashMap<String, CourseDetail>();
		while (cursor.moveToNext()) {
			CourseDetail item = new CourseDetail();
			item.setCourseid(cursor.getString(cursor.getColumnIndex("courseid")));
			item.setCoursename(cursor.getString(cursor
					.getColumnIndex("coursename")));
			item.setCoursetime(cursor.getInt(cursor
					.getColumnIndex("coursetime")));
			item.setIntroduction(cursor.getString(cursor
					.getColumnIndex("introduction")));
			cousedetaillist.put(item.getCourseid(), item);
		}

		cursor.close();

		cursor = DataDBOpenHelper.getInstant(context).getReadableDatabase()
				.rawQuery("select * from courselist ", null);
		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				CourseDetail cl = cousedetaillist.get(cursor.getString(cursor
						.getColumnIndex("courseid")));
				if (null != cl) {
					cl.setCompanyname(cursor.getString(cursor
							.getColumnIndex("companyname")));
					cl.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
					cl.setEvaluation(cursor.getFloat(cursor
							.getColumnIndex("evaluation")));
					cl.setSchedule(cursor.getInt(cursor.getColumnIndex("schedule")));
					cl.setReleasetime(cursor.getString(cursor
							.getColumnIndex("releasetime")));
				}
			}
		}
		cursor.close();

		// 添加到数据库中
		Iterator<Map.Entry<String, CourseDetail>> iterator = cousedetaillist
				.entrySet().iterator();

		while (iterator.hasNext()) {
			CourseDetail courseDetail = iterator.next().getValue();
			//添加数据库新的数据类型；
			int total=DoSectionItem(courseDetail.getCourseid(),null);
			//没有章节的话，返回0，则不添加课程
			if(total>0)
			{
				DBDaoCourseDetail.instant(context).add(courseDetail);
			}
		}
	}
	
	/**
	 * For type 0, the key is task id plus period id, for example a 36-character id followed by
	 * "P2". Other types use the task id alone. The same key is used for the map, for the tasklist
	 * lookup and for the old sectionlist parent id.
	 */
	public String getIndentfyID(TaskDetail detail){
		if(detail.getType()==0){
			return detail.getTaskid() + detail.getCurrentperiodid();
		}else{
			return detail.getTaskid();
		}
	}

	//更新老数据的任务数据
	private void updateTask() {
		// Rebuilds TaskDetail objects from the old detail rows. It decodes the notice, practice
		// and exam JSON columns with Gson, then merges in the list columns and migrates each
		// task's sections.
		Cursor cursor = DataDBOpenHelper.getInstant(context)
				.getReadableDatabase()
				.rawQuery("select * from taskdetail ", null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return;
		}

		HashMap<String, TaskDetail> taskdetaillist = new HashMap<String, TaskDetail>();
		while (cursor.moveToNext()) {
			TaskDetail td = new TaskDetail();
			td.setTaskname(cursor.getString(cursor.getColumnIndex("taskname")));
			td.setSchedule(cursor.getInt(cursor.getColumnIndex("schedule")));
			td.setType(cursor.getInt(cursor.getColumnIndex("type")));
			td.setIsallowskip(cursor.getInt(cursor.getColumnIndex("isallowskip")));

			td.setNoticelist(GsonUtil.instance().fromJson(
					cursor.getString(cursor.getColumnIndex("noticejson")),
					new TypeToken<List<TaskNotice>>() {
					}.getType()));
			td.setPracticelist(GsonUtil.instance().fromJson(
					cursor.getString(cursor.getColumnIndex("practicejson")),
					new TypeToken<List<TaskPractice>>() {
					}.getType()));
			td.setExamlist(GsonUtil.instance().fromJson(
					cursor.getString(cursor.getColumnIndex("examjson")),
					new TypeToken<List<TaskPractice>>() {
					}.getType()));
			// 类型为0时，老的 taskid 由 36 位任务id 与期次id 拼接而成
			String taskid = cursor.getString(cursor.getColumnIndex("taskid"));
			// A type-0 id of 36 characters or fewer, and any other type, keep the whole id with an
			// empty period id.
			if (td.getType() == 0 && taskid.length() > 36) {
				td.setTaskid(taskid.substring(0, 36));
				td.setCurrentperiodid(taskid.substring(36));
			} else {
				td.setTaskid(taskid);
				td.setCurrentperiodid("");
			}
			// Joining the split parts gives back the stored taskid string. For a long type-0 id,
			// the first 36 characters plus the rest equal the original, and otherwise the id plus
			// "" does. So the map key equals the old column value, and the tasklist lookup by raw
			// taskid finds it.
			taskdetaillist.put(getIndentfyID(td), td);
		}

		cursor.close();
		cursor = DataDBOpenHelper.getInstant(context).getReadableDatabase()
				.rawQuery("select * from tasklist ", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				TaskDetail detail = taskdetaillist.get(cursor.getString(cursor
						.getColumnIndex("taskid")));
				if (null != detail) {
					detail.setTotalperiod(cursor.getInt(cursor
							.getColumnIndex("totalperiod")));
					detail.setCurrentperiod(cursor.getInt(cursor
							.getColumnIndex("currentperiod")));
					detail.setCreator(cursor.getString(cursor
							.getColumnIndex("creator")));
					detail.setCompanyname(cursor.getString(cursor
							.getColumnIndex("companyname")));
					detail.setCoursetime(cursor.getInt(cursor
							.getColumnIndex("coursetime")));
					detail.setFromtime(cursor.getString(cursor
							.getColumnIndex("fromtime")));
					detail.setTotime(cursor.getString(cursor
							.getColumnIndex("totime")));
					detail.setState(cursor.getInt(cursor.getColumnIndex("state")));
					detail.setProgress(cursor.getInt(cursor
							.getColumnIndex("progress")));
				}
			}
		}
		cursor.close();

		// 添加到数据库中
		Iterator<Map.Entry<String, TaskDetail>> iterator = taskdetaillist
				.entrySet().iterator();

		while (iterator.hasNext()) {
			TaskDetail td = iterator.next().getValue();
			// Sections are found under the old combined key and are given the task's getRecid
			// value as parent id, or that key when getRecid is empty. The task is kept only if at
			// least one section file was found.
			int total=DoSectionItem(getIndentfyID(td), td.getRecid());
			if (total > 0) {
				DBDaoTaskDetail.instant(context).add(td);
			}
		}

	}

	/**
	 * Opens the old per-user database file at version 3. One instance is shared by every migration
	 * step and created on the first getInstant call. The file name is fixed from Username at that
	 * moment, and closeDB releases the connection before deleteFiles removes the files.
	 */
	private static class DataDBOpenHelper extends SQLiteOpenHelper {
		public static DataDBOpenHelper dataHelper = null;

		private DataDBOpenHelper(Context context) {
			super(context, Username + ".db", null, 3);
		}

		// 单例模式；
		public static DataDBOpenHelper getInstant(Context context) {
			if (dataHelper == null) {
				dataHelper = new DataDBOpenHelper(context);
			}
			return dataHelper;
		}

		// 关闭数据库；
		public static void closeDB() {
			if (dataHelper != null) {
				dataHelper.close();
			}

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The platform runs this only when the file has no schema version yet. Every statement
			// uses "if not exists", so the migration's queries find each table even when it is
			// empty.
			db.execSQL("create table if not exists courselist (courseid varchar(256) primary key ,"
					+ "coursename varchar(256),"
					+ "companyname varchar(256),"
					+ "coursetime varchar(256),"
					+ "author varchar(256),"
					+ "evaluation double,"
					+ "schedule integer,"
					+ "releasetime varchar(256))");

			db.execSQL("create table if not exists coursedetail (courseid varchar(256) primary key,"
					+ "coursename varchar(256),"
					+ "coursetime integer,"
					+ "introduction varchar(256),"
					+ "chapterids varchar(256))");

			db.execSQL("create table if not exists tklist (tkid varchar(256) primary key ,"
					+ "tkname varchar(256),"
					+ "companyname varchar(256),"
					+ "classifyname varchar(256),"
					+ "totalnum integer,"
					+ "finishnum integer,"
					+ "isDownload integer)");

			db.execSQL("create table if not exists tkdetail (tkid varchar(256) primary key ,"
					+ "tkname varchar(256),"
					+ "tktime varchar(256),"
					+ "author varchar(256),"
					+ "companyname varchar(256),"
					+ "introduction varchar(256),"
					+ "classifyname varchar(256),"
					+ "totalnum integer,"
					+ "finishnum integer)");

			db.execSQL("create table if not exists sectionlist (chapterid varchar(256) primary key ,"
					+ "order_id integer,"
					+ "chaptername varchar(256),"
					+ "totaltime integer,"
					+ "learntime integer,"
					+ "havequestion integer,"
					+ "randomquestioncount integer,"
					+ "exercisepassingrate integer,"
					+ "filetype varchar(256),"
					+ "fileurl varchar(256),"
					+ "questionjson varchar(25600)," + "courseid varchar(256))");

			db.execSQL("create table if not exists filelist (file_id varchar(256) primary key ,"
					+ "url varchar(256)," 
					+ "fileName varchar(256),"
					+ "length integer,"
					+ "finished integer,"
					+ "courseid varchar(256),"
					+ "isfinish integer)");

			db.execSQL("create table if not exists studyprocess("
					+ "chapterid varchar(256),"
					+ "courseid varchar(256),"
					+ "begintime varchar(256)," + "endtime varchar(256),"
					+ "studytime integer)");

			// 任务学习进度
			db.execSQL("create table if not exists taskprocess("
					+ "chapterid varchar(256)," + "taskid varchar(256),"
					+ "type integer,"
					+ "currentperiodid varchar(256),"
					+ "begintime varchar(256)," + "endtime varchar(256),"
					+ "studytime integer)");

			db.execSQL("create table if not exists tkprogress("
					+ "tkid varchar(256)," + "begintime varchar(256),"
					+ "endtime varchar(256)," + "question varchar(25600))");

			// 标识下载状态；
			db.execSQL("create table if not exists downloadstate(" +
					"download_id varchar(256) primary key," +
					"download_state integer)");

			// 任务列表
			db.execSQL("create table if not exists tasklist ("
					+ "taskid varchar(256) primary key ,"
					+ "type integer,"
					+ "totalperiod integer," + "currentperiod integer,"
					+ "currentperiodid varchar(256)," + "taskname varchar(256),"
					+ "creator varchar(256)," + "companyname varchar(256),"
					+ "coursetime integer," + "schedule integer,"
					+ "fromtime varchar(256)," + "totime varchar(256),"
					+ "state integer," + "progress integer)");

			db.execSQL("create table if not exists taskdetail("
					+ "taskid varchar(256) primary key,"
					+ "taskname varchar(256),"
					+ "schedule integer,"
					+ "type integer,"
					+ "isallowskip integer,"
					+ "noticejson varchar(25600)," + "chapterjson varchar(25600),"
					+ "practicejson varchar(25600)," + "examjson varchar(25600))");

			db.execSQL("create table if not exists AppUseInfo ("
					+ "logid varchar(64) primary key ," +
					"apptype integer,"  +
					"appversion integer,"  +
					"companyurl varchar(256),"  +
					"username varchar(64),"
					+ "starttime varchar(64),"
					+ "endtime varchar(64),"
					+ "newadd integer)");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Coming from version 1, the three progress tables are dropped and rebuilt in the
			// layout below. From version 2, the create statements only add tables that are
			// missing, and existing rows stay.
			if (oldVersion == 1) {
				db.execSQL("DROP TABLE studyprocess");
				db.execSQL("DROP TABLE taskprocess");
				db.execSQL("DROP TABLE tkprogress");
			}
			db.execSQL("create table if not exists studyprocess("
					+ "chapterid varchar(256)," + "courseid varchar(256),"
					+ "begintime varchar(256)," + "endtime varchar(256),"
					+ "studytime integer)");

			db.execSQL("create table if not exists taskprocess("
					+ "chapterid varchar(256)," + "taskid varchar(256),"
					+ "type integer," + "currentperiodid varchar(256),"
					+ "begintime varchar(256)," + "endtime varchar(256),"
					+ "studytime integer)");

			db.execSQL("create table if not exists tkprogress("
					+ "tkid varchar(256)," + "begintime varchar(256),"
					+ "endtime varchar(256)," + "question varchar(25600))");

			db.execSQL("create table if not exists AppUseInfo ("
					+ "logid varchar(64) primary key ," +
					"appversion integer,"  +
					"companyurl varchar(256),"  +
					"username varchar(64),"
					+ "starttime varchar(64),"
					+ "endtime varchar(64),"
					+ "newadd integer)");
		}
	}
}

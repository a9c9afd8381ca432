/*
 * Keeps the app's settings and the signed-in user's details in shared preferences, reached through
 * one instance that holds only a weak reference to the application context. Most getters and
 * setters are thin wrappers that read or write one preference key with a fixed default, so a value
 * saved by a setter is what the paired getter returns. Logout removes the login keys, clears the
 * files directory and empties every database table. The module helpers split the stored
 * "|"-separated module lists and translate one entry, chosen by position, into a display name, an
 * Activity class or an icon.
 */
package com.allanor.nettrmp.android.common;

import android.content.Context;
import android.util.Log;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.course.CourseActivity;
import com.allanor.nettrmp.android.activity.exam.ExamActivity;
import com.allanor.nettrmp.android.activity.message.MessageActivity;
import com.allanor.nettrmp.android.activity.pointtest.PointTestActivity;
import com.allanor.nettrmp.android.activity.questionnaire.QuestionnaireActivity;
import com.allanor.nettrmp.android.activity.task.TaskDownLoadActivity;
import com.allanor.nettrmp.android.activity.tk.TKActivity;
import com.allanor.nettrmp.android.db.DataDBOpenHelper;
import com.allanor.nettrmp.android.util.FileOperate;
import com.allanor.nettrmp.android.util.SharedPreferencesUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理APP内部的设置和用户登录信息等的类
 */
public class UserSetting {
	/**
	 * Shared instance; instant() replaces it when it is empty or when its context has been
	 * collected.
	 */
	private static UserSetting thisinstant = null;
	/**
	 * Weak, so this singleton does not by itself keep the context alive; every accessor
	 * dereferences it with get().
	 */
	private WeakReference<Context> context;

	private UserSetting(Context _context) {
		// 防止使用错误，放入Application，防止内存错误，降低其生命周期
		context = new WeakReference<Context>(_context.getApplicationContext());
	}

	public static UserSetting instant(Context context) {
		// A fresh instance is built both on first use and when the weak reference has been
		// cleared, so the returned instance had a non-null context at this check.
		if (thisinstant == null || thisinstant.context.get() == null) {
			thisinstant = new UserSetting(context);
		}
		return thisinstant;
	}

	public AppType getApptype() {
		// Any resource value other than exactly lower-case "cnpc" yields MAIN, because equals is
		// case-sensitive.
		String apptype = context.get().getResources()
				.getString(R.string.AppType);
		//返回该app对应的类型
		return "cnpc".equals(apptype) ? AppType.CNPC : AppType.MAIN;
	}
	
	public boolean getIsFirst() {
		// Defaults to true, so a fresh install reads as first run until SetIsFirst(false) is
		// saved.
		return SharedPreferencesUtils.getBoolean(context.get(), "First", true);
	}
	
	public void SetIsFirst(boolean value){
		SharedPreferencesUtils.saveBoolean(context.get(), "First", value);
	}

	/**
	 * 获取是否开启自动跳转
	 */
	public boolean getAutoJump() {
		return SharedPreferencesUtils.getBoolean(context.get(), "auto_jump",
				false);
	}

	/**
	 * 设置是否开启自动跳转
	 */
	public void setAutoJump(boolean value) {
		SharedPreferencesUtils.saveBoolean(context.get(), "auto_jump", value);
	}

	/**
	 * 获取是否开启清除播放记忆
	 */
	public boolean getClearRecord() {
		return SharedPreferencesUtils.getBoolean(context.get(), "clear_record",
				false);
	}

	/**
	 * 设置是否开启清除播放记忆
	 */
	public void setClearRecord(boolean value) {
		SharedPreferencesUtils.saveBoolean(context.get(), "clear_record", value);
	}

	public String getRealname() {
		// The real name is stored under the key "username", while the login account name below
		// uses "account".
		return SharedPreferencesUtils.getString(context.get(), "username", "");
	}

	public void setRealname(String value) {
		SharedPreferencesUtils.saveString(context.get(), "username", value);
	}

	public String getUsername() {
		return SharedPreferencesUtils.getString(context.get(), "account", "");
	}

	public void setUsername(String value) {
		SharedPreferencesUtils.saveString(context.get(), "account", value);
	}

	public String getPassword() {
		return SharedPreferencesUtils.getString(context.get(), "password", "");
	}

	public void setPassword(String value) {
		SharedPreferencesUtils.saveString(context.get(), "password", value);
	}

	public String getTokenID() {
		return SharedPreferencesUtils.getString(context.get(), "tokenid", "");
	}

	public void setTokenID(String value) {
		SharedPreferencesUtils.saveString(context.get(), "tokenid", value);
	}

	public String getCompany() {
		return SharedPreferencesUtils.getString(context.get(), "company", "");
	}

	public void setCompany(String value) {
		SharedPreferencesUtils.saveString(context.get(), "company", value);
	}

	public String getHeadUrl() {
		return SharedPreferencesUtils.getString(context.get(), "headUrl", "");
	}

	public void setHeadUrl(String value) {
		SharedPreferencesUtils.saveString(context.get(), "headUrl", value);
	}

	/*
	 * 登出将tokenid、用户头像、公司、密码和用户名移除，清空文件目录并清空所有数据表
	 */
	public void userLoginOut() {
		// Only these five keys are removed; "account", "baseurl", the module lists and the
		// switches stay, and the "username" key removed here is the one getRealname reads.
		SharedPreferencesUtils.remove(context.get(), "tokenid");
		SharedPreferencesUtils.remove(context.get(), "headUrl");
		SharedPreferencesUtils.remove(context.get(), "company");
		SharedPreferencesUtils.remove(context.get(), "password");
		SharedPreferencesUtils.remove(context.get(), "username");

		FileOperate.deleteDirectory(
				context.get().getFilesDir().getAbsolutePath(), false);

		// Clears every table through DataDBOpenHelper, which the DAO classes also obtain via
		// getInstant.
		DataDBOpenHelper.getInstant(context.get()).clearAllTable();
	}

	/**
	 * 返回下载路径
	 * 
	 * @return
	 */
	public String getDownloadPath() {
		String path = context.get().getFilesDir().getAbsolutePath()
				+ "/download/";
		// creatDir is called on every request, so the directory is asked to exist before its path
		// is returned; the trailing slash lets callers append a file name directly.
		FileOperate.creatDir(path);
		return path;
	}
	
	/**
	 * 返回缓存路径
	 * 
	 * @return
	 */
	public String getSelfCache(){
		String path = context.get().getCacheDir().getAbsolutePath()
				+ "/selfcache/";
		FileOperate.creatDir(path);
		return path;
	}

	public String getDataBasePath() {
		String path = context.get().getDatabasePath("tead.db")
				.getAbsolutePath();
		        
		// getDatabasePath only builds the path to tead.db; cutting at the last separator yields
		// its parent directory, for example ".../databases/tead.db" becomes ".../databases".
		int index = path.lastIndexOf(File.separator);
		return path.substring(0, index);
	}

	public String getBaseUrl() {
		return SharedPreferencesUtils.getString(context.get(), "baseurl", "");
	}

	public void setBaseUrl(String value) {
		SharedPreferencesUtils.saveString(context.get(), "baseurl", value);
	}

	public String getCompanyList() {
		return SharedPreferencesUtils
				.getString(context.get(), "companylist", "");
	}

	public void setCompanyList(String value) {
		SharedPreferencesUtils.saveString(context.get(), "companylist", value);
	}

	/***************************
	 * 获取网络连接状态
	 * 
	 * @return
	 **************************/
	public int getNetWorkState() {
		// -1 is the default before any state has been saved.
		return SharedPreferencesUtils.getInt(context.get(), "networkstate", -1);
	}

	public void setNetWorkState(int value) {
		Log.i("NETTRMP_NETWORK", "NETWORK_STATE:" + value);
		SharedPreferencesUtils.saveInt(context.get(), "networkstate", value);
	}

	public boolean haveNetWork() {
		int temp = getNetWorkState();
		// Only the stored codes 0 and 4 count as having a network; the default -1 and every other
		// code return false.
		return temp == 0 || temp == 4;
	}

	/**
	 * 保存所有可用模块的列表，格式 module|module|module
	 */
	public void setModuleList(String list) {
		SharedPreferencesUtils.saveString(context.get(),
				"MODULESETTING_LIST", list);
	}

	public String[] getOtherModuleList() {
		// The default list is the same as getMainPage's default, so with nothing saved every
		// module is on the main page and this returns an empty array.
		String[] allmodules = SharedPreferencesUtils.getString(context.get(),
				"MODULESETTING_LIST",
				"course|task|tk|exam|message|survey").split("\\|");
		String[] mainpage = getMainPage();
		List<String> newlist = new ArrayList<String>();

		// Keeps the entries of the full list that match no main-page entry, ignoring case and
		// preserving order; for example full "course|task|tk|exam" and main page "Course|exam"
		// give [task, tk].
		for (String item : allmodules) {
			Boolean add = true;
			for (String itemm : mainpage) {
				if (item.equalsIgnoreCase(itemm)) {
					add = false;
					break;
				}
			}
			if (add) {
				newlist.add(item);
			}
		}

		return newlist.toArray(new String[] {});
	}

	/**
	 * 返回首页模块名称
	 */
	public String[] getMainPage() {
		// Splits on a literal "|"; the backslashes are needed because split takes a regular
		// expression, in which a bare | would split between every character.
		return SharedPreferencesUtils.getString(context.get(),
				"MODULESETTING_MAINPAGE",
				"course|task|tk|exam|message|survey").split("\\|");
	}

	/**
	 * 设置首页模块内容
	 */
	public void setMainPage(String mainpage) {
		SharedPreferencesUtils.saveString(context.get(),
				"MODULESETTING_MAINPAGE", mainpage);
	}

	/**
	 * 根据模块关键字的列表得到指定位置模块的显示名称
	 */
	public String getStringForMoudle(String[] list, int index) {
		// Returned unchanged when index is past the end of list; index is assumed non-negative.
		String result = "暂未开通";
		// With a list of length 3, index 3 fails this test and keeps the default.
		if (index <= list.length - 1) {
			String value = list[index];
			// Key matching ignores case, so "pointtest" and "pointTest" both match; "survey" and
			// "evaluation" share one entry.
			if (value.equalsIgnoreCase("course")) {
				result = "课程中心";
			} else if (value.equalsIgnoreCase("task")) {
				result = "任务中心";
			} else if (value.equalsIgnoreCase("tk")) {
				result = "题库中心";
			} else if (value.equalsIgnoreCase("exam")) {
				result = "考试中心";
			} else if (value.equalsIgnoreCase("message")) {
				result = "消息中心";
			} else if (value.equalsIgnoreCase("pointTest")) {
				result = "闯关学习";
			} else if (value.equalsIgnoreCase("survey")
					|| value.equalsIgnoreCase("evaluation")) {
				result = "问卷测评";
			} else {
				// A key that is present but not recognised gets a different text from an
				// out-of-range index.
				result = "未知模块";
			}
		}
		return result;
	}

	/**
	 * 根据模块关键字的列表得到指定位置模块对应的Activity类
	 */
	public Class<?> getClassForMoudle(String[] list, int index) {
		// Stays null both for an out-of-range index and for an unrecognised key, so callers must
		// check it before starting an Activity.
		Class<?> c = null;
		if (index <= list.length - 1) {
			String value = list[index];
			if (value.equalsIgnoreCase("course")) {
				c = CourseActivity.class;
			} else if (value.equalsIgnoreCase("task")) {
				c = TaskDownLoadActivity.class;
			} else if (value.equalsIgnoreCase("tk")) {
				c = TKActivity.class;
			} else if (value.equalsIgnoreCase("exam")) {
				c = ExamActivity.class;
			} else if (value.equalsIgnoreCase("message")) {
				c = MessageActivity.class;
			} else if (value.equalsIgnoreCase("pointTest")) {
				c = PointTestActivity.class;
			} else if (value.equalsIgnoreCase("survey")
					|| value.equalsIgnoreCase("evaluation")) {
				c = QuestionnaireActivity.class;
			}
		}
		return c;
	}

	/**
	 * 根据模块关键字的列表得到指定位置模块对应的图标
	 */
	public int getImageForMoudle(String[] list, int index) {
		// The course icon is the fallback for an out-of-range index or an unrecognised key, so
		// unlike the other two lookups this one never signals an unknown module.
		int result = R.drawable.course_i;
		if (index <= list.length - 1) {
			String value = list[index];
			if (value.equalsIgnoreCase("course")) {
				result = R.drawable.course_i;
			} else if (value.equalsIgnoreCase("task")) {
				result = R.drawable.task_i;
			} else if (value.equalsIgnoreCase("tk")) {
				result = R.drawable.tk_i;
			} else if (value.equalsIgnoreCase("exam")) {
				result = R.drawable.exam_i;
			} else if (value.equalsIgnoreCase("message")) {
				result = R.drawable.message_i;
			} else if (value.equalsIgnoreCase("pointTest")) {
				result = R.drawable.pointtest_i;
			} else if (value.equalsIgnoreCase("survey")
					|| value.equalsIgnoreCase("evaluation")) {
				result = R.drawable.survey_i;
			}
		}
		return result;
	}
}

/*
 * Sends learning records stored on the device to the server in one background pass, then sends
 * app-use counts when the network state allows it. Each upload reads every row from its DAO and
 * posts them as JSON with the stored token. It deletes the local rows only when the server answers
 * status 0, so failed rows are sent again on the next pass. Status 2 calls loginUser, which
 * refreshes the token and profile in UserSetting. The static OnLogin flag is shared by every
 * instance and stops both new passes and a second login while a login request is outstanding.
 */
package com.allanor.nettrmp.android.service;

import android.content.Context;
import android.util.Log;

import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoAppUseInfo;
import com.allanor.nettrmp.android.db.DBDaoCourseWareTestResult;
import com.allanor.nettrmp.android.db.DBDaoStudyProgress;
import com.allanor.nettrmp.android.db.DBDaoTKProgress;
import com.allanor.nettrmp.android.db.DBDaoTaskProgress;
import com.allanor.nettrmp.android.model.AppUseInfo;
import com.allanor.nettrmp.android.model.CourseWareTestResult;
import com.allanor.nettrmp.android.model.Login;
import com.allanor.nettrmp.android.model.StudyProgress;
import com.allanor.nettrmp.android.model.TKProgress;
import com.allanor.nettrmp.android.model.TaskProgress;
import com.allanor.nettrmp.android.net.BaseNetAgent;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance runs one upload pass when started, using the Context given to the constructor.
 */
class UploadInfo extends Thread {
    /**
     * Static, so a login started by one instance blocks passes run by other instances. It is set
     * in loginUser and cleared in both login callbacks.
     */
    private static boolean OnLogin = false;
    private Context context;

    UploadInfo(Context mcontext) {
        context = mcontext;
    }

    @Override
    public void run() {
        StartUpload(context);
    }

    //开始一轮新的上传
    private void StartUpload(final Context context) {
        if (UserSetting.instant(context).haveNetWork()) {
            // This returns from the whole method, so a pass that finds a login outstanding also
            // skips the app-use upload below.
            if (OnLogin)
                return;

            Log.i("NETTRMP_PROGRESS_UPLOAD", "CHECK_START");

            // The four uploads are only issued in this order; their results arrive through
            // separate listener callbacks, so no upload waits for another.
            UploadTask(context);
            UploadCourseTest(context);
            UploadStudy(context);
            UploadTk(context);
        }

        // This check sits outside the haveNetWork branch and runs whether or not that check
        // passed. Only states 0 and 3 send app-use info.
        int network = UserSetting.instant(context).getNetWorkState();
        Log.i("NETTRMP_PROGRESS_UPLOAD", "NetWorkState：" + network);

        if(network==0 || network==3)
            UpdateAppUseInfo(context);
    }

    //上传课程考试结果
    private void UploadCourseTest(final Context context) {
        // The listener below captures this list, so on success exactly the rows that were
        // serialized and sent are deleted.
        List<CourseWareTestResult> altest = DBDaoCourseWareTestResult.instant(context).getALL();
        Log.i("NETTRMP_PROGRESS_UPLOAD", "coursewaretest   ->   num   ->   " + altest.size());
        // An empty table sends no request.
        if (altest.size() == 0)
            return;

        //开始请求
        HashMap<String, String> param = new HashMap<>();
        param.put("tokenid", UserSetting.instant(context).getTokenID());
        param.put("list", GsonUtil.instance().toJson(altest));
        final OnNetResponseListener listener = new OnNetResponseListener() {
            @Override
            public void onSucceed(int what, Object response) {
                // The response is cast to String and parsed as a generic ResponseData so only the
                // status and message are read.
                ResponseData<Object> rd = GsonUtil.instance().fromJson((String) response, new TypeToken<ResponseData<Object>>() {
                }.getType());
                switch (rd.getStatus()) {
                    case 0:
                        DBDaoCourseWareTestResult.instant(context).deleteRows(altest);
                        Log.i("NETTRMP_PROGRESS_UPLOAD", "coursewaretest   ->   success");
                        break;
                    // Status 2 triggers a login and keeps the rows; with a new token they are sent
                    // on a later pass.
                    case 2:
                        loginUser(context);
                        Log.e("NETTRMP_PROGRESS_UPLOAD", "coursewaretest   ->   fail   ->    " + rd.getMsg());
                        break;
                    // Any other status logs the request code what, not the server message, and
                    // keeps the rows.
                    default:
                        Log.e("NETTRMP_PROGRESS_UPLOAD", "coursewaretest   ->   fail   ->    " + what);
                        break;
                }
            }

            @Override
            public void onFail(int what) {
                // Transport failure leaves the rows in place for the next pass.
                Log.e("NETTRMP_PROGRESS_UPLOAD", "coursewaretest   ->   fail   ->    " + what);
            }
        };
        BaseNetAgent.instance(context).requestNet(Request.Method.POST, UserSetting.instant(context).getBaseUrl() + "Course/UploadWareTest", param, listener, null);
    }

    //更新APP使用次数相关信息
    private void UpdateAppUseInfo(final Context context) {
        // Only rows the DAO reports as not yet uploaded are sent.
        List<AppUseInfo> list = DBDaoAppUseInfo.instant(context).GetNotUpload();
        Log.i("NETTRMP_APP_USE_INFO", "StartUpload,Num:" + list.size());
        if (list.size() <= 0)
            return;

        // Unlike the progress uploads, this request carries no tokenid and uses a fixed absolute
        // URL, not the configured base URL.
        HashMap<String, String> hm = new HashMap<>();
        hm.put("list", GsonUtil.instance().toJson(list));
        String url = "http://upload.example/NetTrmp/PhoneStudy/UploadUseInfo.ashx";
        BaseNetAgent.instance(context).requestNet(Request.Method.POST, url, hm, new OnNetResponseListener() {
            @Override
            public void onSucceed(int what, Object response) {
                ResponseData<Object> rd = GsonUtil.instance().fromJson((String) response, new TypeToken<ResponseData<Object>>() {
                }.getType());
                switch (rd.getStatus()) {
                    case 0:
                        // On success DeleteHaveUpload removes rows by the DAO's own rule rather
                        // than by the list sent. A non-zero status or a failure does nothing, so
                        // the rows are retried.
                        DBDaoAppUseInfo.instant(context).DeleteHaveUpload();
                        break;
                    default:
                }
            }

            @Override
            public void onFail(int what) {

            }
        }, null);
    }

    //登陆用户
    private void loginUser(final Context context) {
        Log.i("NETTRMP_PROGRESS_UPLOAD", "login");

        final String username = UserSetting.instant(context).getUsername();
        final String password = UserSetting.instant(context).getPassword();
        // Missing credentials end the attempt before OnLogin is set, so the flag stays false and
        // later passes are not blocked.
        if (username == null || username.isEmpty() || password == null || password.isEmpty())
            return;

        // A second status-2 response arriving while a login is pending returns here, so only one
        // login request is in flight.
        if (OnLogin)
            return;
        // The flag is raised before the request and lowered first thing in both callbacks. The
        // early returns for a null response or null parse therefore still release it.
        OnLogin = true;

        OnNetResponseListener loginListener = new OnNetResponseListener() {
            @Override
            public void onSucceed(int what, Object response) {
                OnLogin = false;
                if (response == null)
                    return;

                ResponseData<Login> rd = GsonUtil.instance().fromJson((String) response, new TypeToken<ResponseData<Login>>() {
                }.getType());
                if (rd == null)
                    return;

                if (rd.getStatus() == 0) {
                    Log.i("NETTRMP_PROGRESS_UPLOAD", "login   ->   success");

                    Login login = rd.getData();
                    // The new token replaces the stored one, and later uploads read it through
                    // getTokenID.
                    UserSetting.instant(context).setTokenID(login.getTokenid());
                    UserSetting.instant(context).setRealname(login.getRealname());
                    UserSetting.instant(context).setCompany(login.getCompanyname());
                    // Username and password are written back with the values read before the
                    // request, not values from the response.
                    UserSetting.instant(context).setUsername(username);
                    UserSetting.instant(context).setPassword(password);
                    UserSetting.instant(context).setHeadUrl(login.getHeadurl());

                    Log.i("NETTRMP_PROGRESS_UPLOAD", "login   ->   success");
                } else {
                    // A non-zero login status only logs. The token is unchanged, so the next
                    // upload may again get status 2 and retry the login.
                    Log.e("NETTRMP_PROGRESS_UPLOAD", "login   ->   " + rd.getMsg());
                }
            }

            @Override
            public void onFail(int what) {
                OnLogin = false;
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        BaseNetAgent.instance(context).requestNet(Request.Method.POST, UserSetting.instant(context).getBaseUrl() + "Login/login", params, loginListener, null);
    }

    //上传课程阅读进度
    private void UploadStudy(final Context context) {
        List<StudyProgress> alstudy = DBDaoStudyProgress.instant(context).getALL();
        Log.i("NETTRMP_PROGRESS_UPLOAD", "study   ->   num   ->   " + alstudy.size());
        if (alstudy.size() == 0)
            return;

        // Only records with positive study time are sent. For example, three rows with times 0, 12
        // and 5 send two rows.
        List<StudyProgress> newalstudy = new ArrayList<>();
        for (StudyProgress item : alstudy) {
            if (item.getStudytime() > 0)
                newalstudy.add(item);
        }
        // If every row has zero or negative study time, the table is cleared with no request sent.
        if (newalstudy.size() == 0) {
            DBDaoStudyProgress.instant(context).deleteALL();
            return;
        }

        //开始请求
        HashMap<String, String> hm = new HashMap<>();
        hm.put("tokenid", UserSetting.instant(context).getTokenID());
        hm.put("list", GsonUtil.instance().toJson(newalstudy));
        final OnNetResponseListener listener = new OnNetResponseListener() {
            @Override
            public void onSucceed(int what, Object response) {
                ResponseData<Object> rd = GsonUtil.instance().fromJson((String) response, new TypeToken<ResponseData<Object>>() {
                }.getType());
                switch (rd.getStatus()) {
                    case 0:
                        // This deletes the full list read earlier, including the zero-time rows
                        // that were filtered out and never sent.
                        DBDaoStudyProgress.instant(context).deleteRows(alstudy);
                        Log.i("NETTRMP_PROGRESS_UPLOAD", "study   ->   success");
                        break;
                    case 2:
                        // Unlike the other uploads, status 2 here starts a login without logging
                        // the server message.
                        loginUser(context);
                        break;
                    default:
                        Log.e("NETTRMP_PROGRESS_UPLOAD", "study   ->   fail   ->    " + rd.getMsg());
                        break;
                }
            }

            @Override
            public void onFail(int what) {
                Log.e("NETTRMP_PROGRESS_UPLOAD", "study   ->   fail   ->    " + what);
            }
        };
        BaseNetAgent.instance(context).requestNet(Request.Method.POST,
                UserSetting.instant(context).getBaseUrl() + "Course/UpdateProcess",
                hm,
                listener,
                null);
    }

    //上传任务阅读进度
    private void UploadTask(final Context context) {
        List<TaskProgress> altask = DBDaoTaskProgress.instant(context).getALL();
        Log.i("NETTRMP_PROGRESS_UPLOAD", "uploadtasktask   ->   num   ->   " + altask.size());
        if (altask.size() == 0)
            return;

        // The same positive-study-time filter as UploadStudy applies to task progress.
        List<TaskProgress> newaltask = new ArrayList<>();
        for (TaskProgress item : altask) {
            if (item.getStudytime() > 0)
                newaltask.add(item);
        }
        // Clears the task table locally when no row has study time worth sending.
        if (newaltask.size() == 0) {
            DBDaoTaskProgress.instant(context).deleteALL();
            return;
        }

        //开始请求
        HashMap<String, String> hm = new HashMap<>();
        hm.put("tokenid", UserSetting.instant(context).getTokenID());
        hm.put("list", GsonUtil.instance().toJson(newaltask));

        final OnNetResponseListener listener = new OnNetResponseListener() {
            @Override
            public void onSucceed(int what, Object response) {
                ResponseData<Object> rd = GsonUtil.instance().fromJson((String) response, new TypeToken<ResponseData<Object>>() {
                }.getType());
                switch (rd.getStatus()) {
                    case 0:
                        // On success the whole list read from the DAO is deleted, including the
                        // filtered-out rows.
                        DBDaoTaskProgress.instant(context).deleteRows(altask);
                        Log.i("NETTRMP_PROGRESS_UPLOAD", "uploadtasktask   ->   success");
                        break;
                    case 2:
                        loginUser(context);
                        Log.e("NETTRMP_PROGRESS_UPLOAD", "uploadtasktask   ->   fail   ->    " + rd.getMsg());
                        break;
                    default:
                        Log.e("NETTRMP_PROGRESS_UPLOAD", "uploadtasktask   ->   fail   ->    " + what);
                        break;
                }
            }

            @Override
            public void onFail(int what) {
                Log.e("NETTRMP_PROGRESS_UPLOAD", "uploadtasktask   ->   fail   ->    " + what);
            }
        };
        BaseNetAgent.instance(context).requestNet(Request.Method.POST,
                UserSetting.instant(context).getBaseUrl() + "Task/UpdateProcess",
                hm,
                listener,
                null);
    }

    //上传TK答题进度
    private void UploadTk(final Context context) {
        List<TKProgress> altk = DBDaoTKProgress.instant(context).getALL();
        Log.i("NETTRMP_PROGRESS_UPLOAD", "tk   ->   num   ->   " + altk.size());
        if (altk.size() == 0)
            return;

        List<TKProgress> newaltk = new ArrayList<>();
        for (TKProgress item : altk) {
            // Records whose question string is an empty JSON array "[]" are skipped.
            if (!item.getQuestionstr().equalsIgnoreCase("[]"))
                newaltk.add(item);
        }
        // When every record has an empty question list, the table is cleared locally and no
        // request is made.
        if (newaltk.size() == 0) {
            DBDaoTKProgress.instant(context).deleteALL();
            return;
        }

        //开始请求
        HashMap<String, String> param = new HashMap<>();
        param.put("tokenid", UserSetting.instant(context).getTokenID());
        // The serialized JSON is edited as text. Any quoted value ending in .0 that comes right
        // before the questionid key loses that suffix, so "3.0","questionid" becomes
        // "3","questionid". Other fields are unchanged.
        String listJson = GsonUtil.instance().toJson(newaltk).replace(".0\",\"questionid", "\",\"questionid");
        param.put("list", listJson);
        final OnNetResponseListener listener = new OnNetResponseListener() {
            @Override
            public void onSucceed(int what, Object response) {
                ResponseData<Object> rd = GsonUtil.instance().fromJson((String) response, new TypeToken<ResponseData<Object>>() {
                }.getType());
                switch (rd.getStatus()) {
                    case 0:
                        // Deletes every row read at the start of UploadTk, including those skipped
                        // for an empty question list.
                        DBDaoTKProgress.instant(context).deleteRows(altk);
                        Log.i("NETTRMP_PROGRESS_UPLOAD", "tk   ->   success");
                        break;
                    case 2:
                        loginUser(context);
                        Log.e("NETTRMP_PROGRESS_UPLOAD", "tk   ->   fail   ->    " + rd.getMsg());
                        break;
                    default:
                        Log.e("NETTRMP_PROGRESS_UPLOAD", "tk   ->   fail   ->    " + what);
                        break;
                }
            }

            @Override
            public void onFail(int what) {
                Log.e("NETTRMP_PROGRESS_UPLOAD", "tk   ->   fail   ->    " + what);
            }
        };
        // Results go to the listener above; nothing here waits for the response.
        BaseNetAgent.instance(context).requestNet(Request.Method.POST, UserSetting.instant(context).getBaseUrl() + "TK/UpdateProcess", param, listener, null);
    }
}

/*
 * Lists the user's tasks from the Task/GetList service and manages their downloads. The adapter's
 * callbacks start, stop or delete a task's download, and fetch the task's details from
 * Task/GetDetail first when no local record exists. A runnable posted to a main-looper handler
 * checks the tasks' download states and re-posts itself every 2 s while any task is in START,
 * refreshing the list each time; when none is, it stops after one last refresh. ciList is the list
 * the adapter shows, so reloads refill it in place, and both requests share the inherited params
 * map. Tapping a task opens MyTaskProcessActivity when its local copy has reached END, and
 * TaskProcessActivity otherwise.
 */
package com.allanor.nettrmp.android.activity.task;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.adapter.TaskListAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoTaskDetail;
import com.allanor.nettrmp.android.model.CommonList;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.TaskDetail;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.CommonUtil;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 任务下载
 */
public class TaskDownLoadActivity extends BaseActivity {
    @ViewInject(R.id.common_lv)
    PullToRefreshListView common_lv;
    private TaskListAdapter mAdapter;
    private ListView mlistView;
    private OnNetResponseListener mlistener;
    /**
     * Last task page parsed from the list response; its items are copied into ciList.
     */
    private CommonList<TaskDetail> mlist;
    /**
     * Backing list handed to the adapter; item clicks index it with the click position minus one.
     */
    private List<TaskDetail> ciList = new ArrayList<TaskDetail>();// 任务下载

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_common);
    }

    @Override
    public void initView() {
        dealTitle("任务列表", true, "");
        mlistView = common_lv.getRefreshableView();
    }

    @Override
    public void initData() {

        // The listener is built once and reused by every reload, including pull-to-refresh and
        // onRestart.
        if (mlistener == null) {
            mlistener = new OnNetResponseListener() {

                @Override
                public void onSucceed(int status, Object data) {
                    if (data != null) {
                        // The response string is parsed into a ResponseData that wraps a
                        // CommonList of TaskDetail; the TypeToken supplies the generic type that
                        // Gson needs.
                        ResponseData<CommonList<TaskDetail>> rd = GsonUtil
                                .instance().fromJson((String) data,
                                        new TypeToken<ResponseData<CommonList<TaskDetail>>>() {
                                        }.getType());
                        if (rd != null) {
                            // Status 1 toasts its message in its own branch, so it is shown once.
                            if (rd.getStatus() != 1) {
                                showToast(rd.getMsg(), false);
                            }
                            // Status 0 means the data is valid, 2 means not logged in, and 1
                            // carries an error message that is shown. Any other message is shown
                            // first.
                            if (rd.getStatus() == 0) {
                                mlist = rd.getData();
                                // An empty or missing list leaves the previous rows and the
                                // polling untouched.
                                if (mlist != null && !CommonUtil.isNullCollect(mlist.getList())) {
                                    // The adapter keeps this list, so a reload refills it.
                                    ciList.clear();
                                    ciList.addAll(mlist.getList());

                                    if (mAdapter == null) {
                                        mAdapter = new TaskListAdapter(context,
                                                ciList, R.layout.task_download_item);
                                        mAdapter.setCb(cb);
                                        mlistView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // Removing before posting keeps a single poll chain running,
                                    // however often the list reloads.
                                    handler.removeCallbacks(runnable);// 删除runnable对象
                                    handler.post(runnable);// 并更新文件大小到listview
                                }

                            } else if (rd.getStatus() == 2) {
                                showToast("用户尚未登录！", false);
                                startPage(LoginActivity.class, true, 1);
                            } else if (rd.getStatus() == 1) {
                                showToast(rd.getMsg(), false);
                            }
                        }
                    }
                    // Ends the pull-to-refresh spinner on every success, even when data is null or
                    // the status is an error.
                    common_lv.onRefreshComplete();
                }

                @Override
                public void onFail(int status) {
                    common_lv.onRefreshComplete();
                }
            };
        }
        // The token goes into the inherited params map, which the detail request in the download
        // callback also reuses after clearing it.
        params.put("tokenid", UserSetting.instant(context).getTokenID());
        requestNet("Task/GetList", params, mlistener);
    }

    @Override
    public void bindOnClick() {
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // While the adapter's isVisible flag is set, taps toggle the row's checkbox and
                // copy its new state into the task instead of opening a screen.
                if (mAdapter.isVisible) {
                    // 在每次获取点击的item时将对应的checkbox状态改变，同时记录到对应任务。
                    CheckBox cb = (CheckBox) view
                            .findViewById(R.id.lv_addTest_Cb);
                    cb.setChecked(!cb.isChecked());
                    // Click positions run one ahead of ciList, so position 1 is ciList index 0.
                    ciList.get(position - 1).setIsCheck(cb.isChecked());
                } else {
                    // 确认是否下载完毕，是则进入myTask，否则进入TaskProcess
                    if (position - 1 <= ciList.size() - 1) {
                        TaskDetail ti = ciList.get(position - 1);
                        // The local record is matched on task id, type and current period id; only
                        // a record whose download state is END opens the progress page, keyed by
                        // its local recid.
                        TaskDetail task = DBDaoTaskDetail.instant(context).getModelByTaskIdAndPeriodId(ti.getTaskid(), ti.getType(), ti.getCurrentperiodid());
                        if (task != null && task.getDownloadState(context) == EDownloadState.END) {
                            Intent i = new Intent(context, MyTaskProcessActivity.class);
                            i.putExtra("recid", task.getRecid());
                            startActivity(i);
                        } else {
                            // Used both when no local record exists and when one exists but has
                            // not reached END.
                            Intent i = new Intent(context, TaskProcessActivity.class);
                            i.putExtra("taskid", ti.getTaskid());
                            i.putExtra("type", ti.getType());
                            i.putExtra("periodid", ti.getCurrentperiodid());
                            i.putExtra("progress", ti.getProgress());
                            i.putExtra("schedule", ti.getSchedule());
                            startActivity(i);
                        }
                    }
                }
            }
        });
        // 上拉下拉监听
        common_lv
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // Update the LastUpdatedLabel
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // Pull-to-refresh reloads through initData, which reuses the existing
                        // listener and adapter.
                        initData();
                    }

                });
        common_lv
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {

                    }
                });
    }

    @Override
    public void rightAction() {
    }

    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    Log.e("hxl", "文件或文件夹不存在");
                    break;
                case 1:
                    showToast("删除成功", false);
                    break;
            }
        }
    };
    /**
     * Receives the poll result. A value of 1 means a download is running, so the list is redrawn
     * and the poll is scheduled again in 2 s; a value of 2 only redraws, which ends the polling
     * chain.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // Removing first keeps at most one poll pending.
                    handler.removeCallbacks(runnable);// 删除runnable对象
                    handler.postDelayed(runnable, 2000);// 并更新文件大小到listview
                    // 继续执行 case 2
                case 2:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends what 1 as soon as one task is in START, and what 2 when the list is empty or no task
     * is in START. Example: with three tasks and one still downloading, the list is redrawn every
     * 2 s until that task leaves START.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            boolean isUpdate = false;
            if (ciList == null || ciList.size() <= 0) {
                isUpdate = false;
            }

            else {
                for (TaskDetail ci : ciList) {
                    if (EDownloadState.START == ci
                            .getDownloadState(context)) {
                        isUpdate = true;
                        break;
                    }
                }
            }

            Message message = Message.obtain();
            if (isUpdate) {
                message.what = 1;
                handler.sendMessage(message);
            } else {
                message.what = 2;
                handler.sendMessage(message);
            }
        }
    };
    public TaskListAdapter.Callback cb = new TaskListAdapter.Callback() {

        @Override
        public void download(TaskDetail ti) {
            // With no local record for this task, type and period, the details are fetched first
            // and the download starts on the fetched TaskDetail; otherwise the download starts on
            // the list item itself.
            TaskDetail c = DBDaoTaskDetail.instant(context).getModelByTaskIdAndPeriodId(ti.getTaskid(), ti.getType(), ti.getCurrentperiodid());
            if (c == null) {
                // Created on first use and reused for later downloads; it reads nothing from ti,
                // because each response carries its own TaskDetail.
                if (detailListener == null) {
                    detailListener = new OnNetResponseListener() {

                        @Override
                        public void onSucceed(int status, Object data) {
                            if (data != null) {

                                ResponseData<TaskDetail> rd = GsonUtil
                                        .instance().fromJson((String) data,
                                                new TypeToken<ResponseData<TaskDetail>>() {
                                                }.getType());
                                if (rd != null) {
                                    if (rd.getStatus() == 0) {
                                        TaskDetail taskDetail = rd.getData();
                                        if (taskDetail != null) {
                                            taskDetail.startDownload(context);
                                            // The first poll is scheduled 1 s after the download
                                            // starts, so the list begins showing its state.
                                            handler.postDelayed(runnable, 1000);
                                        }
                                    } else if (rd.getStatus() == 2) {
                                        showToast("用户尚未登录！", false);
                                        startPage(LoginActivity.class, true, 1);
                                    } else if (rd.getStatus() == 1) {
                                        showToast(rd.getMsg(), false);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFail(int status) {
                        }
                    };
                }
                // The shared map is cleared first so that keys from an earlier request are not
                // sent again; periodid is sent only for type 0 tasks.
                params.clear();
                params.put("tokenid", UserSetting.instant(context).getTokenID());
                params.put("taskid", ti.getTaskid());
                params.put("type", ti.getType() + "");
                if (ti.getType() == 0) {
                    params.put("periodid", ti.getCurrentperiodid() + "");
                }
                requestNet("Task/GetDetail", params, detailListener);
            } else {
                ti.startDownload(context);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void stopDownload(TaskDetail t) {
            t.stopDownload(context);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void deleteDownload(TaskDetail t) {
            t.deleteFromDB(context);
            mAdapter.notifyDataSetChanged();
        }

    };
    private OnNetResponseListener detailListener;

    @Override
    protected void onRestart() {
        // Returning to the screen reloads the task list and restarts the poll at once.
        initData();
        handler.removeCallbacks(runnable);// 删除runnable对象
        handler.post(runnable);// 并更新文件大小到listview
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending poll, and the queued poll results that would post it again, so that
        // no new check starts after the activity is gone.
        handler.removeCallbacksAndMessages(null);// 删除runnable对象
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 40, result 1 reloads the task list and result 2 asks the user to start
        // the download again; other codes are only passed on to the superclass.
        if (requestCode == 40) {
            switch (resultCode) {
                case 1:// 重新加载任务列表
                    initData();
                    break;
                case 2:
                    showToast("请点击重新下载", false);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

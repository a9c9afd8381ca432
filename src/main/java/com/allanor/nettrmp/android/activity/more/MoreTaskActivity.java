/*
 * Clears either all courses or all tasks from the local database, chosen by the int extra "data".
 * initView reads that extra into id and sets the title and the button label. Clicking the label
 * opens a yes/no dialog. Choosing yes deletes each record on a worker thread, then sends message 1
 * to mHandler so the success toast is shown on the thread that created the handler.
 */
package com.allanor.nettrmp.android.activity.more;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.db.DBDaoCourseDetail;
import com.allanor.nettrmp.android.db.DBDaoTaskDetail;
import com.allanor.nettrmp.android.model.CourseDetail;
import com.allanor.nettrmp.android.model.TaskDetail;
import com.allanor.nettrmp.android.widget.MyAlertDialog;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class MoreTaskActivity extends BaseActivity {
    @ViewInject(R.id.clear_task)
    private TextView clear_task;

    /**
     * Mode taken from the intent: 1 means courses and 2 means tasks. Any other value deletes
     * nothing, yet still posts message 1 and shows the success toast.
     */
    private int id;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_task:
                showAlert();
                break;
        }

    }

    private void showAlert() {
        final MyAlertDialog mad = new MyAlertDialog(context);
        // The prompt reuses the label text set in initView, so it always names the current mode.
        mad.setMessage("确认" + clear_task.getText() + "?");

        mad.setPositiveButton("是", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Records are removed one at a time through each model's own
                            // deleteFromDB, not by a bulk delete.
                            if (id == 1) {
                                ArrayList<CourseDetail> all = DBDaoCourseDetail
                                        .instant(context).getALL();
                                for (CourseDetail courseItem : all) {
                                    courseItem.deleteFromDB(context);
                                }
                            } else if (id == 2) {
                                ArrayList<TaskDetail> all = DBDaoTaskDetail
                                        .instant(context).getALL();
                                for (TaskDetail taskItem : all) {
                                    taskItem.deleteFromDB(context);
                                }
                            }
                            // Message 1 is only sent when no exception is thrown. On failure the
                            // error is only logged and no toast appears.
                            mHandler.sendEmptyMessage(1);

                        } catch (Exception e) {
                            Log.e("hxl", String.valueOf(e.getMessage()));
                        }

                    }
                }).start();
                mad.dismiss();
            }
        });
        mad.setNegativeButton("否", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mad.dismiss();
            }
        });

    }

    /**
     * Created as a field on the activity's thread, so handleMessage runs there and can show toasts
     * posted from the worker. Only message 1 is sent in this class.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast("文件或文件夹不存在", false);
                    break;
                case 1:
                    showToast("删除成功", false);
                    break;
            }
        }

    };

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_more_task);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // A missing extra defaults to 1, so the screen falls back to clearing courses.
        id = intent.getIntExtra("data", 1);
        switch (id) {
            case 1:
                dealTitle("课程配置", true, "");
                clear_task.setText("清除所有课程");
                break;
            case 2:
                clear_task.setText("清除所有任务");
                dealTitle(getResources().getString(R.string.str_more_task), true, "");
                break;
        }

    }

    @Override
    public void initData() {
    }

    @Override
    public void bindOnClick() {
        clear_task.setOnClickListener(this);
    }

    @Override
    public void rightAction() {

    }

}

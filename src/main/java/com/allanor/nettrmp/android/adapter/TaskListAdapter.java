/*
 * Shows assigned tasks with their schedule progress, date range and download state, plus an
 * optional selection checkbox. initData picks a layout from the download state. Download, pause
 * and cancel actions are forwarded to the Callback. Cancel also resets the item's progress and
 * redraws the list.
 */
package com.allanor.nettrmp.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseHolder;
import com.allanor.nettrmp.android.base.LBaseAdapter;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.TaskDetail;

import java.util.List;

/**
 * @ClassName: TaskListAdapter
 * @Description: 任务列表
 */
public class TaskListAdapter extends LBaseAdapter<TaskDetail> {
    /**
     * Called without null checks by the row listeners, so it must be set before the user can
     * click.
     */
    public Callback cb;
    public boolean isVisible;

    public TaskListAdapter(Context _context, List<TaskDetail> list, int resId) {
        super(_context, list, resId);
    }

    public void setCb(Callback cb) {
        this.cb = cb;
    }

    @Override
    public BaseHolder<TaskDetail> getBaseHolder() {
        return new TaskHolder();
    }

    class TaskHolder implements BaseHolder<TaskDetail> {
        public TextView task_title_tv;
        public TextView tv_creator;
        public TextView tv_danwei;
        public ProgressBar pb_schedule;
        public TextView tv_progress;
        public TextView tv_publish_time;
        public ImageView mytask_state_iv;
        public CheckBox task_check_cb;
        public RelativeLayout download_rl;
        public ProgressBar download_progress_pb;
        public ImageView download_state_iv;
        public ImageView download_cancel_iv;

        @Override
        public void initView(View view) {
            task_title_tv = (TextView) view.findViewById(R.id.task_title_tv);
            tv_creator = (TextView) view.findViewById(R.id.tv_creator);
            tv_danwei = (TextView) view.findViewById(R.id.tv_danwei);
            pb_schedule = (ProgressBar) view.findViewById(R.id.pb_schedule);
            tv_progress = (TextView) view.findViewById(R.id.tv_progress);
            tv_publish_time = (TextView) view.findViewById(R.id.tv_publish_time);
            mytask_state_iv = (ImageView) view.findViewById(R.id.mytask_state_iv);
            task_check_cb = (CheckBox) view.findViewById(R.id.task_check_cb);
            download_rl = (RelativeLayout) view.findViewById(R.id.download_rl);
            download_progress_pb = (ProgressBar) view.findViewById(R.id.download_task_progress_pb);
            download_state_iv = (ImageView) view.findViewById(R.id.download_state_iv);
            download_cancel_iv = (ImageView) view.findViewById(R.id.download_cancel_iv);
        }

        @Override
        public void bindComponentEvent(int position) {
        }

        @Override
        public void initData(final TaskDetail t) {
            // State is computed from the item and context on each bind, so a recycled view is
            // rebuilt to match it.
            EDownloadState state = t.getDownloadState(_context);
            switch (state) {
                case NONE:
                    mytask_state_iv.setVisibility(View.VISIBLE);
                    download_rl.setVisibility(View.GONE);
                    mytask_state_iv.setImageResource(R.drawable.icon_download_task);
                    mytask_state_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Items whose progress is already 100 are not downloaded again, and
                            // the click leaves the layout unchanged.
                            if (t.getProgress() != 100) {
                                cb.download(t);
                                mytask_state_iv.setVisibility(View.GONE);
                                download_rl.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    break;
                case END:
                    mytask_state_iv.setVisibility(View.VISIBLE);
                    // A reused row view may still hold the download listener of a row not downloaded.
                    mytask_state_iv.setOnClickListener(null);
                    mytask_state_iv.setClickable(false);
                    download_rl.setVisibility(View.GONE);
                    // Schedule 100 shows the start icon, and anything lower shows continue.
                    mytask_state_iv.setImageResource(
                            t.getSchedule() == 100 ? R.drawable.icon_start : R.drawable.icon_continue);
                    break;
                case START:
                case STOP:
                    // START shows a pause control and STOP shows a play control; the download bar
                    // is not updated in this branch.
                    if (state == EDownloadState.START) {
                        download_state_iv.setImageResource(R.drawable.icon_pause);
                    } else {
                        download_state_iv.setImageResource(R.drawable.icon_play);
                    }
                    mytask_state_iv.setVisibility(View.GONE);
                    download_rl.setVisibility(View.VISIBLE);
                    break;
            }
            // Decides between resume and pause from the state when clicked, not from bind time.
            download_state_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (t.getDownloadState(_context) == EDownloadState.STOP) {
                        download_state_iv.setImageResource(R.drawable.icon_pause);
                        cb.download(t);
                    } else {
                        download_state_iv.setImageResource(R.drawable.icon_play);
                        cb.stopDownload(t);
                    }
                }
            });
            // After deleting, progress is set back to 0 so the download icon works again, then the
            // list rebinds.
            download_cancel_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb.deleteDownload(t);
                    mytask_state_iv.setVisibility(View.VISIBLE);
                    download_rl.setVisibility(View.GONE);
                    t.setProgress(0);
                    TaskListAdapter.this.notifyDataSetChanged();
                }
            });
            task_title_tv.setText(t.getTaskname());
            tv_creator.setText(t.getCreator());
            tv_danwei.setText(t.getCompanyname());
            // Schedule is used directly as a percent for both the bar and the label.
            pb_schedule.setProgress(t.getSchedule());
            tv_progress.setText(t.getSchedule() + "%");
            // Shows the start and end times joined by a range marker.
            tv_publish_time.setText(t.getFromtime() + "至" + t.getTotime());
            // Checkbox visibility follows the adapter-wide flag, and its check state comes from
            // the item.
            task_check_cb.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            task_check_cb.setChecked(t.getIsCheck());
        }
    }

    public interface Callback {
        void download(TaskDetail t);

        void deleteDownload(TaskDetail t);

        void stopDownload(TaskDetail t);
    }
}

/*
 * Renders course rows and drives each row's download controls from the course's download state,
 * passing user actions on to a Callback. LBaseAdapter gets a CourseHolder from getBaseHolder.
 * initView looks up the row's views once, and initData rebinds them each time a course is shown.
 * The click handlers call cb directly, so setCb must be called before a row's download, pause or
 * cancel control is tapped. isVisible switches the selection check box for all rows, and
 * updateData swaps in a new list and redraws.
 */
package com.allanor.nettrmp.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseHolder;
import com.allanor.nettrmp.android.base.LBaseAdapter;
import com.allanor.nettrmp.android.model.CourseDetail;
import com.allanor.nettrmp.android.model.EDownloadState;

import java.util.List;

public class CourseListAdapter extends LBaseAdapter<CourseDetail> {

    public CourseListAdapter(Context _context, List<CourseDetail> _List, int _res) {
        super(_context, _List, _res);
    }

    /**
     * Shows each row's check box when true. It is read on every bind, so a change only appears
     * after the next notifyDataSetChanged or updateData.
     */
    public boolean isVisible;

    /**
     * The host's receiver for download, pause and delete requests. It is read inside the click
     * handlers at tap time.
     */
    private Callback cb;

    public void setCb(Callback cb) {
        this.cb = cb;
    }

    @Override
    public BaseHolder<CourseDetail> getBaseHolder() {
        return new CourseHolder();
    }

    /**
     * Stores the given list itself, not a copy, then asks the list view to rebind its visible
     * rows.
     */
    public void updateData(List<CourseDetail> ciList) {
        this._List = ciList;
        notifyDataSetChanged();
    }

    /**
     * One holder serves one row view, and that view is reused for other courses as the list
     * scrolls. So initData must set every view whose look depends on the course.
     */
    class CourseHolder implements BaseHolder<CourseDetail> {

        public ImageView mycourse_state_iv;

        public ImageView download_state_iv;

        public ImageView download_cancel_iv;

        public RelativeLayout download_rl;

        public RelativeLayout progress_rl;

        public ProgressBar download_progress_pb;


        public TextView company_tv;

        public TextView coursetime_tv;

        public TextView course_author_tv;

        public TextView course_title_tv;

        public TextView publish_time_tv;

        public ProgressBar progressbar;

        public TextView progress_tv;

        public RatingBar evalution_rb;

        public CheckBox course_check_cb;

        @Override
        public void initView(View view) {
            mycourse_state_iv = (ImageView) view.findViewById(R.id.mycourse_state_iv);

            download_rl = (RelativeLayout) view.findViewById(R.id.download_rl);
            progress_rl = (RelativeLayout) view.findViewById(R.id.progress_rl);
            download_progress_pb = (ProgressBar) view.findViewById(R.id.download_progress_pb);
            download_state_iv = (ImageView) view.findViewById(R.id.download_state_iv);
            download_cancel_iv = (ImageView) view.findViewById(R.id.download_cancel_iv);

            mycourse_state_iv = (ImageView) view.findViewById(R.id.mycourse_state_iv);

            course_title_tv = (TextView) view.findViewById(R.id.course_title_tv);
            company_tv = (TextView) view.findViewById(R.id.company_tv);
            coursetime_tv = (TextView) view.findViewById(R.id.coursetime_tv);
            course_author_tv = (TextView) view.findViewById(R.id.course_author_tv);
            publish_time_tv = (TextView) view.findViewById(R.id.publish_time_tv);

            progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
            progress_tv = (TextView) view.findViewById(R.id.progress_tv);
            evalution_rb = (RatingBar) view.findViewById(R.id.evalution_rb);
            course_check_cb = (CheckBox) view.findViewById(R.id.course_check_cb);
        }

        @Override
        public void bindComponentEvent(final int position) {

        }

        @Override
        public void initData(final CourseDetail t) {
            // Hides the learning-progress block first. Only the END case turns it back on, so rows
            // in any other state never show a leftover block from a reused view.
            progress_rl.setVisibility(View.GONE);
            EDownloadState state = t.getDownloadState(_context);
            switch (state) {
                // NONE shows the download icon and hides the download controls. Tapping the icon
                // swaps in the controls and asks the callback to start the download.
                case NONE:
                    mycourse_state_iv.setImageResource(R.drawable.course_download_none);
                    mycourse_state_iv.setVisibility(View.VISIBLE);
                    download_rl.setVisibility(View.GONE);
                    mycourse_state_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nothing happens on tap when the stored download progress already
                            // reads 100.
                            if(t.getDownloadProgress(_context)!=100){
                                mycourse_state_iv.setVisibility(View.GONE);
                                download_rl.setVisibility(View.VISIBLE);
                                cb.download(t);
                            }
                        }
                    });
                    break;
                case END:
                    mycourse_state_iv.setVisibility(View.VISIBLE);
                    // A reused row view may still hold the download listener of a row not downloaded.
                    mycourse_state_iv.setOnClickListener(null);
                    mycourse_state_iv.setClickable(false);
                    // A schedule of 100 or more gets the finished icon; anything else gets the
                    // re-download icon.
                    mycourse_state_iv.setImageResource((t.getSchedule()>=100)?R.drawable.course_download_end:R.drawable.course_redownload);
                    download_rl.setVisibility(View.GONE);
                    progress_rl.setVisibility(View.VISIBLE);
                    break;
                // START and STOP share one layout and differ only in the pause or resume icon. The
                // bar shows the download progress as read at bind time.
                case START:
                case STOP:
                    if (state == EDownloadState.START) {
                        download_state_iv.setImageResource(R.drawable.download_start);
                    } else {
                        download_state_iv.setImageResource(R.drawable.download_stop);
                    }
                    mycourse_state_iv.setVisibility(View.GONE);
                    download_rl.setVisibility(View.VISIBLE);
                    download_progress_pb.setProgress(t.getDownloadProgress(_context));
                    break;
            }

            // Set on every bind, whatever the state, so a reused row's buttons act on the course
            // just bound.
            download_state_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the state at tap time, not at bind time. STOP resumes and shows the
                    // start icon; any other state pauses.
                    if (t.getDownloadState(_context) == EDownloadState.STOP) {
                        download_state_iv.setImageResource(R.drawable.download_start);
                        cb.download(t);
                    } else {
                        download_state_iv.setImageResource(R.drawable.download_stop);
                        cb.stopDownload(t);
                    }

                }
            });
            // Asks the callback to delete, shows the download icon again at once, then rebinds all
            // rows so they reflect the new state.
            download_cancel_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb.deleteDownload(t);
                    mycourse_state_iv.setVisibility(View.VISIBLE);
                    download_rl.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            });

            course_title_tv.setText(t.getCoursename());
            company_tv.setText(t.getCompanyname());
            // Appends the minutes label to the raw course time.
            coursetime_tv.setText(t.getCoursetime() + "分钟");
            course_author_tv.setText(t.getAuthor());
            publish_time_tv.setText(t.getReleasetime());
            evalution_rb.setRating(t.getEvaluation());
            // Clamps the schedule into 0..100 and writes the result back into the course object.
            // For example, 130 becomes 100 and -5 becomes 0, so the bar and the percent label
            // agree.
            if (t.getSchedule() < 0) {
                t.setSchedule(0);
            } else if (t.getSchedule() > 100) {
                t.setSchedule(100);
            }
            progressbar.setProgress(t.getSchedule());
            progress_tv.setText(t.getSchedule() + "%");

            // Sets both visibility and checked state on every bind, so a reused row never keeps
            // another course's tick.
            course_check_cb.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            course_check_cb.setChecked(t.getIsCheck());
        }
    }

    /**
     * Implemented by the host screen; the adapter only calls it from row taps.
     */
    public interface Callback {
        public void download(CourseDetail cd);

        public void deleteDownload(CourseDetail cd);

        public void stopDownload(CourseDetail cd);
    }
}

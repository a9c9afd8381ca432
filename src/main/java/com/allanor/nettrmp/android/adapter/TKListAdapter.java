/*
 * Shows question banks with their download state, answer progress and an optional selection
 * checkbox. initData chooses one of three layouts from the download state. The download, pause and
 * cancel controls forward the item to the Callback. Answer progress comes from the local database
 * record for the bank rather than from the list item. updateData swaps the backing list and
 * redraws.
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
import com.allanor.nettrmp.android.db.DBDaoTKDetail;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.TKDetail;

import java.util.List;

/**
 * @ClassName: TKListAdapter
 * @Description: 题库列表
 */
public class TKListAdapter extends LBaseAdapter<TKDetail> {
    /**
     * Must be set before any download control is clicked, because the listeners call it without
     * checking for null.
     */
    public Callback cb;
    /**
     * Toggles the per-row checkbox; it takes effect on the next rebind.
     */
    public boolean isVisible;

    public TKListAdapter(Context _context, List<TKDetail> list, int resId) {
        super(_context, list, resId);
    }

    public void setCb(Callback cb) {
        this.cb = cb;
    }

    @Override
    public BaseHolder<TKDetail> getBaseHolder() {
        return new TKHolder();
    }

    class TKHolder implements BaseHolder<TKDetail> {
        public TextView tkname;
        public TextView tkcompany;
        public TextView tksort;
        public ImageView download_state_iv;
        public ImageView download_cancel_iv;
        public ProgressBar progress_pb;
        public TextView progress_tv;
        public CheckBox course_check_cb;
        public RelativeLayout download_rl;
        public RelativeLayout progress_rl;
        public ImageView mycourse_state_iv;
        public ProgressBar download_progress_pb;

        @Override
        public void initView(View view) {
            tkname = (TextView) view.findViewById(R.id.tkname);
            tkcompany = (TextView) view.findViewById(R.id.tkcompany);
            tksort = (TextView) view.findViewById(R.id.tksort);
            download_state_iv = (ImageView) view.findViewById(R.id.download_state_iv);
            download_cancel_iv = (ImageView) view.findViewById(R.id.download_cancel_iv);
            progress_pb = (ProgressBar) view.findViewById(R.id.progressBar);
            progress_tv = (TextView) view.findViewById(R.id.progresss_tv);
            course_check_cb = (CheckBox) view.findViewById(R.id.course_check_cb);
            download_rl = (RelativeLayout) view.findViewById(R.id.download_rl);
            progress_rl = (RelativeLayout) view.findViewById(R.id.progress_rl);
            mycourse_state_iv = (ImageView) view.findViewById(R.id.mycourse_state_iv);
            download_progress_pb = (ProgressBar) view.findViewById(R.id.download_progress_pb);
        }

        @Override
        public void bindComponentEvent(int position) {
        }

        @Override
        public void initData(final TKDetail t) {
            // Hidden first so only the END state shows the answer progress row on a reused view.
            progress_rl.setVisibility(View.GONE);
            EDownloadState state = t.getDownloadState(_context);
            switch (state) {
                case NONE:
                    mycourse_state_iv.setImageResource(R.drawable.icon_download);
                    mycourse_state_iv.setVisibility(View.VISIBLE);
                    download_rl.setVisibility(View.GONE);
                    // Switches to the download layout at once, before the callback reports any
                    // state change.
                    mycourse_state_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mycourse_state_iv.setVisibility(View.GONE);
                            download_rl.setVisibility(View.VISIBLE);
                            cb.download(t);
                        }
                    });
                    break;
                case END:
                    mycourse_state_iv.setVisibility(View.VISIBLE);
                    // A reused row view may still hold the download listener of a row not downloaded.
                    mycourse_state_iv.setOnClickListener(null);
                    // setOnClickListener makes a view clickable even when given null, so
                    // clickability is cleared after it.
                    mycourse_state_iv.setClickable(false);
                    mycourse_state_iv.setImageResource(
                            t.getFinishnum() == t.getTotalnum() ? R.drawable.icon_start : R.drawable.icon_continue);
                    download_rl.setVisibility(View.GONE);
                    progress_rl.setVisibility(View.VISIBLE);
                    break;
                case START:
                case STOP:
                    // START shows a pause control and STOP shows a play control, each with the
                    // current download percent.
                    if (state == EDownloadState.START) {
                        download_state_iv.setImageResource(R.drawable.icon_pause);
                    } else {
                        download_state_iv.setImageResource(R.drawable.icon_play);
                    }
                    mycourse_state_iv.setVisibility(View.GONE);
                    download_rl.setVisibility(View.VISIBLE);
                    download_progress_pb.setProgress(t.getDownloadProgress(_context));
                    break;
            }
            // The state is read again when clicked, not taken from bind time, so a toggle follows
            // the latest download state.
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
            // After the callback deletes the download, the row is reset right away and the whole
            // list rebinds to pick up the new state.
            download_cancel_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb.deleteDownload(t);
                    mycourse_state_iv.setVisibility(View.VISIBLE);
                    download_rl.setVisibility(View.GONE);
                    TKListAdapter.this.notifyDataSetChanged();
                }
            });
            tkname.setText(t.getTkname());
            tkcompany.setText(t.getCompanyname());
            tksort.setText(t.getClassifyname());
            // Progress uses the saved record for this bank id; with no record it shows 0 out of
            // the list item's total.
            TKDetail dbvalue = DBDaoTKDetail.instant(_context).getByID(t.getTkid());
            if (dbvalue == null) {
                progress_pb.setProgress(0);
                progress_tv.setText("0/" + t.getTotalnum());
            } else {
                // A saved total of 0 would divide by zero, so the bar stays at 0; for example 3 of
                // 8 gives 37.
                if (dbvalue.getTotalnum() == 0) {
                    progress_pb.setProgress(0);
                } else {
                    progress_pb.setProgress(dbvalue.getFinishnum() * 100 / dbvalue.getTotalnum());
                }
                progress_tv.setText(dbvalue.getFinishnum() + "/" + dbvalue.getTotalnum());
            }
            // Visibility follows the adapter-wide flag, and the check state comes from the item.
            course_check_cb.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            course_check_cb.setChecked(t.getIsCheck());
        }
    }

    public interface Callback {
        void download(TKDetail t);

        void deleteDownload(TKDetail t);

        void stopDownload(TKDetail t);
    }

    /**
     * Replaces the list reference rather than copying, so later changes to the caller's list show
     * on the next redraw.
     */
    public void updateData(List<TKDetail> tkList) {
        _List = tkList;
        this.notifyDataSetChanged();
    }
}

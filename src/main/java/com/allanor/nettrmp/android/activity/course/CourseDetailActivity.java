/*
 * Shows one course's details and drives its download until the download ends. The CourseDetail
 * passed in the intent sets the first state: a running download starts polling, a finished one
 * opens MyCourseDetailActivity at once, and any other state shows the start icon. initData then
 * fetches the full detail from the server, replaces cd with it, stores it through
 * DBDaoCourseDetail and fills the header and section list. A single Runnable polls the download
 * state to update the top area and leave when the download is done, and each start, stop, reload
 * and onDestroy posts or removes that same Runnable.
 */
package com.allanor.nettrmp.android.activity.course;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.adapter.SectionListAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoCourseDetail;
import com.allanor.nettrmp.android.model.CourseDetail;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.SectionItem;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.allanor.nettrmp.android.util.MyTimeUtils;
import com.allanor.nettrmp.android.widget.MoreTextView;
import com.allanor.nettrmp.android.widget.MyListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class CourseDetailActivity extends BaseActivity {
    @ViewInject(R.id.ctitle)
    private TextView ctitle;
    @ViewInject(R.id.ctime)
    private TextView ctime;
    @ViewInject(R.id.btn_tklearn)
    private Button btn_tklearn;
    @ViewInject(R.id.cintroduce)
    private MoreTextView cintroduce;
    /**
     * Built once on the first initData call and reused when a later result reloads the detail.
     */
    private OnNetResponseListener detailListener;
    @ViewInject(R.id.cliebiao)
    private MyListView cliebiao;
    @ViewInject(R.id.progress_tv)
    private TextView progress_tv;
    @ViewInject(R.id.progress_pb)
    private ProgressBar progress_pb;
    private SectionListAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, and onActivityResult indexes it by
     * curremtPosition.
     */
    private List<SectionItem> siList = new ArrayList<SectionItem>();
    /**
     * Starts as the object from the intent and is replaced by the server copy after a successful
     * load; every download call goes through whichever object is current.
     */
    private CourseDetail cd;
    @ViewInject(R.id.download_progress_iv)
    private ImageView download_progress_iv;
    @ViewInject(R.id.download_detail_pb)
    private ProgressBar download_detail_pb;
    @ViewInject(R.id.download_progress_rl)
    private RelativeLayout download_progress_rl;
    @ViewInject(R.id.finish_ll)
    private LinearLayout finish_ll;
    /**
     * Set by startStudy and read in onActivityResult to report the time watched for that section.
     */
    private long currentTime;
    private String beginTime;
    private int curremtPosition;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tklearn:
                downLoadCourse();
                break;
            case R.id.download_progress_iv:
                dealCourse();
                break;
            default:
                break;
        }
    }

    /**
     * Only STOP resumes; any other state, START included, counts as a request to stop.
     */
    private void dealCourse() {
        if (cd.getDownloadState(context) == EDownloadState.STOP) {
            reDownload();
        } else {
            stopDownload();
        }
    }

    public void reDownload() {
        cd.startDownload(context);
        download_progress_iv.setImageResource(R.mipmap.download_stop);
        // The first poll runs after 1 s, and the Runnable then reschedules itself while the state
        // stays START.
        handler.postDelayed(runnable, 1000);
    }

    public void stopDownload() {
        cd.stopDownload(context);
        download_progress_iv.setImageResource(R.mipmap.download_start);
        // With no pending poll, the progress bar keeps its last value until reDownload posts the
        // Runnable again.
        handler.removeCallbacks(runnable);
    }

    /**
     * 点击下载课程
     */
    private void downLoadCourse() {
        // Shows the progress layout at once, without waiting for the first poll.
        viewVisible(2);
        cd.startDownload(this);
        download_progress_iv.setImageResource(R.mipmap.download_stop);
        handler.postDelayed(runnable, 1000);
    }

    /**
     * 切换上部下载的布局
     *
     * @param i 1.开始下载按钮可见 2.显示进度也可见 3.下载完成的控件可见
     */
    private void viewVisible(int i) {
        // Any value other than 1, 2 or 3 leaves the visibility unchanged.
        switch (i) {
            case 1:
                download_progress_rl.setVisibility(View.GONE);
                finish_ll.setVisibility(View.GONE);
                btn_tklearn.setVisibility(View.VISIBLE);
                break;
            case 2:
                download_progress_rl.setVisibility(View.VISIBLE);
                finish_ll.setVisibility(View.GONE);
                btn_tklearn.setVisibility(View.GONE);
                break;
            case 3:
                download_progress_rl.setVisibility(View.GONE);
                finish_ll.setVisibility(View.VISIBLE);
                btn_tklearn.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_course_detail);
    }

    @Override
    public void initView() {
        dealTitle("课程详情", true, "");
        // Precondition: the caller must put a CourseDetail under "courseItem", because every later
        // method dereferences cd.
        cd = (CourseDetail) getIntent().getSerializableExtra("courseItem");

        EDownloadState sstate = cd.getDownloadState(context);
        switch (sstate) {
            case START:
                download_progress_iv.setImageResource(R.mipmap.download_stop);
                handler.postDelayed(runnable, 1000);
                break;
            case END:
                // A fully downloaded course never stays on this screen.
                startPage(MyCourseDetailActivity.class, cd.getCourseid());
                finish();
                break;
            default:
                download_progress_iv.setImageResource(R.mipmap.download_start);
                break;
        }
    }

    @Override
    public void initData() {
        if (detailListener == null) {
            detailListener = new OnNetResponseListener() {
                @Override
                public void onSucceed(int status, Object data) {
                    if (data != null) {
                        Log.e("hxl", data.toString());
                        // The TypeToken keeps the generic type, so Gson builds a ResponseData
                        // whose data is a CourseDetail.
                        ResponseData<CourseDetail> rd = GsonUtil.instance().fromJson((String) data, new TypeToken<ResponseData<CourseDetail>>() {
                        }.getType());
                        if (rd != null) {
                            // Status 0 is handled as success, 2 as not logged in and 1 as an error
                            // whose message is shown; any other status, a null body or a null
                            // parse result leaves the screen unchanged.
                            if (rd.getStatus() == 0) {
                                cd = rd.getData();
                                // Called before the database update, so the stored copy carries
                                // its result.
                                cd.ChangeSectionStudyType();
                                DBDaoCourseDetail.instant(context).update(cd);
                                ctitle.setText(cd.getCoursename());
                                ctime.setText(cd.getCoursetime() + "分钟");
                                cintroduce.setText(cd.getIntroduction());
                                progress_pb.setProgress(cd.getSchedule());
                                progress_tv.setText(cd.getSchedule() + "%");
                                // The adapter keeps siList, so a reload refills it.
                                siList.clear();
                                siList.addAll(cd.getList());
                                for (SectionItem si : siList) {
                                    si.setCourseid(cd.getCourseid());
                                }
                                // Removing first keeps a reload from starting a second polling
                                // chain; the short 100 ms delay refreshes the top layout from the
                                // new cd almost at once.
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 100);
                                // The adapter is built and given cb only on the first success;
                                // later loads just notify it, because siList is the same instance.
                                if (mAdapter == null) {
                                    mAdapter = new SectionListAdapter(context, siList, R.layout.item_seionlist_view, true);
                                    mAdapter.setCb(cb);
                                    cliebiao.setAdapter(mAdapter);
                                } else {
                                    mAdapter.notifyDataSetChanged();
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

                // A failed request leaves the views as they were.
                @Override
                public void onFail(int status) {

                }
            };
        }
        params.put("tokenid", UserSetting.instant(context).getTokenID());
        params.put("courseid", cd.getCourseid());
        requestNet("Course/GetDetail", params, detailListener);
    }

    /**
     * Practice is always refused on this screen, while study only records when it began and which
     * section row was chosen.
     */
    public SectionListAdapter.SectionListAdapterCallback cb = new SectionListAdapter.SectionListAdapterCallback() {

        @Override
        public void startPractice(int position) {
            showToast("未下载，不能练习", false);
        }

        @Override
        public void startStudy(int Position) {
            currentTime = System.currentTimeMillis();
            beginTime = MyTimeUtils.formatDateAndTime(currentTime);
            curremtPosition = Position;

        }
    };
    /**
     * Example: in START at 40%, the bar shows 40 and the next check runs 2000 ms later. NONE
     * restores the start button and stops polling. STOP or any other state neither changes the
     * layout nor reschedules, so polling ends until a download is started again.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            EDownloadState state = cd.getDownloadState(context);
            switch (state) {
                case START:
                    viewVisible(2);
                    download_detail_pb.setProgress(cd.getDownloadProgress(context));
                    download_progress_iv.setImageResource(R.mipmap.download_stop);
                    handler.postDelayed(runnable, 2000);
                    break;
                case END:
                    startPage(MyCourseDetailActivity.class, cd.getCourseid());
                    finish();
                    break;
                case NONE:
                    download_progress_iv.setImageResource(R.mipmap.download_start);
                    viewVisible(1);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void bindOnClick() {
        btn_tklearn.setOnClickListener(this);
        download_progress_iv.setOnClickListener(this);
    }

    @Override
    public void rightAction() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A watched-time report is sent only when request 100010 returns result 100011 with a
        // nonzero seeTime, using the beginTime and position stored by startStudy.
        if (100010 == requestCode) {
            if (100011 == resultCode) {
                int seeTime = data.getIntExtra("seeTime", 0);
                if (seeTime != 0) {
                    SectionItem item = siList.get(curremtPosition);
                    MyCourseDetailActivity.uploadTime(context, item.getChapterid(), beginTime, seeTime, cd.getCourseid());
                }
            }
        } else if (requestCode == 40) {
            switch (resultCode) {
                case 1:
                    initData();
                    break;
                case 2:
                    showToast("请重新点击下载", false);
                    break;
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending poll stops the Runnable from touching views or opening a page after
        // the activity is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}

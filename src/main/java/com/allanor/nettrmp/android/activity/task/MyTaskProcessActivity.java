/*
 * Shows one locally stored task's progress page. It loads the task by the "recid" extra from the
 * local database on a worker thread, then builds a three-page pager of chapters, practice sets and
 * exams on the UI thread, and keeps the radio group and the pager in step. The chapter callbacks
 * record which chapter was chosen in curremtPosition and, for study, a start time.
 * onActivityResult uses that shared state to add watched minutes or grade a test, save the
 * chapter, log a TaskProgress record and recompute the task's overall percentage. buildView must
 * have run before any result arrives, because the result handling reads sectionList, taskAdapter
 * and taskDetail.
 */
package com.allanor.nettrmp.android.activity.task;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.common.QuestionSectionTestActivity;
import com.allanor.nettrmp.android.adapter.PracticeListAdapter;
import com.allanor.nettrmp.android.adapter.SectionListAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.db.DBDaoSectionItem;
import com.allanor.nettrmp.android.db.DBDaoTaskDetail;
import com.allanor.nettrmp.android.db.DBDaoTaskProgress;
import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.model.SectionItem;
import com.allanor.nettrmp.android.model.TaskDetail;
import com.allanor.nettrmp.android.model.TaskNotice;
import com.allanor.nettrmp.android.model.TaskPractice;
import com.allanor.nettrmp.android.model.TaskProgress;
import com.allanor.nettrmp.android.util.CommonUtil;
import com.allanor.nettrmp.android.util.DataBean;
import com.allanor.nettrmp.android.util.MyTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 我的任务
 */
public class MyTaskProcessActivity extends BaseActivity {
    @ViewInject(R.id.notice_tv)
    TextView notice_tv;
    @ViewInject(R.id.progress_pb)
    ProgressBar progress_pb;
    @ViewInject(R.id.progress_tv)
    TextView progress_tv;
    @ViewInject(R.id.task_rg)
    RadioGroup task_rg;
    @ViewInject(R.id.task_viewpager)
    ViewPager task_viewpager;
    @ViewInject(R.id.tv_taskprocess_name)
    TextView tv_taskprocess_name;
    /**
     * Local record key of the task, read from the launching intent; TaskDownLoadActivity passes it
     * for tasks whose download has ended.
     */
    private String recid;
    private TaskDetail taskDetail;//任务详情类
    private List<TaskNotice> noticeList;//公告列表
    private List<SectionItem> sectionList;//章节列表
    private List<TaskPractice> practiceList;//练习题列表
    private List<TaskPractice> examList;//试卷列表
    private PracticeListAdapter practiceAdapter;
    private PracticeListAdapter examAdapter;
    private SectionListAdapter taskAdapter;
    public PracticeListAdapter.Callback pcb = new PracticeListAdapter.Callback() {
     };
    /**
     * Pages are added in a fixed order, with chapters at 0, practice at 1 and exams at 2; the
     * radio handler and onPageSelected both depend on this order.
     */
    ArrayList<View> viewContainer = new ArrayList<View>();//存放viewpager下的list view
    /**
     * Index into sectionList of the chapter last started from the chapter list, which
     * onActivityResult then updates; a value of -1 skips test scoring.
     */
    private int curremtPosition;
    /**
     * Start of the latest study session in milliseconds; onActivityResult adds the watched minutes
     * to it to form the end time.
     */
    private long currentTime;
    /**
     * Formatted form of currentTime, saved as the start of the TaskProgress record.
     */
    private String beginTime;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_mytaskprocess);
    }

    @Override
    public void initView() {
        dealTitle("任务进度", true, "");
        recid = getIntent().getStringExtra("recid");
    }

    @Override
    public void initData() {
        loadFromDB();
    }

    public void loadFromDB() {
        // Database reads run off the UI thread, and buildView is posted back with runOnUiThread
        // because it touches views. Any exception is only logged and the page stays empty; this
        // includes a task that is not found, since getRecid is then called on null.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    taskDetail = DBDaoTaskDetail.instant(context).getByID(recid);//根据ID查询对应的任务详情类记录
                    taskDetail.setChapterlist(DBDaoSectionItem.instant(context).getByCourseID(taskDetail.getRecid()));//根据课程ID查询查出对应任务下的章节列表
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            buildView();
                        }
                    });
                } catch (Exception e) {
                    Log.e("hxl", String.valueOf(e.getMessage()));
                }
            }
        }).start();

    }

    private void buildView() {
        if (taskDetail != null) {
            tv_taskprocess_name.setText(taskDetail.getTaskname());//显示任务名称
            progress_pb.setMax(100);
            progress_pb.setProgress(taskDetail.getSchedule());//进度条的当前进度（任务当前进度）
            progress_tv.setText(taskDetail.getSchedule() + "%");//显示当前进度百分比
            noticeList = taskDetail.getNoticelist();//收到的公告列表
            // Chapters are queried again here and stored back into the task, which replaces the
            // list that loadFromDB set.
            sectionList = DBDaoSectionItem.instant(context).getByCourseID(taskDetail.getRecid());//根据课程ID从本地库中查询多个章节信息
            taskDetail.setChapterlist(sectionList);
            practiceList = taskDetail.getPracticelist();//练习题列表
            examList = taskDetail.getExamlist();//试卷列表

            // Notice texts are joined after the prefix with no separator; with a null list the
            // view keeps its layout text.
            if (noticeList != null) {
                String str = "公告：";
                for (TaskNotice notice : noticeList) {
                    str += notice.getNoticedetail();
                }
                notice_tv.setText(str);
            }
            // All three lists are created even when their data is null, so the pager always has
            // three pages; a null list only leaves its page without an adapter.
            ListView task_lv = new ListView(context);//任务列表//
            ListView practice_lv = new ListView(context);//练习题列表//
            ListView exam_lv = new ListView(context);//试卷列表//


            //创建adapter
            if (sectionList != null) {
                // The last argument is true only when isallowskip is 1.
                taskAdapter = new SectionListAdapter(context, sectionList, R.layout.item_section, taskDetail.getIsallowskip() == 1);
                taskAdapter.setCb(cb);
                task_lv.setAdapter(taskAdapter);
            }

            if (practiceList != null) {
                practiceAdapter = new PracticeListAdapter(context, practiceList, R.layout.item_practice);
                practiceAdapter.setCb(pcb);
                practice_lv.setAdapter(practiceAdapter);
            }

            if (examList != null) {
                examAdapter = new PracticeListAdapter(context, examList, R.layout.item_practice);
                examAdapter.setCb(pcb);
                exam_lv.setAdapter(examAdapter);
            }

            //初始化用户学习
            if (taskDetail.getIsallowskip() == 0) {//所有章节的学习和测试都可点击
                if (!CommonUtil.isNullCollect(taskDetail.getChapterlist())) {
                    for (SectionItem si : taskDetail.getChapterlist()) {
                        si.setBtnLearnClickable(1);
                        si.setBtnTestClickable(1);
                    }
                }
            } else {
                // With skipping restricted, only the first chapter's study button is enabled here.
                // A chapter's test button is enabled later in onActivityResult, once its learned
                // time reaches its total.
                if (!CommonUtil.isNullCollect(taskDetail.getChapterlist())) {
                    taskDetail.getChapterlist().get(0).setBtnLearnClickable(1);
                }
            }

            if (taskAdapter != null) {
                taskAdapter.notifyDataSetChanged();
            }

            //加入viewcontainer并为viewpager设置数据//
            viewContainer.add(task_lv);
            viewContainer.add(practice_lv);
            viewContainer.add(exam_lv);
            // The pager shows the prebuilt views. instantiateItem attaches the view for a position
            // and returns that same view as the page key, isViewFromObject matches by identity,
            // and destroyItem detaches the view so it can be attached again later.
            task_viewpager.setAdapter(new PagerAdapter() {

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(viewContainer.get(position));
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(viewContainer.get(position));
                    return viewContainer.get(position);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public int getItemPosition(Object object) {
                    return super.getItemPosition(object);
                }

                @Override
                public int getCount() {
                    return viewContainer.size();
                }
            });
        }
    }

    @Override
    public void bindOnClick() {

        // The radio buttons drive the pager and onPageSelected drives the buttons back; checking a
        // button that is already checked does not fire the listener again.
        task_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.task_rb_task:
                        task_viewpager.setCurrentItem(0);//第一页(任务)
                        break;
                    case R.id.task_rb_practice:
                        task_viewpager.setCurrentItem(1);//第二页（练习题）
                        break;
                    case R.id.task_rb_exam:
                        task_viewpager.setCurrentItem(2);//第三页（考试）
                        break;
                }
            }
        });

        task_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) task_rg.getChildAt(position % 3)).setChecked(true);//根据页面的选择切换对应的单选按钮
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void rightAction() {

    }

    //回调接口，开始章节练习或学习
    private SectionListAdapter.SectionListAdapterCallback cb = new SectionListAdapter.SectionListAdapterCallback() {
        // The chosen chapter's test questions go into the shared DataBean, so onActivityResult can
        // later count the correct answers in that same list.
        public void startPractice(int position) {
            curremtPosition = position;
            SectionItem item = sectionList.get(position);//当前选择的章节
            DataBean.instance().setQuestionList(item.GetQuestionListForTest(context));
            DataBean.instance().initQuestionList();
            Intent intent = new Intent(context, QuestionSectionTestActivity.class);
            startActivityForResult(intent, 100010);
        }

        // Only records the session start and the chapter; the elapsed minutes come back later as
        // the seeTime extra of result 100011.
        public void startStudy(int Position) {
            currentTime = System.currentTimeMillis();
            beginTime = MyTimeUtils.formatDateAndTime(currentTime);
            curremtPosition = Position;
        }
    };

    //接收任务或练习返回数据//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 100011 carries watched minutes in seeTime and result 100012 triggers test
        // scoring. Any result under this request code then recomputes the overall percentage
        // below.
        if (100010 == requestCode) {
            if (100011 == resultCode) {
                //返回播放了多少时长，便将其保存到数据库中并更新进度和课程学习按钮状态
                int seeTime = data.getIntExtra("seeTime", 0);
                // A zero or missing seeTime returns before anything is saved, so the overall
                // percentage is not recomputed either.
                if (seeTime == 0) {
                    return;
                }
                SectionItem item = sectionList.get(curremtPosition);//当前选择的章节
                item.setLearntime(item.getLearntime() + seeTime);//累加学习时长
                item.ChangeStatus();
                DBDaoSectionItem.instant(context).update(item);
                // Example: a total of 30 and a learned time of 25 plus 5 watched gives 30, which
                // enables the test button.
                if (item.getLearntime() >= item.getTotaltime()) {//学习时长达到总时长，激活测试按钮
                    item.setBtnTestClickable(1);
                }
                taskAdapter.notifyDataSetChanged();
                // seeTime is in minutes, so 5 watched minutes add 5 × 1000 × 60 = 300000 ms to the
                // start time.
                String endTime = MyTimeUtils.formatDateAndTime(currentTime + seeTime * 1000 * 60);
                TaskProgress taskProgress = new TaskProgress(item.getChapterid(), taskDetail.getTaskid(),
                        taskDetail.getType(), taskDetail.getCurrentperiodid(), beginTime, endTime, seeTime);
                DBDaoTaskProgress.instant(context).add(taskProgress);//保存学习进度记录
            } else if (100012 == resultCode) {
                if (curremtPosition == -1) {
                } else {
                    int tempPos = curremtPosition;
                    // The bounds check keeps a stale position from reading past the chapter list.
                    if (tempPos < sectionList.size()) {
                        SectionItem item = sectionList.get(tempPos);//当前选择的章节
                        int rightNum = 0;
                        List<Question> list = DataBean.instance().getQuestionList();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getIsRight() == 1) {
                                rightNum += 1;
                            }
                        }
                        // This is an integer percentage compared with the chapter's passing rate.
                        // For example, 7 right out of 9 gives 700 / 9 = 77, which fails a rate of
                        // 78 and passes a rate of 77.
                        if (rightNum * 100 / list.size() >= item.getExercisepassingrate()) {
                            // Only a chapter in status 2 moves to 3 and is saved; other statuses
                            // stay as they are, though the list is still redrawn.
                            if (item.getStatus() == 2) {
                                item.setStatus(3);
                                DBDaoSectionItem.instant(context).update(item);
                            }
                            taskAdapter.notifyDataSetChanged();
                        } else {
                            showToast("章节练习通过率未达标", true);
                        }
                    }
                }
            }
            //保存完毕后，修改任务进度
            int totalS = 0;
            for (SectionItem sectionItem : sectionList) {
                // Each chapter's percentage is clamped to 0..100 and summed, and the sum is divided
                // by the chapter count once. For example, three chapters at 30/60 each give
                // 150 / 3 = 50, and three finished chapters give 100.
                int schedy = sectionItem.getLearntime() * 100 / sectionItem.getTotaltime();
                if (schedy < 0) {
                    schedy = 0;
                } else if (schedy > 100) {
                    schedy = 100;
                }
                totalS += schedy;
            }
            // This runs for every result under this request code, including 100012 with a failing
            // score, and the task row is saved with the new percentage.
            totalS /= sectionList.size();
            taskDetail.setSchedule(totalS);//任务更新
            progress_pb.setProgress(taskDetail.getSchedule());//进度条显示
            progress_tv.setText(taskDetail.getSchedule() + "%");//进度条百分比显示
            DBDaoTaskDetail.instant(context).update(taskDetail);//数据库中任务信息更新
        }
    }

}

/*
 * Exercises the task screens under Robolectric: the download center list, its per-row download
 * controls, the online task screen, the stored-task list and the offline task screen with its
 * chapter tests. Tests can change the server's task data through reflection before opening a
 * screen. Results are read back from local DAO tables (task details, progress, sections,
 * questions) as well as from views. Rows are mostly produced by calling the adapter's getView with
 * a null convertView, so assertions see what the adapter binds now. Two tests pass a used view
 * back in to check recycled rows. Player and chapter-test results are handed back with
 * receiveResult to drive study minutes and pass state.
 */
package com.allanor.nettrmp.android.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allanor.nettrmp.android.AppTest;
import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.activity.common.QuestionSectionTestActivity;
import com.allanor.nettrmp.android.activity.common.ResourcesPlayVideoActivity;
import com.allanor.nettrmp.android.activity.exam.ExamDetailActivity;
import com.allanor.nettrmp.android.activity.menu.MenuActivity;
import com.allanor.nettrmp.android.activity.task.MyTaskActivity;
import com.allanor.nettrmp.android.activity.task.MyTaskProcessActivity;
import com.allanor.nettrmp.android.activity.task.TaskDownLoadActivity;
import com.allanor.nettrmp.android.activity.task.TaskProcessActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoQuestionItem;
import com.allanor.nettrmp.android.db.DBDaoSectionItem;
import com.allanor.nettrmp.android.db.DBDaoTaskDetail;
import com.allanor.nettrmp.android.db.DBDaoTaskProgress;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.model.SectionItem;
import com.allanor.nettrmp.android.model.TaskDetail;
import com.allanor.nettrmp.android.model.TaskProgress;
import com.allanor.nettrmp.android.util.DataBean;
import com.allanor.nettrmp.android.util.FileOperate;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.StubServer;

/** Tasks: the task center, downloads, the online and offline task screens, my tasks, chapter tests. */
public class TaskTest extends AppTest {

    @Test
    public void taskCenterListsTasksAndPullShowsReload() throws Exception {
        // openCenter signs in and waits for three data rows before any row is read.
        ListView lv = list(openCenter());
        View row = row(lv, 0);
        assertEquals("新员工入职培训", text(row, R.id.task_title_tv));
        assertEquals("培训中心", text(row, R.id.tv_creator));
        // The company name is taken from the server's own task entry rather than written out here.
        assertEquals(task("301").get("companyname").getAsString(), text(row, R.id.tv_danwei));
        assertEquals("0%", text(row, R.id.tv_progress));
        assertEquals("2024-03-01至2099-12-31", text(row, R.id.tv_publish_time));

        // Renaming the task in the server data and then pulling makes the list reload; each check
        // rebuilds row 0, so the new name appears once the reply arrives.
        task("301").addProperty("taskname", "新员工入职培训（第二版）");
        pull((PullToRefreshBase<?>) ((Activity) lv.getContext()).findViewById(R.id.common_lv));
        idleUntil(() -> "新员工入职培训（第二版）".equals(text(row(lv, 0), R.id.task_title_tv)));
    }

    @Test
    public void taskCenterWithExpiredTokenGoesToLogin() throws Exception {
        signIn("test", "123456");
        // With the tokens expired, the center's first request is rejected. The activity toasts and
        // starts LoginActivity with the login extra set to 1.
        server.expireTokens();
        TaskDownLoadActivity a = Robolectric.buildActivity(TaskDownLoadActivity.class).setup().get();
        idleUntil(() -> "用户尚未登录！".equals(ShadowToast.getTextOfLatestToast()));
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("login", 0));
    }

    @Test
    public void rowDownloadEndsAndTapOpensOfflineTask() throws Exception {
        TaskDownLoadActivity center = openCenter();
        ListView lv = list(center);
        row(lv, 2).findViewById(R.id.mytask_state_iv).performClick();
        // state() reads the stored detail, so waiting for END covers the whole download of task
        // 303, type 1, period 0.
        idleUntil(() -> state("303", 1, "0") == EDownloadState.END);
        View row = row(lv, 2);
        assertEquals(View.GONE, row.findViewById(R.id.download_rl).getVisibility());
        assertEquals(R.drawable.icon_continue, icon(row, R.id.mytask_state_iv));
        // The chapter file appears as 30301.html under the user's download path.
        assertTrue(FileOperate.existFile(UserSetting.instant(center).getDownloadPath() + "30301.html"));
        // A row view first bound to a task not downloaded, then reused for the stored one: its icon starts nothing.
        View reused = row(lv, 0);
        // Position 3 is row 2 once the list's one header is counted, so row 0's view is rebound to
        // the stored task. Its icon click starts nothing, and the icon stays visible.
        lv.getAdapter().getView(3, reused, lv).findViewById(R.id.mytask_state_iv).performClick();
        assertEquals(View.VISIBLE, reused.findViewById(R.id.mytask_state_iv).getVisibility());

        // Tapping the downloaded row opens the offline screen with the stored record's recid.
        lv.performItemClick(row, 3, 3);
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(MyTaskProcessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(stored("303", 1, "0").getRecid(), next.getStringExtra("recid"));
    }

    @Test
    public void rowDownloadPausesResumesAndCancels() throws Exception {
        // The first chapter of 302 points at a file the server has none of, so the download is
        // still running while its controls are pressed.
        chapter("302", 0).addProperty("fileurl", "/files/missing.png");
        ListView lv = list(openCenter());
        row(lv, 1).findViewById(R.id.mytask_state_iv).performClick();
        // Waiting for the stored record rather than a state lets the test act as soon as the
        // download has begun.
        idleUntil(() -> stored("302", 0, "30201") != null);
        // The list's own row, not the stored copy, must show the download going on.
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.download_rl).getVisibility());
        assertEquals(R.drawable.icon_pause, icon(row(lv, 1), R.id.download_state_iv));

        // The state icon toggles between STOP and START, swapping its drawable between play and
        // pause.
        row(lv, 1).findViewById(R.id.download_state_iv).performClick();
        assertEquals(EDownloadState.STOP, state("302", 0, "30201"));
        assertEquals(R.drawable.icon_play, icon(row(lv, 1), R.id.download_state_iv));
        row(lv, 1).findViewById(R.id.download_state_iv).performClick();
        assertEquals(EDownloadState.START, state("302", 0, "30201"));

        // Cancel removes the stored record and returns the row to its undownloaded look.
        row(lv, 1).findViewById(R.id.download_cancel_iv).performClick();
        assertNull(stored("302", 0, "30201"));
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.download_rl).getVisibility());
        assertEquals(R.drawable.icon_download_task, icon(row(lv, 1), R.id.mytask_state_iv));
    }

    @Test
    public void onlineTaskShowsPagesStoresStudyAndOpensExams() throws Exception {
        signIn("test", "123456");
        // Type 1 with period 0 opens the online screen for task 301 without any stored record.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskProcessActivity.class)
                .putExtra("taskid", "301").putExtra("type", 1).putExtra("periodid", "0");
        TaskProcessActivity a = Robolectric.buildActivity(TaskProcessActivity.class, intent).setup().get();
        idleUntil(() -> "新员工入职培训".equals(text(a, R.id.tv_taskprocess_name)));
        assertEquals("公告：请在月底前完成全部章节学习。结业考试合格后发放证书。", text(a, R.id.notice_tv));
        assertEquals("0%", text(a, R.id.progress_tv));

        ViewPager pager = a.findViewById(R.id.task_viewpager);
        // The learn button starts the player. Returning result 100011 with seeTime 3 makes the
        // screen write one progress row, for chapter 30103 with 3 minutes.
        rowOf(pager, R.id.cchap, "员工手册").findViewById(R.id.startlearn).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 100011, new Intent().putExtra("seeTime", 3));
        List<TaskProgress> progress = DBDaoTaskProgress.instant(a).getALL();
        assertEquals(1, progress.size());
        assertEquals("30103", progress.get(0).getChapterid());
        assertEquals(3, progress.get(0).getStudytime());

        ((RadioButton) a.findViewById(R.id.task_work)).performClick();
        // The work radio button turns the pager to index 1, and moving the pager to index 2 checks
        // the exam button, so the tabs and pager follow each other both ways.
        assertEquals(1, pager.getCurrentItem());
        rowOf(pager, R.id.practiceName, "入职培训随堂练习").performClick();
        // A practice row starts ExamDetailActivity, and nextExam returns its examid.
        assertEquals("404", nextExam(a));
        pager.setCurrentItem(2);
        assertTrue(((RadioButton) a.findViewById(R.id.task_exam)).isChecked());
        rowOf(pager, R.id.practiceName, "入职培训结业考试").performClick();
        assertEquals("405", nextExam(a));
    }

    @Test
    public void myTasksOpenLongPressDeleteAndDeleteAllInEditMode() throws Exception {
        signIn("test", "123456");
        Robolectric.buildActivity(MenuActivity.class).setup();
        // Three tasks are downloaded through the model, which fills the stored list the screen
        // shows.
        download("301", 1);
        download("302", 0);
        download("303", 1);
        MyTaskActivity a = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        ListView lv = list(a);
        idleUntil(() -> rows(lv) == 3);

        // Position 1 is row 0 after the header, and the click opens the stored record by its
        // recid.
        lv.performItemClick(row(lv, 0), 1, 1);
        assertEquals(stored("301", 1, "0").getRecid(), shadowOf(a).getNextStartedActivity().getStringExtra("recid"));

        // The long press asks for confirmation. The positive button deletes the record, and idling
        // lets the list refresh to two rows.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stored("301", 1, "0"));
        assertEquals(2, rows(lv));

        TextView edit = a.findViewById(R.id.right_actionbar);
        // Edit mode relabels the action bar and shows row checkboxes. The select-all box plus
        // delete empties both the list and the table, then leaves edit mode.
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.task_check_cb).getVisibility());
        a.findViewById(R.id.course_check_cb).performClick();
        a.findViewById(R.id.delete_bt).performClick();
        assertEquals(0, rows(lv));
        assertEquals(0, DBDaoTaskDetail.instant(a).getALL().size());
        assertEquals("编辑", edit.getText().toString());
    }

    @Test
    public void myTasksPauseAndCancelATaskStillDownloading() throws Exception {
        signIn("test", "123456");
        // Starting 303 directly, with a chapter file the server lacks, leaves a download running
        // when the list opens, so its row shows the download bar.
        chapter("303", 0).addProperty("fileurl", "/files/missing.html");
        detail("303", 1).startDownload(RuntimeEnvironment.getApplication());
        MyTaskActivity a = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        ListView lv = list(a);
        idleUntil(() -> rows(lv) == 1);
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.download_rl).getVisibility());

        // Pause stores STOP; cancel then removes the record, and its row disappears from the list.
        row(lv, 0).findViewById(R.id.download_state_iv).performClick();
        assertEquals(EDownloadState.STOP, state("303", 1, "0"));
        row(lv, 0).findViewById(R.id.download_cancel_iv).performClick();
        assertNull(stored("303", 1, "0"));
        assertEquals(0, rows(lv));
    }

    @Test
    public void offlineStudyStoresMinutesStatusAndSchedule() throws Exception {
        signIn("test", "123456");
        download("301", 1);
        MyTaskProcessActivity a = openOffline("301");
        study(a, "公司简介", 15);
        study(a, "员工手册", 4);
        // Chapters count equally: 100 for the first, 40 for the second (shown by its bar below)
        // and 0 for the third give 140 / 3 = 46.67, shown and stored as 46.
        assertEquals("46%", text(a, R.id.progress_tv));
        assertEquals(2, DBDaoTaskProgress.instant(a).getALL().size());
        assertEquals(46, stored("301", 1, "0").getSchedule());

        // The fully studied chapter's section gets status 2, and the partly studied one gets
        // status 1.
        assertEquals(2, section("30101").getStatus());
        assertEquals(1, section("30103").getStatus());
        // Reopening the screen reads the percentage and each chapter's bar back from storage.
        MyTaskProcessActivity again = openOffline("301");
        assertEquals("46%", text(again, R.id.progress_tv));
        View row = rowOf(again.findViewById(R.id.task_viewpager), R.id.cchap, "员工手册");
        assertEquals(40, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
        study(again, "安全教育视频", 10);
        assertEquals("80%", text(again, R.id.progress_tv));   // (100 + 100 + 40) / 3
    }

    @Test
    public void chapterTestFailsBelowPassingRateAndPassOpensTheNextChapter() throws Exception {
        signIn("test", "123456");
        task("301").addProperty("isallowskip", 0);   // each chapter opens when the one before is passed
        download("301", 1);
        MyTaskProcessActivity a = openOffline("301");
        // The first chapter is studied in full but, with skipping off, its test must still pass
        // before the next chapter opens.
        study(a, "公司简介", 10);

        // A run with nothing answered falls below the pass rate, and the section stays at status
        // 2.
        chapterTest(a, false);
        assertEquals("章节练习通过率未达标", ShadowToast.getTextOfLatestToast());
        assertEquals(2, section("30101").getStatus());
        // A row view bound to the open chapter, then reused for the locked next one, opens nothing.
        ListView lv = (ListView) ((ViewPager) a.findViewById(R.id.task_viewpager)).getChildAt(0);
        ((SectionItem) lv.getAdapter().getItem(1)).setHavequestion(1);
        // Item 1 is marked as having questions, so row 0's view, reused for locked item 1, shows
        // both buttons. Neither its learn button nor its test button may start anything.
        View reused = lv.getAdapter().getView(0, null, lv);
        shadowOf(a).clearNextStartedActivities();
        lv.getAdapter().getView(1, reused, lv).findViewById(R.id.startlearn).performClick();
        reused.findViewById(R.id.chaplearn).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // A fully right run sets status 3. Idling lets the list rebind, after which the next
        // chapter's learn button opens the video player.
        chapterTest(a, true);
        assertEquals(3, section("30101").getStatus());
        shadowOf(Looper.getMainLooper()).idle();
        shownRow(a, "安全教育视频").findViewById(R.id.startlearn).performClick();
        assertEquals(ResourcesPlayVideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    private TaskDownLoadActivity openCenter() throws Exception {
        // Signs in, opens the center and waits until the adapter reports three data rows.
        signIn("test", "123456");
        TaskDownLoadActivity a = Robolectric.buildActivity(TaskDownLoadActivity.class).setup().get();
        ListView lv = list(a);
        idleUntil(() -> rows(lv) == 3);
        return a;
    }

    private MyTaskProcessActivity openOffline(String taskid) throws Exception {
        // Opens the stored type 1, period 0 record of the task and waits until the pager has an
        // adapter and at least one page.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyTaskProcessActivity.class)
                .putExtra("recid", stored(taskid, 1, "0").getRecid());
        MyTaskProcessActivity a = Robolectric.buildActivity(MyTaskProcessActivity.class, i).setup().get();
        ViewPager pager = a.findViewById(R.id.task_viewpager);
        idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        return a;
    }

    /** Studies a chapter: its learn button, then the player's return with the minutes seen. */
    private void study(MyTaskProcessActivity a, String chapter, int minutes) {
        // The learn click must come first, so that getNextStartedActivity holds the player intent
        // the result answers.
        rowOf(a.findViewById(R.id.task_viewpager), R.id.cchap, chapter).findViewById(R.id.startlearn).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 100011, new Intent().putExtra("seeTime", minutes));
    }

    /** The chapter test of "公司简介": every question answered right, or none answered. */
    private void chapterTest(MyTaskProcessActivity a, boolean right) {
        rowOf(a.findViewById(R.id.task_viewpager), R.id.cchap, "公司简介").findViewById(R.id.chaplearn).performClick();
        // The test button of that chapter must start QuestionSectionTestActivity, which is then
        // built from the captured intent.
        Intent test = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestionSectionTestActivity.class.getName(), test.getComponent().getClassName());
        QuestionSectionTestActivity t = Robolectric.buildActivity(QuestionSectionTestActivity.class, test).setup().get();
        ViewPager pager = t.findViewById(R.id.topic_pager);
        // The questions are read from the shared DataBean list after the activity is set up, and
        // there must be two.
        List<Question> questions = DataBean.instance().getQuestionList();
        assertEquals(2, questions.size());
        for (int p = 0; p < questions.size(); p++) {
            // Each page is selected and the looper run so the pager lays it out; the page is then
            // found by its question title instead of by child index.
            pager.setCurrentItem(p);
            shadowOf(Looper.getMainLooper()).idle();
            View page = pageShowing(pager, questions.get(p).getTitle());
            ListView options = page.findViewById(R.id.options_lv);
            // In a right run, each option whose label occurs in the answer string is clicked. In a
            // wrong run the loop body never runs, so every question stays unanswered.
            for (int o = 0; right && o < options.getAdapter().getCount(); o++) {
                if (questions.get(p).getAnswer().contains(questions.get(p).getOptions().get(o).getLabel())) {
                    options.performItemClick(options.getAdapter().getView(o, null, options), o, o);
                }
            }
            // Only the last question's page is submitted, after all pages have been visited.
            if (p == questions.size() - 1) {
                page.findViewById(R.id.bt_submit).performClick();
            }
        }
        // The activity sets result code 100012, which is handed back to the task screen to record
        // the outcome.
        assertEquals(100012, shadowOf(t).getResultCode());
        shadowOf(a).receiveResult(test, 100012, null);
    }

    /** Downloads a task as its row does (Task/GetDetail, then startDownload) and waits for the end. */
    private void download(String taskid, int type) throws Exception {
        // Fetches the detail as a row would, starts its download, and waits both for END and for
        // every chapter with havequestion other than 0 to have question rows stored under its id.
        TaskDetail t = detail(taskid, type);
        t.startDownload(RuntimeEnvironment.getApplication());
        idleUntil(() -> state(taskid, type, t.getCurrentperiodid()) == EDownloadState.END
                && t.getChapterlist().stream().allMatch(c -> c.getHavequestion() == 0 || DBDaoQuestionItem
                .instant(RuntimeEnvironment.getApplication()).getByLinkId(c.getChapterid()).size() > 0));
    }

    private TaskDetail detail(String taskid, int type) throws Exception {
        // Asks the server for the task's detail with the current token and parses the reply into a
        // ResponseData of TaskDetail.
        String reply = post("Task/GetDetail", "tokenid=" + UserSetting.instant(RuntimeEnvironment.getApplication())
                .getTokenID() + "&taskid=" + taskid + "&type=" + type);
        ResponseData<TaskDetail> rd = GsonUtil.instance().fromJson(reply, new TypeToken<ResponseData<TaskDetail>>() {
        }.getType());
        return rd.getData();
    }

    private static TaskDetail stored(String taskid, int type, String periodid) {
        // Returns the locally stored detail for the task, type and period, or whatever the DAO
        // gives when none is stored, which callers compare with null.
        return DBDaoTaskDetail.instant(RuntimeEnvironment.getApplication()).getModelByTaskIdAndPeriodId(taskid, type, periodid);
    }

    private static EDownloadState state(String taskid, int type, String periodid) {
        TaskDetail t = stored(taskid, type, periodid);
        // Gives NONE when nothing is stored, so waits can begin before the record exists.
        return t == null ? EDownloadState.NONE : t.getDownloadState(RuntimeEnvironment.getApplication());
    }

    private static SectionItem section(String chapterid) {
        // Takes the first section row stored for the chapter id.
        return DBDaoSectionItem.instant(RuntimeEnvironment.getApplication()).getByChapterID(chapterid).get(0);
    }

    /** A task of the stand-in's data, to change what it serves. */
    private JsonObject task(String taskid) throws Exception {
        // Reads the server's private data field and finds the task by id in its tasks array. The
        // object returned is the array's own element, so edits to it show in later replies.
        Field f = StubServer.class.getDeclaredField("data");
        f.setAccessible(true);
        for (JsonElement e : ((JsonObject) f.get(server)).getAsJsonArray("tasks")) {
            if (taskid.equals(e.getAsJsonObject().get("taskid").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // An unknown id fails the test, and the message names the id.
        throw new AssertionError(taskid);
    }

    private JsonObject chapter(String taskid, int index) throws Exception {
        // Returns the chapter at the given index of the task's chapterlist, as the same live
        // object.
        return task(taskid).getAsJsonArray("chapterlist").get(index).getAsJsonObject();
    }

    /** Pulls the list down, as a finger does: the list's refresh listener runs. */
    private static void pull(PullToRefreshBase<?> view) throws Exception {
        // Reads the private refresh listener that the list stores and calls it directly, as a
        // finished pull gesture would.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener) f.get(view)).onRefresh(view);
    }

    private static ListView list(Activity a) {
        // Unwraps the pull-to-refresh container with id common_lv to reach the ListView it holds.
        return (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.common_lv)).getRefreshableView();
    }

    private static int rows(ListView lv) {
        // Counts data rows only: 0 before an adapter is set, otherwise the adapter's count less
        // the header and footer views.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Row i (from 0) as the list shows it now. */
    private static View row(ListView lv, int i) {
        // Adds the header count, so row 0 is the first data row, and binds it with no view to
        // reuse.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    /** The row, on the pages the pager holds now, whose view id shows the text. */
    private static View rowOf(ViewPager pager, int id, String text) {
        // Scans every page the pager has created and builds each row afresh; the first row whose
        // view with the given id shows exactly the text is returned, otherwise the test fails.
        for (int c = 0; c < pager.getChildCount(); c++) {
            ListView lv = (ListView) pager.getChildAt(c);
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                View row = lv.getAdapter().getView(i, null, lv);
                if (row.findViewById(id) != null && text.equals(text(row, id))) {
                    return row;
                }
            }
        }
        throw new AssertionError(text);
    }

    /** The chapter's row among those the list has laid out, as reused after each change. */
    private static View shownRow(MyTaskProcessActivity a, String chapter) {
        // Searches only the children the list has laid out, so the view found is the one the list
        // actually reused.
        ListView lv = (ListView) ((ViewPager) a.findViewById(R.id.task_viewpager)).getChildAt(0);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (chapter.equals(text(lv.getChildAt(i), R.id.cchap))) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError(chapter);
    }

    private static View pageShowing(ViewPager pager, String title) {
        // Returns the first pager child whose question title contains the text, otherwise the test
        // fails.
        for (int c = 0; c < pager.getChildCount(); c++) {
            if (text(pager.getChildAt(c), R.id.question_title).contains(title)) {
                return pager.getChildAt(c);
            }
        }
        throw new AssertionError(title);
    }

    private static int icon(View row, int id) {
        // Gives the resource id the ImageView's drawable was created from, so icons are compared
        // as drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String nextExam(Activity a) {
        // Checks that the next started activity is ExamDetailActivity and returns its examid
        // extra.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ExamDetailActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("examid");
    }
}

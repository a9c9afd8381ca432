/*
 * Exercises downloading and studying courses through CourseActivity, CourseDetailActivity,
 * MyCourseActivity and the resource players. openCenter signs in once and shows the rb_per scope;
 * row and position find a course by name. download taps a row's icon and waits until the course
 * state reads END and its first section holds three questions. Players are built from the intents
 * the screens start, run for simulated time and closed with back, and their results are fed back
 * with receiveResult. Checks read the stored rows through the DAOs and the files under
 * files/download.
 */
package com.allanor.nettrmp.android.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.allanor.nettrmp.android.AppTest;
import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.common.QuestionSectionTestActivity;
import com.allanor.nettrmp.android.activity.common.QuestionTestResultActivity;
import com.allanor.nettrmp.android.activity.common.ResourcesPlayHtmlActivity;
import com.allanor.nettrmp.android.activity.common.ResourcesPlayImageActivity;
import com.allanor.nettrmp.android.activity.common.ResourcesPlayPdfActivity;
import com.allanor.nettrmp.android.activity.common.ResourcesPlayVideoActivity;
import com.allanor.nettrmp.android.activity.course.CourseActivity;
import com.allanor.nettrmp.android.activity.course.CourseDetailActivity;
import com.allanor.nettrmp.android.activity.course.MyCourseActivity;
import com.allanor.nettrmp.android.activity.course.MyCourseDetailActivity;
import com.allanor.nettrmp.android.activity.menu.MenuActivity;
import com.allanor.nettrmp.android.db.DBDaoCourseDetail;
import com.allanor.nettrmp.android.db.DBDaoCourseWareTestResult;
import com.allanor.nettrmp.android.db.DBDaoQuestionItem;
import com.allanor.nettrmp.android.db.DBDaoSectionItem;
import com.allanor.nettrmp.android.db.DBDaoStudyProgress;
import com.allanor.nettrmp.android.model.CourseDetail;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.model.SectionItem;
import com.allanor.nettrmp.android.model.StudyProgress;
import com.allanor.nettrmp.android.util.DataBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/** Downloading a course, studying it online and offline, its section practice, My courses and the players. */
public class CourseStudyTest extends AppTest {

    /**
     * Application context shared by the DAOs and the file checks.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Null until openCenter first runs; openCenter signs in only while this is null, so later
     * calls in the same test reuse the session.
     */
    private CourseActivity center;

    @Test
    public void detailDownloadStoresFilesAndQuestionsThenOpensTheDownloadedCourse() throws Exception {
        openCenter();
        CourseDetailActivity detail = openDetail("消防安全基础");
        detail.findViewById(R.id.btn_tklearn).performClick();
        // The download starts at once: the progress panel replaces the learn button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.download_progress_rl).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_tklearn).getVisibility());
        // Section ids are the course id plus two digits, so 101 has first section 10101; its three
        // questions mark the end of the question download.
        idleUntil(() -> state("101") == EDownloadState.END && questions("10101") == 3);
        // Two more seconds of simulated time let the delayed switch to the downloaded course
        // happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("101", started(detail, MyCourseDetailActivity.class).getStringExtra("data"));
        assertTrue(detail.isFinishing());
        // Each file is named by its section id plus its type and must be non-empty.
        for (String name : new String[]{"10101.pdf", "10102.mp4", "10103.html", "10104.png"}) {
            assertTrue(name, new File(app.getFilesDir(), "download/" + name).length() > 0);
        }

        View row = row("消防安全基础");
        assertEquals(View.VISIBLE, row.findViewById(R.id.progress_rl).getVisibility());
        ListView lv = list(center);
        // Binds the downloaded course into a view first bound for a course that was not
        // downloaded. After a tap on its state icon, the icon must still be visible, so nothing
        // left from the earlier binding may hide it.
        View reused = row("班组管理实务");   // a course not downloaded, its row view then reused for the stored one
        lv.getAdapter().getView(lv.getHeaderViewsCount() + position("消防安全基础"), reused, lv).findViewById(R.id.mycourse_state_iv).performClick();
        assertEquals(View.VISIBLE, reused.findViewById(R.id.mycourse_state_iv).getVisibility());
        // A tap on a downloaded course's row opens its stored copy, passing the course id as
        // "data".
        lv.performItemClick(row, lv.getHeaderViewsCount() + position("消防安全基础"), 0);
        assertEquals("101", started(center, MyCourseDetailActivity.class).getStringExtra("data"));
    }

    @Test
    public void centerRowPausesResumesAndCancelsARunningDownload() throws Exception {
        openCenter();
        CourseDetailActivity detail = openDetail("班组管理实务");
        server.stop();   // the files cannot arrive, so the download stays running
        detail.findViewById(R.id.btn_tklearn).performClick();
        assertEquals(EDownloadState.START, state("103"));

        View row = row("班组管理实务");
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_rl).getVisibility());
        // While running, the state icon shows download_start; a tap pauses the download (STOP) and
        // a second tap resumes it (START).
        assertEquals(R.drawable.download_start, icon(row, R.id.download_state_iv));
        row.findViewById(R.id.download_state_iv).performClick();
        assertEquals(EDownloadState.STOP, state("103"));
        // The row is built again, because the icon is chosen when the row is bound.
        row = row("班组管理实务");
        assertEquals(R.drawable.download_stop, icon(row, R.id.download_state_iv));
        row.findViewById(R.id.download_state_iv).performClick();
        assertEquals(EDownloadState.START, state("103"));

        // Cancelling clears the state and the course's stored sections, and the rebuilt row falls
        // back to the not-downloaded icon with its panel hidden.
        row.findViewById(R.id.download_cancel_iv).performClick();
        assertEquals(EDownloadState.NONE, state("103"));
        assertTrue(DBDaoSectionItem.instant(app).getByCourseID("103").isEmpty());
        row = row("班组管理实务");
        assertEquals(R.drawable.course_download_none, icon(row, R.id.mycourse_state_iv));
        assertEquals(View.GONE, row.findViewById(R.id.download_rl).getVisibility());
    }

    @Test
    public void detailShowsTheCourseAndOnlineStudyStoresProgress() throws Exception {
        openCenter();
        CourseDetailActivity detail = openDetail("用电安全常识");
        assertEquals("30分钟", text(detail, R.id.ctime));
        assertEquals("《用电安全常识》课程介绍：本课程讲解用电安全常识的要点与实例。", text(detail, R.id.cintroduce));
        assertEquals("0%", text(detail, R.id.progress_tv));
        ListView sections = detail.findViewById(R.id.cliebiao);
        // The course has three sections, used by index below: 0 as a PDF without download, 1 as
        // HTML, 2 as unsupported content.
        assertEquals(3, sections.getAdapter().getCount());

        // The HTML section warns with a toast but still plays; its URL is the base URL with "Api/"
        // replaced by files/intro.html.
        section(sections, 1).findViewById(R.id.startlearn).performClick();
        assertEquals("此类课件可能无法正常播放", ShadowToast.getTextOfLatestToast());
        Intent play = started(detail, ResourcesPlayHtmlActivity.class);
        assertEquals(baseUrl.replace("Api/", "files/intro.html"), play.getDataString());
        ResourcesPlayHtmlActivity html = Robolectric.buildActivity(ResourcesPlayHtmlActivity.class, play).setup().get();
        // 125 s of simulated viewing; the stored study time is 2, the whole minutes within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        html.onBackPressed();   // the back key on the first page closes the player
        // Hands the player's result to the detail screen as the framework would; this is what
        // writes the progress row.
        shadowOf(detail).receiveResult(play, shadowOf(html).getResultCode(), shadowOf(html).getResultIntent());
        List<StudyProgress> rows = DBDaoStudyProgress.instant(app).getALL();
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getStudytime());
        assertEquals("102", rows.get(0).getCourseid());

        section(sections, 2).findViewById(R.id.startlearn).performClick();
        assertEquals("不支持的内容，请从网站上学习", ShadowToast.getTextOfLatestToast());
        section(sections, 0).findViewById(R.id.chaplearn).performClick();
        assertEquals("未下载，不能练习", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // the return from the login page loads the detail again, with a section fewer
        servedSections("102").remove(2);
        // Request code 40 with result code 1 reloads the detail, now from the shortened list of
        // two sections.
        shadowOf(detail).callOnActivityResult(40, 1, null);
        idleUntil(() -> sections.getAdapter().getCount() == 2);
    }

    @Test
    public void myCoursesShowLaterDownloadsAndDeleteThem() throws Exception {
        signIn("test", "123456");
        Robolectric.buildActivity(MenuActivity.class).setup();
        ActivityController<MyCourseActivity> controller = Robolectric.buildActivity(MyCourseActivity.class).setup();
        MyCourseActivity mine = controller.get();
        // With nothing downloaded, My courses shows its empty placeholder.
        idleUntil(() -> mine.findViewById(R.id.iv_emptyloading).getVisibility() == View.VISIBLE);

        openCenter();
        download("消防安全基础", "101");
        download("用电安全常识", "102");
        // Pause and resume make My courses reload from the database, which now holds both
        // downloads.
        controller.pause().resume();
        idleUntil(() -> rows(list(mine)) == 2);

        ListView lv = list(mine);
        // a course cleared elsewhere: a tap before the reload shows acts on the rows shown
        CourseDetail first = (CourseDetail) lv.getAdapter().getItem(lv.getHeaderViewsCount());
        String second = ((CourseDetail) lv.getAdapter().getItem(lv.getHeaderViewsCount() + 1)).getCourseid();
        // The first course is deleted while the list still shows both rows.
        DBDaoCourseDetail.instant(app).delete(first.getCourseid());
        synchronized (DBDaoCourseDetail.instant(app)) {   // the reload's read waits for the block's end
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Sleeps up to 5 s (500 × 10 ms) until the reload posts work to the main looper. The tap
        // below then lands while the two old rows are still shown.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        // The tap at row 1 must open the course that row showed, even though the stored data now
        // has one course.
        assertEquals(second, started(mine, MyCourseDetailActivity.class).getStringExtra("data"));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the posted reload runs, only one row remains.
        assertEquals(1, rows(lv));
        // The deleted course is stored again and reloaded, so both rows are back for the delete
        // checks.
        DBDaoCourseDetail.instant(app).add(first);
        controller.pause().resume();
        idleUntil(() -> rows(lv) == 2);

        // A long press on the first row asks for confirmation; confirming deletes that course
        // only.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, lv.getHeaderViewsCount(), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> DBDaoCourseDetail.instant(app).getALL().size() == 1);
        assertEquals(1, rows(lv));

        TextView edit = mine.findViewById(R.id.right_actionbar);
        // Edit mode relabels the bar button "取消"; a delete returns it to "编辑".
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        // the bar's select-all box, not a row's box of the same id
        ((View) mine.findViewById(R.id.delete_bt).getParent()).findViewById(R.id.course_check_cb).performClick();
        mine.findViewById(R.id.delete_bt).performClick();
        assertEquals("编辑", edit.getText().toString());
        // each course is deleted on its own thread: its row first, then its sections and files
        idleUntil(() -> DBDaoCourseDetail.instant(app).getALL().isEmpty()
                && DBDaoSectionItem.instant(app).getByCourseID("101").isEmpty()
                && DBDaoSectionItem.instant(app).getByCourseID("102").isEmpty()
                && !new File(app.getFilesDir(), "download/10101.pdf").exists());
    }

    @Test
    public void offlineStudyAddsMinutesAndRecomputesTheSchedule() throws Exception {
        openCenter();
        download("消防安全基础", "101");
        MyCourseDetailActivity course = openDownloaded("101");
        ListView sections = course.findViewById(R.id.mylistview);
        section(sections, 0).findViewById(R.id.startlearn).performClick();
        Intent play = started(course, ResourcesPlayPdfActivity.class);
        ResourcesPlayPdfActivity pdf = Robolectric.buildActivity(ResourcesPlayPdfActivity.class, play).setup().get();
        // The PDF view is described by the local file name, which shows the player reads the
        // downloaded file.
        assertEquals("10101.pdf", pdf.findViewById(R.id.pdfview).getContentDescription());
        // 300 s of reading is stored as 5 minutes on the section.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        pdf.onBackPressed();
        shadowOf(course).receiveResult(play, shadowOf(pdf).getResultCode(), shadowOf(pdf).getResultIntent());

        // One of four sections is at 50%, so the course reads 50 / 4 = 12.5, shown as 12%; the
        // same 12 is stored as the course schedule.
        assertEquals("12%", text(course, R.id.progress_tv));
        SectionItem stored = DBDaoSectionItem.instant(app).getByCourseID("101").get(0);
        assertEquals(5, stored.getLearntime());
        assertEquals(1, stored.getStatus());
        assertEquals(12, DBDaoCourseDetail.instant(app).getByID("101").getSchedule());
        assertEquals(5, DBDaoStudyProgress.instant(app).getALL().get(0).getStudytime());
        section(sections, 1).findViewById(R.id.startlearn).performClick();
        // Result code 100011 carries the video's seeTime of 5 minutes, bringing a second section
        // to 50%.
        shadowOf(course).receiveResult(started(course, ResourcesPlayVideoActivity.class), 100011, new Intent().putExtra("seeTime", 5));
        assertEquals("25%", text(course, R.id.progress_tv));   // two of four sections at 50%
    }

    @Test
    public void sectionPracticeIsGradedStoredAndShown() throws Exception {
        openCenter();
        download("消防安全基础", "101");
        SectionItem first = DBDaoSectionItem.instant(app).getByCourseID("101").get(0);
        // Three is the section's question count, so the drawn practice holds every question.
        first.setRandomquestioncount(3);   // the practice then draws every question of the section
        DBDaoSectionItem.instant(app).update(first);
        MyCourseDetailActivity course = openDownloaded("101");
        section(course.findViewById(R.id.mylistview), 0).findViewById(R.id.chaplearn).performClick();
        Intent practice = started(course, QuestionSectionTestActivity.class);
        QuestionSectionTestActivity test = Robolectric.buildActivity(QuestionSectionTestActivity.class, practice).setup().get();
        assertEquals("章节练习(3题)", text(test, R.id.title_tv));

        // DataBean holds the questions the practice drew, in the order the pager shows them.
        List<Question> questions = DataBean.instance().getQuestionList();
        ViewPager pager = test.findViewById(R.id.topic_pager);
        View page = null;
        for (int i = 0; i < questions.size(); i++) {
            // Each page is made current and the looper idled, so its view exists before it is
            // searched.
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            page = page(pager, questions.get(i));
            answer(page, questions.get(i));
        }
        page.findViewById(R.id.bt_submit).performClick();
        // A submit ends the practice with result code 100012.
        assertEquals(100012, shadowOf(test).getResultCode());
        QuestionTestResultActivity result = Robolectric.buildActivity(QuestionTestResultActivity.class,
                started(test, QuestionTestResultActivity.class)).setup().get();
        assertEquals("做对3题", text(result, R.id.right));
        assertEquals("做错0题", text(result, R.id.error));

        // Result code 100012 makes the course screen store the practice result; each of its three
        // answers must score 2.
        shadowOf(course).receiveResult(practice, 100012, null);
        String tmlist = DBDaoCourseWareTestResult.instant(app).getALL().get(0).getTmlist();
        for (JsonElement answer : JsonParser.parseString(tmlist).getAsJsonArray()) {
            assertEquals(answer.toString(), 2.0, answer.getAsJsonObject().get("score").getAsDouble(), 0);
        }
        assertEquals(3, JsonParser.parseString(tmlist).getAsJsonArray().size());
        for (Question q : DBDaoQuestionItem.instant(app).getByLinkId("10101")) {
            // Stored answers must equal the correct ones; type 2 questions are expected stored as
            // "CA".
            assertEquals(q.getType() == 2 ? "CA" : q.getAnswer(), q.getMyanswer());
        }
    }

    @Test
    public void videoCountsWholeMinutesRoundingUpAtTheEndAndImageShows() throws Exception {
        openCenter();
        CourseDetailActivity detail = openDetail("用电安全常识");
        section(detail.findViewById(R.id.cliebiao), 0).findViewById(R.id.startlearn).performClick();
        Intent play = started(detail, ResourcesPlayVideoActivity.class);
        ResourcesPlayVideoActivity video = Robolectric.buildActivity(ResourcesPlayVideoActivity.class, play).setup().get();
        VideoView view = video.findViewById(R.id.video_view);
        assertEquals(play.getDataString(), shadowOf(view).getVideoPath());
        // The duration is 130 s; after 126 s of play, the back key reports seeTime 3.
        shadowOf(view).setDuration(130000);   // a player reports milliseconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(126));
        video.onBackPressed();
        assertEquals(3, shadowOf(video).getResultIntent().getIntExtra("seeTime", -1));

        Intent image = new Intent(app, ResourcesPlayImageActivity.class)
                .setData(android.net.Uri.parse(baseUrl.replace("Api/", "files/intro.png")));
        ResourcesPlayImageActivity viewer = Robolectric.buildActivity(ResourcesPlayImageActivity.class, image).setup().get();
        // The image player loads files/intro.png from the server; the wait ends when the view has
        // a drawable.
        idleUntil(() -> ((ImageView) viewer.findViewById(R.id.imageview_play)).getDrawable() != null);
    }

    private void openCenter() throws Exception {
        if (center == null) {
            signIn("test", "123456");
        }
        center = Robolectric.buildActivity(CourseActivity.class).setup().get();
        // The rb_per scope lists both 101 and 103, which the tests use.
        center.findViewById(R.id.rb_per).performClick();
        idleUntil(() -> list(center).getAdapter() != null && position("消防安全基础") >= 0 && position("班组管理实务") >= 0);
    }

    private CourseDetailActivity openDetail(String name) throws Exception {
        ListView lv = list(center);
        // The click only starts an intent; the detail screen is then built from that intent.
        lv.performItemClick(row(name), lv.getHeaderViewsCount() + position(name), 0);
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class,
                started(center, CourseDetailActivity.class)).setup().get();
        // The title appears once the course detail has loaded.
        idleUntil(() -> text(detail, R.id.ctitle).equals(name));
        return detail;
    }

    private MyCourseDetailActivity openDownloaded(String courseid) throws Exception {
        MyCourseDetailActivity course = Robolectric.buildActivity(MyCourseDetailActivity.class,
                new Intent(app, MyCourseDetailActivity.class).putExtra("data", courseid)).setup().get();
        ListView sections = course.findViewById(R.id.mylistview);
        idleUntil(() -> sections.getAdapter() != null);
        return course;
    }

    /** The row's download icon, then waiting until every file and the section questions are stored. */
    private void download(String name, String courseid) throws Exception {
        View row = row(name);
        row.findViewById(R.id.mycourse_state_iv).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_rl).getVisibility());
        // The wait needs both the END state and the three questions of the first section (course
        // id + "01").
        idleUntil(() -> state(courseid) == EDownloadState.END && questions(courseid + "01") == 3);
    }

    private EDownloadState state(String courseid) {
        CourseDetail cd = DBDaoCourseDetail.instant(app).getByID(courseid);
        // A course with no stored row counts as NONE.
        return cd == null ? EDownloadState.NONE : cd.getDownloadState(app);
    }

    private int questions(String chapterid) {
        return DBDaoQuestionItem.instant(app).getByLinkId(chapterid).size();
    }

    /** The sections the stand-in serves for a course, to change them. */
    private JsonArray servedSections(String courseid) throws Exception {
        // Reads the server's private data by reflection. The returned array is the live one, so
        // removing from it changes what the server serves next; an unknown id throws
        // AssertionError.
        Field f = StubServer.class.getDeclaredField("data");
        f.setAccessible(true);
        for (JsonElement e : ((JsonObject) f.get(server)).getAsJsonArray("courses")) {
            if (courseid.equals(e.getAsJsonObject().get("courseid").getAsString())) {
                return e.getAsJsonObject().getAsJsonArray("list");
            }
        }
        throw new AssertionError(courseid);
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.common_lv)).getRefreshableView();
    }

    private static int rows(ListView lv) {
        // A null adapter counts as no rows.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private int position(String name) {
        ListView lv = list(center);
        // Returns the index without the header offset, or -1 if no course has that name.
        for (int i = lv.getHeaderViewsCount(); i < lv.getHeaderViewsCount() + rows(lv); i++) {
            if (((CourseDetail) lv.getAdapter().getItem(i)).getCoursename().equals(name)) {
                return i - lv.getHeaderViewsCount();
            }
        }
        return -1;
    }

    private View row(String name) {
        ListView lv = list(center);
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + position(name), null, lv);
    }

    private static View section(ListView sections, int i) {
        return sections.getAdapter().getView(i, null, sections);
    }

    private static View page(ViewPager pager, Question q) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages are matched by title, because a ViewPager's child order need not follow page
            // order.
            if (((TextView) page.findViewById(R.id.question_title)).getText().toString().contains(q.getTitle())) {
                return page;
            }
        }
        throw new AssertionError("no page for " + q.getTitle());
    }

    /** Taps the right options, a multiple choice in reverse order. */
    private static void answer(View page, Question q) {
        ListView options = page.findViewById(R.id.options_lv);
        // Labels are tapped from last to first. The inner loop taps every option whose label
        // matches, so each label of the answer is clicked once.
        String[] labels = q.getAnswer().split(",");
        for (int i = labels.length - 1; i >= 0; i--) {
            for (int o = 0; o < q.getOptions().size(); o++) {
                if (q.getOptions().get(o).getLabel().equals(labels[i])) {
                    options.performItemClick(null, o, o);
                }
            }
        }
    }

    private static int icon(View row, int id) {
        // The shadow drawable reports the resource id it was created from, so icons can be
        // compared by id.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

}

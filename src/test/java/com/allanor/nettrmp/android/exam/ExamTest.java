/*
 * Drives the exam screens end to end under Robolectric for a signed-in user. The user opens the
 * exam list, taps a row, starts the paper and reaches the result screen. Each screen is reached by
 * reading the intent the current activity started from its shadow and building the next activity
 * from that intent, so the helpers must run in order: openList, then detail, then paper. The list
 * puts a header item before the exams, so the three exams are tapped at positions 1 to 3.
 */
package com.allanor.nettrmp.android.exam;

import static com.allanor.nettrmp.android.tk.BankTestBase.list;
import static com.allanor.nettrmp.android.tk.BankTestBase.questionPage;
import static com.allanor.nettrmp.android.tk.BankTestBase.pull;
import static com.allanor.nettrmp.android.tk.BankTestBase.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.allanor.nettrmp.android.AppTest;
import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.exam.ExamActivity;
import com.allanor.nettrmp.android.activity.exam.ExamDetailActivity;
import com.allanor.nettrmp.android.activity.exam.ExamQuestionActivity;
import com.allanor.nettrmp.android.activity.exam.ExamResultActivity;
import com.allanor.nettrmp.android.model.ExamDetail;
import com.allanor.nettrmp.android.util.SharedPreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Exams: the list, the detail, taking one (exam 401: four questions, one of each kind) and the result. */
public class ExamTest extends AppTest {

    /** The exams the list rows hold (row n is at position n, after the list's header). */
    private static List<ExamDetail> rows(Activity a) {
        // The adapter is used rather than the laid-out children, so rows that are off screen still
        // count. A null adapter, before the list has been filled, gives an empty list.
        ListAdapter ad = list(a).getAdapter();
        List<ExamDetail> rows = new ArrayList<>();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            // Only ExamDetail items are kept. The header is skipped, so index 0 of the result is
            // the exam at list position 1.
            if (ad.getItem(i) instanceof ExamDetail) {
                rows.add((ExamDetail) ad.getItem(i));
            }
        }
        return rows;
    }

    private ActivityController<ExamActivity> openList() throws Exception {
        // The list is fetched for a signed-in account, so sign-in has to come before the activity
        // is built.
        signIn("test", "123456");
        ActivityController<ExamActivity> c = Robolectric.buildActivity(ExamActivity.class).setup();
        // Three exams are expected from the server. Without this wait, taps at positions 1 to 3
        // could land before the rows exist.
        idleUntil(() -> rows(c.get()).size() == 3);
        return c;
    }

    /** Taps the exam's row and opens the detail screen it starts. */
    private static ExamDetailActivity detail(ExamActivity list, int position) throws Exception {
        // performItemClick passes the position and id to the item click listener, and the view may
        // be null. The detail screen is then built from the intent that tap started.
        list(list).performItemClick(null, position, position);
        ExamDetailActivity d = Robolectric.buildActivity(ExamDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The detail fills its title only once the exam has loaded, so a non-empty title marks the
        // end of loading.
        idleUntil(() -> text(d, R.id.tv_examdetail).length() > 0);
        return d;
    }

    /** Taps the detail's button and opens the paper it starts. */
    private static ExamQuestionActivity paper(ExamDetailActivity d) throws Exception {
        d.findViewById(R.id.btn_startexam).performClick();
        Intent i = shadowOf(d).getNextStartedActivity();
        // The exam time travels in seconds: 1800 is the 30 minutes the list row shows, and the
        // countdown starts from it.
        assertEquals(1800, i.getIntExtra("examtime", 0));
        ExamQuestionActivity q = Robolectric.buildActivity(ExamQuestionActivity.class, i).setup().get();
        // Once the paper has loaded, the title starts with the question count, 4.
        idleUntil(() -> text(q, R.id.title_tv).startsWith("4\u9053-"));
        return q;
    }

    /**
     * Reads the app's own dialog layout through its message id. The jump prompt, by contrast, is
     * read through ShadowAlertDialog.
     */
    private static String message(Dialog myAlert) {
        return ((TextView) myAlert.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void listShowsTheExamsPullsAndOpensOne() throws Exception {
        ExamActivity a = openList().get();
        // Position 1 is the first exam, because the header sits at 0. getView binds that row
        // without it having to be laid out.
        View row = list(a).getAdapter().getView(1, null, list(a));
        assertEquals("安全知识月度考试", text(row, R.id.exam_title_tv));
        assertEquals("示例能源集团", text(row, R.id.tv_examcompany));
        assertEquals("30分钟", text(row, R.id.tv_youxiaotime));
        assertEquals("2024-01-01 00:00—2099-12-31 23:59", text(row, R.id.tv_youxiaoqi));
        PullToRefreshListView lv = a.findViewById(R.id.common_lv);
        // pull starts a refresh, and isRefreshing stays true until the reload returns. Finding
        // three rows afterwards shows the reload replaced the exams instead of adding a second
        // copy.
        pull(a);
        assertTrue(lv.isRefreshing());
        idleUntil(() -> !lv.isRefreshing());
        assertEquals(3, rows(a).size());

        // Position 2 is the second exam, and its intent carries the exam id as a string extra.
        list(a).performItemClick(null, 2, 2);
        assertEquals("402", shadowOf(a).getNextStartedActivity().getStringExtra("examid"));
    }

    @Test
    public void detailButtonFollowsTheState() throws Exception {
        ExamActivity a = openList().get();
        // Position 1 is an open exam and position 3 one that has ended. The button text and what a
        // tap does both follow that state.
        ExamDetailActivity open = detail(a, 1);
        assertEquals("安全知识月度考试", text(open, R.id.tv_examdetail));
        assertEquals("考卷描述：共4题，满分100分，交卷后自动评分。", text(open, R.id.tv_examdesc));
        assertEquals("示例能源集团", text(open, R.id.tv_danwei));
        assertEquals("30分钟", text(open, R.id.tv_examtime));
        assertEquals("开始考试", text(open, R.id.btn_startexam));
        open.findViewById(R.id.btn_startexam).performClick();
        assertEquals(ExamQuestionActivity.class.getName(),
                shadowOf(open).getNextStartedActivity().getComponent().getClassName());

        ExamDetailActivity ended = detail(a, 3);
        assertEquals("考试已结束", text(ended, R.id.btn_startexam));
        ended.findViewById(R.id.btn_startexam).performClick();
        // For an ended exam, a tap only shows a toast, so no intent is started.
        assertEquals("考试已结束，无法进入", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ended).getNextStartedActivity());
    }

    @Test
    public void takingTheExamCountsDownJumpsAndSubmitsFromTheLastQuestion() throws Exception {
        // Chains list, detail and paper for the first exam, 401.
        ExamQuestionActivity q = paper(detail(openList().get(), 1));
        assertEquals("4\u9053-29:59", text(q, R.id.title_tv));
        // Moving the main looper's clock on by one second ticks the countdown once, from 29:59 to
        // 29:58. The first value shown is already one tick below 30:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("4\u9053-29:58", text(q, R.id.title_tv));

        // Submitting from the menu with nothing answered asks first. The negative button closes
        // the question and the paper stays open.
        shadowOf(q).clickMenuItem(R.id.action_TJ);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(message(ask).contains("4\u9053\u9898\u6ca1\u6709\u505a"));
        ask.findViewById(R.id.negativeButton).performClick();
        assertFalse(ask.isShowing());

        // The jump prompt takes a 1-based question number, so entering 3 selects pager index 2.
        // idle lets the page change run before the pager is read.
        shadowOf(q).clickMenuItem(R.id.action_ChangePage);
        AlertDialog jump = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(jump).getView()).setText("3");
        jump.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = q.findViewById(R.id.topic_pager);
        assertEquals(2, pager.getCurrentItem());

        // questionPage numbers pages from 1, and the indexes after it are the option rows to tap.
        // Question 3 is left unanswered on purpose.
        tap(questionPage(pager, 1), 1);                                   // B
        tap(questionPage(pager, 2), 0, 2);                                // A, C
        // Only the last page shows a submit button.
        assertEquals(View.GONE, questionPage(pager, 3).findViewById(R.id.bt_submit).getVisibility());
        View last = questionPage(pager, 4);                               // 40104, sent before 40103
        // The blank fields sit inside the first child of the options container, one EditText per
        // blank, in order.
        ViewGroup blanks = (ViewGroup) ((ViewGroup) last.findViewById(R.id.options_ll)).getChildAt(0);
        ((EditText) blanks.getChildAt(0).findViewById(R.id.tiankong)).setText("预防");
        ((EditText) blanks.getChildAt(1).findViewById(R.id.tiankong)).setText("综合");
        // With question 3 unanswered, submitting brings up a confirm that gives the total and how
        // many are undone. The positive button goes ahead with the submit.
        last.findViewById(R.id.bt_submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(message(confirm).contains("\u51714\u9053\u9898,\u5176\u4e2d1\u9053\u9898\u6ca1\u6709\u505a"));
        confirm.findViewById(R.id.positiveButton).performClick();

        // After grading, the paper starts the result screen and finishes itself, so a started
        // intent marks the end of grading.
        idleUntil(() -> shadowOf(q).peekNextStartedActivity() != null);
        assertEquals("\u8bc4\u5206\u7ed3\u675f", ShadowToast.getTextOfLatestToast());
        assertTrue(q.isFinishing());
        ExamResultActivity r = Robolectric.buildActivity(ExamResultActivity.class,
                shadowOf(q).getNextStartedActivity()).setup().get();
        idleUntil(() -> text(r, R.id.content_tv).length() > 0);
        // With three of the four questions answered as above, the result screen shows 80.0.
        assertEquals("\u6211\u7684\u6210\u7ee9\uff1a80.0\u5206", text(r, R.id.content_tv));
    }

    @Test
    public void timeRunningOutSubmitsAndTheExamThenReadsAsTaken() throws Exception {
        // The list's controller is kept so the list can be taken through pause and resume at the
        // end.
        ActivityController<ExamActivity> c = openList();
        ExamDetailActivity d = detail(c.get(), 1);
        ExamQuestionActivity q = paper(d);
        // 1800 seconds is the whole exam time. The countdown reaches zero, and the paper submits
        // by itself behind an alert dialog whose message is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
        assertEquals("\u8003\u8bd5\u65f6\u95f4\u5230\uff0c\u6b63\u5728\u63d0\u4ea4\u8bd5\u5377\u3002\u3002\u3002",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        idleUntil(() -> shadowOf(q).peekNextStartedActivity() != null);
        // The automatic submit leaves a check id, starting with chk, stored in shared preferences
        // under the exam id 401.
        String checkid = SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "401", "");
        assertTrue(checkid.startsWith("chk"));
        ExamResultActivity r = Robolectric.buildActivity(ExamResultActivity.class,
                shadowOf(q).getNextStartedActivity()).setup().get();
        // With nothing answered, the score is 0.0.
        idleUntil(() -> text(r, R.id.content_tv).equals("\u6211\u7684\u6210\u7ee9\uff1a0.0\u5206"));

        // The detail started the paper for a result. Handing it RESULT_CANCELED makes the detail
        // reload, and its button then offers a retake.
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idleUntil(() -> text(d, R.id.btn_startexam).equals("再考一次"));
        // Taking the list through pause and resume makes it reload. The first exam's state becomes
        // 1, and its detail also offers the retake.
        c.pause().stop().restart().start().resume();
        idleUntil(() -> rows(c.get()).get(0).getState() == 1);
        assertEquals("再考一次", text(detail(c.get(), 1), R.id.btn_startexam));
    }
}

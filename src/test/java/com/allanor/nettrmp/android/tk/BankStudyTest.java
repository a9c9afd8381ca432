/*
 * Tests studying and self-testing on stored bank 201. storedBank downloads the bank and opens
 * MyTKDetailActivity. The study test answers one question of each type in TkQuestionStudyActivity,
 * jumps through a dialog, goes back, then checks the answers and the scored session stored through
 * DBDaoQuestionItem and DBDaoTKProgress. The self-test chooses multiple-choice questions in
 * TKTestActivity, answers them in TkQuestionTestActivity, and reads the result screens. Each
 * screen is built by next from the intent the previous one started, and results only come back
 * when the test calls receiveResult by hand.
 */
package com.allanor.nettrmp.android.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.common.QuestionTestResultActivity;
import com.allanor.nettrmp.android.activity.common.QuestionTestResultViewActivity;
import com.allanor.nettrmp.android.activity.tk.MyTKDetailActivity;
import com.allanor.nettrmp.android.activity.tk.TKTestActivity;
import com.allanor.nettrmp.android.activity.tk.TkQuestionStudyActivity;
import com.allanor.nettrmp.android.activity.tk.TkQuestionTestActivity;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoQuestionItem;
import com.allanor.nettrmp.android.db.DBDaoTKDetail;
import com.allanor.nettrmp.android.db.DBDaoTKProgress;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.model.TKProgress;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Studying a stored bank and testing oneself on it (bank 201: every question type). */
public class BankStudyTest extends BankTestBase {

    /** Downloads bank 201 and opens its stored detail screen. */
    private MyTKDetailActivity storedBank() throws Exception {
        signIn("test", "123456");
        download("201");
        idleUntil(() -> state("201") == EDownloadState.END);
        Intent i = new Intent(app(), MyTKDetailActivity.class).putExtra("data", "201");
        MyTKDetailActivity d;
        // The assertion inside the block depends on the activity's load using the same DAO
        // instance's monitor. While the test holds that monitor the load cannot finish, so the
        // learn button is still disabled; once the monitor is released, the title appears and the
        // button is enabled.
        synchronized (DBDaoTKDetail.instant(app())) {                 // the bank still loading
            d = Robolectric.buildActivity(MyTKDetailActivity.class, i).setup().get();
            assertFalse(d.findViewById(R.id.tklearn_btn).isEnabled());
        }
        idleUntil(() -> text(d, R.id.tktitle_tv).equals("消防安全题库"));
        assertTrue(d.findViewById(R.id.tklearn_btn).isEnabled());
        return d;
    }

    /**
     * Peeks first so a wrong target fails before the intent is consumed. It then consumes the
     * intent with getNextStartedActivity and sets up the activity from it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Builds a fresh view for every adapter position and reads the text of view id, so the result
     * follows the adapter's current data rather than what is on screen.
     */
    private static List<String> cells(GridView grid, int id) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            cells.add(text(grid.getAdapter().getView(i, null, grid), id));
        }
        return cells;
    }

    /**
     * Maps each question id of bank 201 to the answer stored for it, read back from the database.
     */
    private static Map<String, String> myAnswers() {
        Map<String, String> answers = new HashMap<>();
        for (Question q : DBDaoQuestionItem.instant(app()).getByLinkId("201")) {
            answers.put(q.getQuestionid(), q.getMyanswer());
        }
        return answers;
    }

    @Test
    public void studyJudgesEachTypeJumpsAndStoresTheSession() throws Exception {
        // With auto-jump on, a correct single-choice answer moves the pager forward.
        UserSetting.instant(app()).setAutoJump(true);
        MyTKDetailActivity d = storedBank();
        d.findViewById(R.id.tklearn_btn).performClick();
        // The for-result request is peeked here and kept, because its intent is handed back
        // through receiveResult later. next then consumes it.
        ShadowActivity.IntentForResult request = shadowOf(d).peekNextStartedActivityForResult();
        assertEquals(10, request.requestCode);
        TkQuestionStudyActivity s = next(d, TkQuestionStudyActivity.class);
        assertEquals("题库学习(12题)", text(s, R.id.title_tv));
        ViewPager pager = s.findViewById(R.id.topic_pager);

        View single = questionPage(pager, 1);
        tap(single, 1);                                   // B, right: answer shown, next question
        assertEquals("正确答案：B", text(single, R.id.trueanswer_tv));
        // Question 1 is item 0; the correct answer advanced the pager to item 1.
        assertEquals(1, pager.getCurrentItem());

        View multiple = questionPage(pager, 3);
        tap(multiple, 0, 1, 3);                           // A, B, D, judged on confirm
        assertEquals(View.GONE, multiple.findViewById(R.id.trueanswer_tv).getVisibility());
        multiple.findViewById(R.id.sure_bt).performClick();
        assertEquals(View.VISIBLE, multiple.findViewById(R.id.trueanswer_tv).getVisibility());
        // questionPage set item 2 for question 3. Confirming the correct answers auto-jumped to
        // item 3.
        assertEquals(3, pager.getCurrentItem());

        View trueFalse = questionPage(pager, 5);
        tap(trueFalse, 0);                                // 正确: wrong, the page stays
        assertEquals("正确答案：B", text(trueFalse, R.id.trueanswer_tv));
        // Question 5 is item 4; the wrong answer does not advance, so the pager stays at 4.
        assertEquals(4, pager.getCurrentItem());

        View fill = questionPage(pager, 7);
        ((EditText) fill.findViewById(R.id.tiankong)).setText("抑制");
        // Typing alone already marks the blank correct, before the answer is confirmed.
        assertEquals(R.drawable.right, iconOf(fill, R.id.ivstate));
        fill.findViewById(R.id.sure_bt).performClick();
        assertEquals("正确答案：抑制", text(fill, R.id.trueanswer_tv));

        s.findViewById(R.id.right_actionbar).performClick();    // 跳转
        AlertDialog jump = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(jump).getView()).setText("12");
        jump.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, pager.getCurrentItem());

        // Going back sets RESULT_OK. The test delivers the result to the detail screen itself,
        // which then shows 4 answered out of 12.
        s.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        shadowOf(d).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("4/12", text(d, R.id.download_progress_tv));
        Map<String, String> answers = myAnswers();
        assertEquals("B", answers.get("20101"));
        assertEquals("ABD", answers.get("20103"));
        // The wrong answer to 20105 is stored as it was given.
        assertEquals("A", answers.get("20105"));
        assertEquals("抑制", answers.get("20107"));
        // One session row exists. Its questionstr is a JSON array of objects holding questionid
        // and score, and it lists only the four questions that were answered.
        List<TKProgress> sessions = DBDaoTKProgress.instant(app()).getALL();
        assertEquals(1, sessions.size());
        Map<String, Float> scores = new HashMap<>();
        for (JsonElement e : JsonParser.parseString(sessions.get(0).getQuestionstr()).getAsJsonArray()) {
            scores.put(e.getAsJsonObject().get("questionid").getAsString(), e.getAsJsonObject().get("score").getAsFloat());
        }
        assertEquals(Set.of("20101", "20103", "20105", "20107"), scores.keySet());
        assertEquals(2f, scores.get("20101"), 0);
        assertEquals(2f, scores.get("20103"), 0);        // a right multiple choice scores its points
        // The wrong true/false answer scores 0.
        assertEquals(0f, scores.get("20105"), 0);
    }

    @Test
    public void selfTestPicksByTypeMarksAndShowsTheResults() throws Exception {
        MyTKDetailActivity d = storedBank();
        Question q1 = DBDaoQuestionItem.instant(app()).getByLinkId("201").stream()
                .filter(x -> x.getQuestionid().equals("20101")).findFirst().get();
        q1.setParentid("null");                                  // a parent id written as text
        DBDaoQuestionItem.instant(app()).update(q1);
        d.findViewById(R.id.right_actionbar).performClick();     // 自我测试
        TKTestActivity t = next(d, TKTestActivity.class);
        GridView range = t.findViewById(R.id.mgv1);
        GridView type = t.findViewById(R.id.mgv2);
        // The grids count 6 of the bank's 12 questions: 2 each of the three types listed.
        assertEquals(List.of("全部(6)", "未做试题(6)", "已做试题(0)", "错误试题(0)"), cells(range, R.id.guigeRadiobtn));
        assertEquals(List.of("全部(6)", "单选题(2)", "多选题(2)", "判断题(2)"), cells(type, R.id.guigeRadiobtn));
        assertEquals(List.of("20道", "30道", "50道", "全部"), cells(t.findViewById(R.id.mgv3), R.id.guigeRadiobtn));
        // Choosing the multiple-choice type at position 2 recounts the range grid, so "all"
        // becomes 2.
        type.getAdapter().getView(2, null, type).findViewById(R.id.guigeRadiobtn).performClick();   // 多选题
        assertEquals("全部(2)", cells(range, R.id.guigeRadiobtn).get(0));

        t.findViewById(R.id.tkceshi).performClick();
        // The request is peeked before next consumes it, so its intent can be returned to
        // TKTestActivity at the end.
        ShadowActivity.IntentForResult request = shadowOf(t).peekNextStartedActivityForResult();
        TkQuestionTestActivity q = next(t, TkQuestionTestActivity.class);
        assertEquals("题库测试(2题)", text(q, R.id.title_tv));
        ViewPager pager = q.findViewById(R.id.topic_pager);
        View first = questionPage(pager, 1);
        tap(first, 0, 1, 3);                               // A, B, D: right
        // Only the last page shows the submit button.
        assertEquals(View.GONE, first.findViewById(R.id.bt_submit).getVisibility());
        View last = questionPage(pager, 2);
        tap(last, 0);                                      // A of A, C: wrong
        // In test mode a wrong answer does not reveal the correct one.
        assertEquals(View.GONE, last.findViewById(R.id.trueanswer_tv).getVisibility());
        last.findViewById(R.id.bt_submit).performClick();
        // Submitting sets RESULT_OK and starts the result screen.
        assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());

        QuestionTestResultActivity r = next(q, QuestionTestResultActivity.class);
        assertEquals("共2题", text(r, R.id.total));
        assertEquals("做错1题", text(r, R.id.error));
        assertEquals("做对1题", text(r, R.id.right));
        GridView grid = r.findViewById(R.id.result_gv);
        assertEquals(List.of("第1题", "第2题"), cells(grid, R.id.result_tv));
        // The wrong question's cell has a background created from icon_wrong.
        View wrong = grid.getAdapter().getView(1, null, grid).findViewById(R.id.result_tv);
        assertEquals(R.drawable.icon_wrong, shadowOf(wrong.getBackground()).getCreatedFromResId());
        // get_error_back switches the grid to only the wrong questions and changes its label. The
        // remaining cell is numbered from 1 within that shorter list.
        r.findViewById(R.id.get_error_back).performClick();
        assertEquals("查看全部", text(r, R.id.get_error_back));
        assertEquals(List.of("第1题"), cells(grid, R.id.result_tv));
        // Tapping the cell opens the view screen for that single question, which shows its correct
        // answers A and C.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.result_tv).performClick();
        QuestionTestResultViewActivity v = next(r, QuestionTestResultViewActivity.class);
        assertEquals("练习结果(1题)", text(v, R.id.title_tv));
        assertEquals("正确答案：A,C", text(questionPage(v.findViewById(R.id.topic_pager), 1), R.id.trueanswer_tv));
        r.findViewById(R.id.result_back).performClick();
        // result_back finishes the result screen with result code 30.
        assertEquals(30, shadowOf(r).getResultCode());

        // Returning RESULT_OK refreshes the range counts while the multiple-choice filter is still
        // active: 0 left undone, 2 done and 1 wrong. The wrong answer to 20104 is stored, and
        // there is one progress row.
        shadowOf(t).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("全部(2)", "未做试题(0)", "已做试题(2)", "错误试题(1)"), cells(range, R.id.guigeRadiobtn));
        assertEquals("A", myAnswers().get("20104"));
        assertEquals(1, DBDaoTKProgress.instant(app()).getALL().size());
    }
}

/*
 * Drives the questionnaire and evaluation screens under Robolectric and checks both what each
 * screen shows and what the server holds after each submit, using post to query or seed the server
 * directly. Each test starts signed in. The helpers reach into the pager's current page to press
 * its save or next button, then run the main looper for 300 ms so that page turns and toasts
 * finish before the next assertion. Intents started for a result are captured with shadowOf and
 * handed back with receiveResult, which is how the intro screens are shown to relabel or hide
 * their button once a survey or evaluation is done.
 */
package com.allanor.nettrmp.android.survey;

import static com.allanor.nettrmp.android.tk.BankTestBase.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.allanor.nettrmp.android.AppTest;
import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.questionnaire.EvaluationActivity;
import com.allanor.nettrmp.android.activity.questionnaire.IntroduceEvaluationActivity;
import com.allanor.nettrmp.android.activity.questionnaire.IntroduceQuestionActivity;
import com.allanor.nettrmp.android.activity.questionnaire.QuestionnaireActivity;
import com.allanor.nettrmp.android.activity.questionnaire.QuestionnaireResultActivity;
import com.allanor.nettrmp.android.activity.questionnaire.SurveyQuestionActivity;
import com.allanor.nettrmp.android.common.UserSetting;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Questionnaires and evaluations (the "survey" module), from the list to the results. */
@Config(qualifiers = "h2000dp")
public class SurveyTest extends AppTest {

    /**
     * Runs before every test so each screen opens with a token; token() later reads that same
     * token back for direct server posts.
     */
    @Before
    public void signIn() throws Exception {
        signIn("test", "123456");
    }

    @Test
    public void listShowsBothKindsOpensIntrosAndReloadsOnReturn() throws Exception {
        // setup() drives create, start and resume, but the list fills asynchronously, so the test
        // waits for more than four children before reading rows by child index 1 and 3, the same
        // positions passed to performItemClick below.
        ActivityController<QuestionnaireActivity> c = Robolectric.buildActivity(QuestionnaireActivity.class).setup();
        ListView lv = ((PullToRefreshListView) c.get().findViewById(R.id.questionnaire_lv)).getRefreshableView();
        idleUntil(() -> lv.getChildCount() > 4);
        View survey = lv.getChildAt(1);
        assertEquals("【问卷】", text(survey, R.id.questiontype_tv));
        assertEquals("年度培训需求调查", text(survey, R.id.course_title_tv));
        assertEquals("示例能源集团", text(survey, R.id.company_tv));
        assertEquals("培训中心", text(survey, R.id.course_author_tv));
        assertEquals("2024-03-01至2099-12-31", text(survey, R.id.publish_time_tv));
        // The state icon stays hidden for an entry not yet joined; later in this test the same
        // icon on the evaluation row turns visible once it is submitted.
        assertEquals(View.GONE, survey.findViewById(R.id.mycourse_state_iv).getVisibility());
        assertEquals("【测评】", text(lv.getChildAt(3), R.id.questiontype_tv));

        // A survey row starts the question intro and an evaluation row starts the evaluation
        // intro, and each intent carries the row's surveyid extra.
        lv.performItemClick(survey, 1, 0);
        assertEquals("501", started(c.get(), IntroduceQuestionActivity.class).getStringExtra("surveyid"));
        lv.performItemClick(lv.getChildAt(3), 3, 0);
        assertEquals("511", started(c.get(), IntroduceEvaluationActivity.class).getStringExtra("surveyid"));

        // The evaluation is submitted straight to the server, and the activity is then walked from
        // pause back to resume. This checks that returning to the list reloads it: the row then
        // shows its state icon, and a click only toasts instead of opening the intro.
        post("Survey/SubmitTest", "tokenid=" + token() + "&testid=511&evaluation=[]");
        c.pause().stop().restart().start().resume();
        idleUntil(() -> lv.getChildAt(3).findViewById(R.id.mycourse_state_iv).getVisibility() == View.VISIBLE);
        lv.performItemClick(lv.getChildAt(3), 3, 0);
        assertEquals("您已参加该测评", ShadowToast.getTextOfLatestToast());

        // After a pull in this network state, refreshing must already be over when pull returns,
        // so isRefreshing is false without any idling.
        UserSetting.instant(RuntimeEnvironment.getApplication()).setNetWorkState(1);   // a pull with no network
        PullToRefreshListView ptr = c.get().findViewById(R.id.questionnaire_lv);
        pull(ptr);
        assertFalse(ptr.isRefreshing());
    }

    @Test
    public void surveyAnsweredFromIntroThenIntroOffersResults() throws Exception {
        // The intro loads its title and description asynchronously. Its single button carries the
        // start label until the survey is joined, and it starts SurveyQuestionActivity for a
        // result, whose captured intent builds that activity.
        IntroduceQuestionActivity intro = intro("501");
        Button button = intro.findViewById(R.id.result_btn);
        idleUntil(() -> "年度培训需求调查".equals(text(intro, R.id.introduce_title_tv)));
        assertEquals("为了解大家的培训需求，请如实填写本问卷。", text(intro, R.id.introduce_desc_tv));
        assertEquals("开始问卷调查", button.getText().toString());
        button.performClick();
        Intent start = shadowOf(intro).getNextStartedActivityForResult().intent;

        SurveyQuestionActivity survey = Robolectric.buildActivity(SurveyQuestionActivity.class, start).setup().get();
        ViewPager pager = survey.findViewById(R.id.topic_pager);
        // The title shows the question count only after the questions arrive, so waiting for it
        // also waits for the pager's pages.
        idleUntil(() -> "问卷(4题)".equals(text(survey, R.id.title_tv)));
        tap(pager, 2);                                            // C 其他, with its box
        // Saving with option C picked but its text box empty is refused with a toast, and the
        // pager stays on the first question.
        save(pager);
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        other(pager, 2).setText("岗位技能");
        save(pager);
        // Once the other-box holds text, save moves the pager to index 1, the second question.
        assertEquals(1, pager.getCurrentItem());
        // The second question takes several answers, so each option's qv_ll child is clicked
        // directly, and option D's own box gets text.
        option(pager, 0).findViewById(R.id.qv_ll).performClick();  // multiple: A and D 其他
        option(pager, 3).findViewById(R.id.qv_ll).performClick();
        other(pager, 3).setText("案例研讨");
        // After this save the third page is free text: the first child of options_ll is an
        // EditText, filled and then saved.
        save(pager);
        ((EditText) ((ViewGroup) page(pager).findViewById(R.id.options_ll)).getChildAt(0)).setText("多安排实操");
        save(pager);
        // On the last page the save button reads as submit, and pressing it asks for confirmation
        // before anything is sent.
        tap(pager, 1);
        assertEquals("提交", ((Button) page(pager).findViewById(R.id.sure_bt)).getText().toString());
        save(pager);
        confirm("确定要提交本次问卷吗？");
        // After the confirmation the activity toasts, sets result code 20 and finishes. The
        // server's survey content then contains option D with isedit 1 and selectnum 1.
        idleUntil(survey::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(20, shadowOf(survey).getResultCode());
        assertTrue(post("Survey/GetSurveyContent", "tokenid=" + token() + "&surveyid=501")
                .contains("\"label\":\"D\",\"content\":\"其他\",\"isedit\":1,\"selectnum\":1"));

        // Handing result 20 back to the intro makes it reload and relabel its button to offer the
        // results.
        shadowOf(intro).receiveResult(start, 20, null);
        idleUntil(() -> "查看问卷结果".contentEquals(button.getText()));
    }

    @Test
    public void resultsListEachQuestionWithOptionCounts() throws Exception {
        // Answers are posted directly, so this intro sees the survey as already joined and its
        // button leads to the results screen.
        post("Survey/SubmitSurvey", "tokenid=" + token() + "&surveyid=501&answerlist="
                + "[{\"questionid\":\"50101\",\"answer\":\"A\"},{\"questionid\":\"50103\",\"answer\":\"无\"}]");
        IntroduceQuestionActivity intro = intro("501");
        idleUntil(() -> "查看问卷结果".contentEquals(((Button) intro.findViewById(R.id.result_btn)).getText()));
        intro.findViewById(R.id.result_btn).performClick();

        QuestionnaireResultActivity results = Robolectric.buildActivity(QuestionnaireResultActivity.class,
                started(intro, QuestionnaireResultActivity.class)).setup().get();
        ListView lv = results.findViewById(R.id.questionnaire_lv);
        // The results list holds exactly four rows here, one per question.
        idleUntil(() -> lv.getChildCount() == 4);
        View first = lv.getChildAt(0);
        assertEquals("您最希望参加哪类培训？", text(first, R.id.question_tv));
        View optionA = ((ListView) first.findViewById(R.id.options_lv)).getChildAt(0);
        // Label, content and count are joined, so the expected string checks all three views of
        // option A at once.
        assertEquals("A.安全生产(4)", text(optionA, R.id.label_tv) + text(optionA, R.id.content_tv) + text(optionA, R.id.num_tv));
        // Row 2 is the free-text question: its no-choice text is shown and its options list is
        // hidden.
        View free = lv.getChildAt(2);
        assertEquals("对培训工作的意见和建议：", text(free, R.id.question_tv));
        assertEquals(View.VISIBLE, free.findViewById(R.id.nochoose_tv).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.options_lv).getVisibility());
    }

    @Test
    public void evaluationTakenFromIntroPerTeacherThenIntroReadsDone() throws Exception {
        IntroduceEvaluationActivity intro = Robolectric.buildActivity(IntroduceEvaluationActivity.class,
                new Intent().putExtra("surveyid", "511")).setup().get();
        // The intro fills project, period, unit, address and date from the server, and the title
        // is used as the load signal.
        idleUntil(() -> "班组长培训班测评".equals(text(intro, R.id.project_tv)));
        assertEquals("第3期", text(intro, R.id.Period_tv));
        assertEquals("培训中心", text(intro, R.id.danwei_tv));
        assertEquals("培训中心201教室", text(intro, R.id.address_tv));
        assertEquals("2024-05-10——2024-05-12", text(intro, R.id.date_tv));
        // The start button launches EvaluationActivity for a result, and the captured intent
        // builds that activity.
        intro.findViewById(R.id.introduce_start_btn).performClick();
        Intent start = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(EvaluationActivity.class.getName(), start.getComponent().getClassName());

        EvaluationActivity eval = Robolectric.buildActivity(EvaluationActivity.class, start).setup().get();
        ViewPager pager = eval.findViewById(R.id.evalution_viewpager);
        idleUntil(() -> pager.getChildCount() > 0);
        // For each teacher, clicking the grid radio button swaps teacher_view to that teacher's
        // rows. Two ratings alone fail with a toast, because row 2's text field is still empty, so
        // the text is set only after next has been refused.
        for (int t = 0; t < 2; t++) {                              // page 1: a grid of two teachers
            ((GridView) page(pager).findViewById(R.id.gv_evaluation)).getChildAt(t)
                    .findViewById(R.id.evaluation_radiobuton).performClick();
            ListView rows = (ListView) ((ViewGroup) page(pager).findViewById(R.id.teacher_view)).getChildAt(0);
            assertEquals("授课内容（5）分", text(rows.getChildAt(0), R.id.item_title_tv));
            rate(rows, 0, 4);
            rate(rows, 1, 5);
            next(pager);
            assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
            ((EditText) rows.getChildAt(2).findViewById(R.id.evalution_et)).setText("讲解清楚");
        }
        // With both teachers complete, next advances the pager to index 1.
        next(pager);
        assertEquals(1, pager.getCurrentItem());
        ListView flat = page(pager).findViewById(R.id.lv_evaluation);     // page 2: a flat list
        rate(flat, 0, 3);
        rate(flat, 1, 2);
        ((EditText) flat.getChildAt(2).findViewById(R.id.evalution_et)).setText("教室宽敞");
        ((EditText) flat.getChildAt(3).findViewById(R.id.evalution_et)).setText("时间合适");
        flat.requestLayout();                                      // laid out again, as when the keyboard closes
        page(pager);
        // A row bound afresh by the adapter still shows the typed text, so the text is kept in the
        // adapter's data and not only in the first EditText.
        assertEquals("教室宽敞", text(flat.getAdapter().getView(2, null, flat), R.id.evalution_et));
        assertEquals("提交", ((Button) page(pager).findViewById(R.id.introduce_next_btn)).getText().toString());
        // On the last page the next button reads as submit and asks for confirmation. The regex
        // then finds survey 511 with join 1 in the list reply, with other fields allowed in
        // between.
        next(pager);
        confirm("确定要提交本次测评吗？");
        idleUntil(eval::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(post("Survey/GetList", "tokenid=" + token()).matches(".*\"surveyid\":\"511\"[^}]*\"join\":1.*"));

        // Passing back the evaluation's own result code makes the intro relabel its start button
        // as finished.
        shadowOf(intro).receiveResult(start, shadowOf(eval).getResultCode(), null);
        assertEquals("已完成测试", ((Button) intro.findViewById(R.id.introduce_start_btn)).getText().toString());
    }

    @Test
    public void joinedSurveyWhoseResultsAreClosedHidesTheIntroButton() throws Exception {
        // Survey 502 is joined by a direct post, and its intro then hides the result button
        // instead of offering results.
        post("Survey/SubmitSurvey", "tokenid=" + token() + "&surveyid=502&answerlist=[{\"questionid\":\"50201\",\"answer\":\"A\"}]");
        IntroduceQuestionActivity intro = intro("502");
        idleUntil(() -> "职工食堂满意度调查".equals(text(intro, R.id.introduce_title_tv)));
        assertEquals(View.GONE, intro.findViewById(R.id.result_btn).getVisibility());
    }

    /**
     * Builds and resumes a question intro for the given surveyid extra; callers still wait for its
     * content.
     */
    private IntroduceQuestionActivity intro(String surveyid) {
        return Robolectric.buildActivity(IntroduceQuestionActivity.class,
                new Intent().putExtra("surveyid", surveyid)).setup().get();
    }

    private static String token() {
        // Reads the token stored by signIn from UserSetting.
        return UserSetting.instant(RuntimeEnvironment.getApplication()).getTokenID();
    }

    /**
     * Presses the current page's save button, then runs the main looper for 300 ms so that a
     * delayed page turn or toast has happened before the caller asserts.
     */
    private static void save(ViewPager pager) {
        page(pager).findViewById(R.id.sure_bt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Does the same as save, but for the evaluation pager's next button.
     */
    private static void next(ViewPager pager) {
        page(pager).findViewById(R.id.introduce_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Goes through the list's item-click path with index as both position and id, so the list's
     * item listener runs instead of a child view's click.
     */
    private static void tap(ViewPager pager, int index) {
        ListView list = page(pager).findViewById(R.id.options_lv);
        list.performItemClick(list.getChildAt(index), index, index);
    }

    private static View option(ViewPager pager, int index) {
        return ((ListView) page(pager).findViewById(R.id.options_lv)).getChildAt(index);
    }

    /**
     * Returns the text box inside an option row; only rows that have such a box can be used here.
     */
    private static EditText other(ViewPager pager, int index) {
        return option(pager, index).findViewById(R.id.content_et_qita);
    }

    /**
     * Sets the rating of one row's RatingBar directly, without touch events.
     */
    private static void rate(ListView rows, int index, int stars) {
        ((RatingBar) rows.getChildAt(index).findViewById(R.id.evalution_rb)).setRating(stars);
    }

}

/*
 * Exercises the point-test screens under Robolectric: the paged list, the level pages of one test,
 * the question screen and the result. The 2000dp-high screen lets more than fifteen rows lay out
 * at once. The submit helper usually posts answers straight to PointTest/Submit with the signed-in
 * token, so completed contents can be set up without driving the question screen. Screens are then
 * reloaded by taking their controllers through pause and resume. Every test starts signed in
 * through the @Before method, because both submit and the screens need the token.
 */
package com.allanor.nettrmp.android.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allanor.nettrmp.android.AppTest;
import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.pointtest.PointContentActivity;
import com.allanor.nettrmp.android.activity.pointtest.PointQuestionActivity;
import com.allanor.nettrmp.android.activity.pointtest.PointResultActivity;
import com.allanor.nettrmp.android.activity.pointtest.PointTestActivity;
import com.allanor.nettrmp.android.common.UserSetting;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Point tests ("pointTest" module): the list, the levels, answering a content and its result. */
@Config(qualifiers = "h2000dp")
public class PointTest extends AppTest {

    @Before
    public void signIn() throws Exception {
        signIn("test", "123456");
    }

    @Test
    public void listPagesFifteenThenNoMoreAndReloadsProgressOnReturn() throws Exception {
        ActivityController<PointTestActivity> c = Robolectric.buildActivity(PointTestActivity.class).setup();
        PullToRefreshListView ptr = c.get().findViewById(R.id.common_lv);
        ListView lv = ptr.getRefreshableView();
        // More than fifteen children means the header plus the first page of fifteen rows.
        idleUntil(() -> lv.getChildCount() > 15);
        // Child 0 is the list header, so child 1 is the first point test.
        View first = lv.getChildAt(1);
        assertEquals("安全知识闯关", text(first, R.id.point_title_tv));
        assertEquals("示例能源集团", text(first, R.id.point_company_tv));
        // Progress reads completed contents over the total: 0 of 5 before any submit.
        assertEquals("0/5", text(first, R.id.progress_tv));
        ImageView cover = first.findViewById(R.id.point_imageView);
        // The cover starts as the stub drawable and changes once its image has loaded.
        idleUntil(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.ic_stub);

        // The tap goes to the row's inner layout, not through an item click. It starts the levels
        // screen with the test id 701.
        first.findViewById(R.id.point_layout).performClick();
        Intent levels = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(PointContentActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals("701", levels.getStringExtra("infoid"));
        // Answers A, AB, A are all right for the first content. After the list resumes, its
        // progress reads 1/5.
        submit("7010101", "A", "AB", "A");
        c.pause().stop().restart().start().resume();
        // The row is fetched again after scrolling, since the reload rebuilt the list's children.
        idleUntil(() -> "1/5".equals(text(row(lv, 1), R.id.progress_tv)));

        // The state is put back to 0 before the second scroll-idle, and that second load still
        // succeeds. So a failed page load does not mark the end of the list.
        UserSetting.instant(RuntimeEnvironment.getApplication()).setNetWorkState(1);   // no network: the next page fails
        ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        UserSetting.instant(RuntimeEnvironment.getApplication()).setNetWorkState(0);
        ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 18 entries are the header, the first fifteen rows and the last two, so the second page
        // is short.
        idleUntil(() -> lv.getCount() == 18);
        assertEquals("岗位知识闯关14", text(row(lv, 16), R.id.point_title_tv));
        // One more scroll-idle finds nothing left and only shows a toast.
        ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void levelsShowNumbersStarsAndUnlockRulesAndArrowsMoveBetweenLevels() throws Exception {
        submit("7010101", "A", "AB", "B");    // 2 of 3 right: complete with 1 star
        // The levels are opened after the submit, so they show the first content as complete.
        PointContentActivity act = levels().get();
        ViewPager pager = act.findViewById(R.id.myviewpager);
        View level1 = page(pager);
        assertEquals("第1关", text(level1, R.id.levelname));
        // Each cell shows its 1-based number as two digit images, tens and units: cell 0 is 01 and
        // cell 1 is 02. Each cell also has three star images.
        assertImage(R.drawable.number0, cell(level1, 0), R.id.tens);
        assertImage(R.drawable.number2, cell(level1, 1), R.id.unit);
        // Two of three answers right lights one of the three stars.
        assertImage(R.drawable.yellowstart, cell(level1, 0), R.id.start1);
        assertImage(R.drawable.blackstart, cell(level1, 0), R.id.start2);
        // Cell 1 follows a complete cell, so it has the open background. Cell 2 follows an
        // incomplete one, so its stars are gray and its background is backg.
        assertImage(R.drawable.backb, cell(level1, 1), R.id.content_backimg);
        assertImage(R.drawable.graystart, cell(level1, 2), R.id.start1);
        assertImage(R.drawable.backg, cell(level1, 2), R.id.content_backimg);

        cell(level1, 2).performClick();                                  // locked, in the first level
        assertNull(shadowOf(act).getNextStartedActivity());
        cell(level1, 1).performClick();                                  // open: the one before is complete
        // Tapping an open cell starts the question screen with that content's id.
        assertEquals("7010102", started(act, PointQuestionActivity.class).getStringExtra("contentid"));

        // pegedown moves the pager to the next level, and page(pager) reads whichever page is
        // current.
        level1.findViewById(R.id.pegedown).performClick();
        View level2 = page(pager);
        assertEquals("第2关", text(level2, R.id.levelname));
        // Numbering restarts on each level, so the first cell of level 2 shows 1.
        assertImage(R.drawable.number1, cell(level2, 0), R.id.unit);
        cell(level2, 0).performClick();
        // The level needs three stars and only one has been earned. The tap just shows a toast and
        // starts nothing.
        assertEquals("开启本关卡至少需要3颗星星", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
        // pageup goes back one level.
        level2.findViewById(R.id.pageup).performClick();
        assertEquals("第1关", text(page(pager), R.id.levelname));
    }

    @Test
    public void pointAnsweredJumpedAndSubmittedFromMoreMenuOpensResult() throws Exception {
        // The content id comes in through the intent. The title switches to the question count
        // once the questions have loaded.
        PointQuestionActivity act = Robolectric.buildActivity(PointQuestionActivity.class,
                new Intent().putExtra("contentid", "7010101")).setup().get();
        ViewPager pager = act.findViewById(R.id.topic_pager);
        idleUntil(() -> "闯关(3题)".equals(((TextView) act.findViewById(R.id.title_tv)).getText().toString()));
        TextView more = act.findViewById(R.id.right_actionbar);
        assertEquals("更多", more.getText().toString());
        // The right action bar button opens the more menu, whose items are then clicked through
        // the shadow.
        more.performClick();
        // tap here is the local overload taking a pager: it item-clicks an option of the current
        // page. Question 1 gets A, question 2 (multiple choice) gets A then B, and question 3
        // stays unanswered.
        tap(pager, 0);
        pager.setCurrentItem(1);
        tap(pager, 0);                                                   // multiple choice: A then B
        tap(pager, 1);

        // The jump prompt is 1-based, so entering 1 moves the pager to index 0.
        shadowOf(act).clickMenuItem(R.id.item_problem_choice);
        AlertDialog jump = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(jump).getView()).setText("1");
        jump.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        // With one question undone, the submit asks for confirmation, and the confirm helper
        // clicks through the expected message.
        shadowOf(act).clickMenuItem(R.id.submit);
        confirm("共3道题,其中1道题没有做，确定要提交本次闯关结果吗？");
        // A successful submit finishes the question screen and toasts the stars earned.
        idleUntil(act::isFinishing);
        assertEquals("提交成功，获得1颗星", ShadowToast.getTextOfLatestToast());
        Intent result = started(act, PointResultActivity.class);

        View shown = Robolectric.buildActivity(PointResultActivity.class, result).setup().get().getWindow().getDecorView();
        // The result shows the objective score and a status line. The second star is gray,
        // matching the single star earned.
        idleUntil(() -> "客观成绩：20.0".equals(text(shown, R.id.content_tv)));
        assertEquals("评卷中", text(shown, R.id.point_result));
        assertImage(2131165474, shown, R.id.result_start1_iv);
        assertImage(R.drawable.graystart, shown, R.id.result_start2_iv);
    }

    @Test
    public void backOnLevelsTheAnsweredContentIsCompleteAndTheNextOpens() throws Exception {
        ActivityController<PointContentActivity> c = levels();
        ViewPager pager = c.get().findViewById(R.id.myviewpager);
        // The pager is left on the second level before the submit, to see which page it shows
        // after reloading.
        page(pager).findViewById(R.id.pegedown).performClick();     // leaves from the second level
        assertEquals(1, pager.getCurrentItem());
        submit("7010101", "A", "AB", "A");
        c.pause().stop().restart().start().resume();
        // After resume, the current page is level 1 again. Its first cell now has all three stars
        // lit, because all three answers were right.
        idleUntil(() -> R.drawable.yellowstart == image(cell(page(pager), 0), R.id.start3));
        View level1 = page(pager);
        assertImage(R.drawable.backb, cell(level1, 1), R.id.content_backimg);
        cell(level1, 1).performClick();
        assertEquals("7010102", started(c.get(), PointQuestionActivity.class).getStringExtra("contentid"));
        level1.findViewById(R.id.pegedown).performClick();          // shown again from the first level
        assertEquals("第2关", text(page(pager), R.id.levelname));
    }

    @Test
    public void aCompleteLastContentOpensTheNextLevelsFirstOnly() throws Exception {
        // All three contents of the first level are answered before the levels load.
        submit("7010101", "A", "AB", "A");
        submit("7010102", "A", "红", "A");
        submit("7010103", "AB", "A", "红");
        ViewPager pager = levels().get().findViewById(R.id.myviewpager);
        page(pager).findViewById(R.id.pegedown).performClick();
        // The second level's first cell gets backgr instead of the locked backg. Its second cell
        // stays locked, because nothing on that level is complete yet.
        assertImage(R.drawable.backgr, cell(page(pager), 0), R.id.content_backimg);
        assertImage(R.drawable.backg, cell(page(pager), 1), R.id.content_backimg);
    }

    private ActivityController<PointContentActivity> levels() throws InterruptedException {
        ActivityController<PointContentActivity> c = Robolectric.buildActivity(PointContentActivity.class,
                new Intent().putExtra("infoid", "701")).setup();
        // The pager gets children only once the levels have loaded.
        idleUntil(() -> ((ViewPager) c.get().findViewById(R.id.myviewpager)).getChildCount() > 0);
        return c;
    }

    /**
     * The JSON array is built by hand: the first item opens the bracket, each later one gets a
     * comma first, and the post closes it.
     */
    private void submit(String contentid, String... answers) throws Exception {
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < answers.length; i++) {
            // Question ids are the content id, then 0, then a 1-based index. For 7010101 that
            // gives 701010101, 701010102 and 701010103.
            json.append(i == 0 ? "[" : ",").append("{\"questionid\":\"").append(contentid).append("0").append(i + 1)
                    .append("\",\"answer\":\"").append(answers[i]).append("\"}");
        }
        post("PointTest/Submit", "tokenid=" + token() + "&contentid=" + contentid + "&answer=" + json + "]");
    }

    /** Content n of a level page: rows of three in a table. */
    private static View cell(View level, int n) {
        // The scroll view's only child is the table, with three cells per row. Content n is at row
        // n/3, column n%3, so n=4 is row 1, column 1.
        ViewGroup table = (ViewGroup) ((ScrollView) level.findViewById(R.id.point_ScrollView)).getChildAt(0);
        return ((ViewGroup) table.getChildAt(n / 3)).getChildAt(n % 3);
    }

    private static void assertImage(int drawable, View cell, int id) {
        assertEquals(drawable, image(cell, id));
    }

    private static int image(View cell, int id) {
        // Images are compared by the resource id that Robolectric's drawable shadow records at
        // creation.
        return shadowOf(((ImageView) cell.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void tap(ViewPager pager, int index) {
        ListView list = page(pager).findViewById(R.id.options_lv);
        // The child at the given index is passed as the clicked view, so the option must be among
        // the laid-out children.
        list.performItemClick(list.getChildAt(index), index, index);
    }

    /** The row at a list position, scrolled into view. */
    private static View row(ListView lv, int position) {
        // setSelection scrolls the row into view, and after idle the child index is the position
        // minus the first visible one. For example, position 16 with first visible 10 is child 6.
        lv.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static String token() {
        // The token is the one UserSetting holds after the @Before sign-in.
        return UserSetting.instant(RuntimeEnvironment.getApplication()).getTokenID();
    }

}

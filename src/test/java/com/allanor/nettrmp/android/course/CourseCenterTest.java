/*
 * Drives CourseActivity after sign-in and checks the course list it shows. open signs in and waits
 * for rows. titles, row and list read the ListView inside the PullToRefreshListView, skipping
 * header and footer rows. reachBottom and pull imitate the scroll and touch events that ask for
 * the next page or a reload. openFilter, category and tick walk the filter popup: its category
 * list, then the expandable groups of one category. Checks wait with idleUntil, because the list
 * fills only after its requests complete.
 */
package com.allanor.nettrmp.android.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.nettrmp.android.AppTest;
import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.course.CourseActivity;
import com.allanor.nettrmp.android.model.CourseDetail;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The course center: paging, pull, search, sorts, scope and the filter popup. */
public class CourseCenterTest extends AppTest {

    /**
     * Set by open and read by every list helper, so open must run first in each test.
     */
    private CourseActivity center;

    @Test
    public void listPagesReloadsSearchesSortsAndScopes() throws Exception {
        open();
        // The first page holds 15 courses.
        assertEquals(15, titles().size());
        View row = row(0);
        assertEquals("节能减排技术", text(row, R.id.course_title_tv));
        assertEquals("示例能源集团", text(row, R.id.company_tv));
        assertEquals("20分钟", text(row, R.id.coursetime_tv));

        // Reaching the bottom loads the next page, which adds a single course for 16 in all; a
        // second bottom reach finds nothing more and only shows a toast.
        reachBottom();
        idleUntil(() -> titles().size() == 16);
        assertEquals("消防安全基础", titles().get(15));
        reachBottom();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        // A pull reloads from the first page, so the list drops back to 15 rows.
        pull();
        idleUntil(() -> titles().size() == 15);

        EditText search = center.findViewById(R.id.search_et);
        search.setText("安全");
        shadowOf(center).setCurrentFocus(search);
        // The search action runs the query "安全"; the five matching titles come back in the default
        // order.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        expect("压力容器安全", "现场安全检查", "安全生产法规解读", "用电安全常识", "消防安全基础");

        // The hot sort reorders the same five courses.
        center.findViewById(R.id.rb_hot).performClick();
        expect("现场安全检查", "压力容器安全", "用电安全常识", "安全生产法规解读", "消防安全基础");
        // This checkbox reverses the current order: the hot order read backwards gives exactly
        // this list.
        center.findViewById(R.id.null_cb).performClick();
        expect("消防安全基础", "安全生产法规解读", "用电安全常识", "压力容器安全", "现场安全检查");

        // The scope button keeps the search and narrows it to two courses.
        center.findViewById(R.id.rb_per).performClick();
        expect("消防安全基础", "用电安全常识");
    }

    @Test
    public void filterAppliesCompanyAndCategoryAndKeepsTheCompanyOnTheNextApply() throws Exception {
        open();
        View popup = openFilter();
        ListView categories = popup.findViewById(R.id.common_lv);
        // The category list fills after a request; all three categories must be present before
        // ticking.
        idleUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        // Ticks category 0, group 0, child 1, then confirms that category.
        tick(popup, 0, 0, 1);
        // The category row summarises its ticked entries, each followed by "、".
        assertEquals("培训中心、", text(categories.getAdapter().getView(0, null, categories), R.id.selectcontent_tv));
        popup.findViewById(R.id.sure_tv).performClick();
        expect("压力容器安全", "设备故障诊断", "应急救援演练", "设备日常维护", "用电安全常识");
        // While a filter is applied, the filter label turns light_gold.
        assertEquals(center.getResources().getColor(R.color.light_gold),
                ((TextView) center.findViewById(R.id.null_tv)).getCurrentTextColor());

        popup = openFilter();
        // Only an entry of category 1 is ticked now, yet the result is three of the previous five,
        // so the company chosen earlier still applies.
        tick(popup, 1, 0, 0);
        popup.findViewById(R.id.sure_tv).performClick();
        expect("压力容器安全", "应急救援演练", "用电安全常识");
    }

    @Test
    public void filterCategoryConfirmedBeforeItsListArrivesAndClearedChoicesStayUnticked() throws Exception {
        open();
        View popup = openFilter();
        ListView categories = popup.findViewById(R.id.common_lv);
        ExpandableListView groups = popup.findViewById(R.id.common_elv);
        idleUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        // Category 1 is opened and confirmed at once, before its groups load, to check that the
        // later ticks are still kept.
        categories.performItemClick(null, 1, 1);
        popup.findViewById(R.id.second_sure_tv).performClick();   // before the category's list arrives
        idleUntil(() -> groups.getExpandableListAdapter() != null);
        tick(popup, 1, 0, 1);
        // The tick must show after the category's groups are reloaded.
        assertTrue(ticked(category(popup, 1)));
        popup.findViewById(R.id.back_iv).performClick();
        popup.findViewById(R.id.clear_all_select_bt).performClick();
        // After clear-all, reopening the category must show the same entry unticked.
        assertFalse(ticked(category(popup, 1)));
    }

    private static boolean ticked(ExpandableListView groups) {
        // Builds a fresh child view from the adapter, so the checkbox reflects the adapter's
        // current state and not a stale view.
        return ((CheckBox) groups.getExpandableListAdapter().getChildView(0, 1, false, null, groups)
                .findViewById(R.id.group_cb)).isChecked();
    }

    private View openFilter() {
        center.findViewById(R.id.null_tv).performClick();
        // The popup window is taken from the shadow application as the latest one shown, because
        // the activity exposes no reference to it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Opens a category, ticks one entry of one group and confirms the category. */
    private void tick(View popup, int category, int group, int child) throws Exception {
        ExpandableListView groups = category(popup, category);
        groups.expandGroup(group);
        View entry = groups.getExpandableListAdapter().getChildView(group, child, false, null, groups);
        // performItemClick needs the flat list position. With group 0 expanded, the group row is 0
        // and its children follow, so child 1 sits at flat position 2.
        groups.performItemClick(entry, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        popup.findViewById(R.id.second_sure_tv).performClick();
    }

    /** Opens a category and waits for its groups. */
    private ExpandableListView category(View popup, int category) throws Exception {
        ExpandableListView groups = popup.findViewById(R.id.common_elv);
        // Remembers the current adapter object; a new one marks the category's groups as loaded,
        // so the wait needs a different object.
        Object shown = groups.getExpandableListAdapter();
        ((ListView) popup.findViewById(R.id.common_lv)).performItemClick(null, category, category);
        idleUntil(() -> groups.getExpandableListAdapter() != shown);
        return groups;
    }

    private void open() throws Exception {
        signIn("test", "123456");
        center = Robolectric.buildActivity(CourseActivity.class).setup().get();
        idleUntil(() -> titles().size() > 0);
    }

    private void expect(String... titles) throws Exception {
        // Compares the whole list in order, so any extra, missing or reordered title keeps the
        // wait going.
        idleUntil(() -> titles().equals(List.of(titles)));
    }

    private ListView list() {
        return ((PullToRefreshListView) center.findViewById(R.id.common_lv)).getRefreshableView();
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        ListView lv = list();
        // Starts after the header views and stops before the footer views; the bound is read again
        // on each pass. A null adapter yields an empty list.
        for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((CourseDetail) lv.getAdapter().getItem(i)).getCoursename());
        }
        return out;
    }

    private View row(int i) {
        ListView lv = list();
        // Offsets i by the header count, so row 0 is the first course.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    /** What the list reports when its last row scrolls into view and the scroll stops. */
    private void reachBottom() {
        PullToRefreshListView ptr = center.findViewById(R.id.common_lv);
        int total = list().getAdapter().getCount();
        // First visible item total-1, one visible item, total items: this tells the list its last
        // item is on screen. The idle state that follows is the moment it asks for the next page.
        ptr.onScroll(list(), total - 1, 1, total);
        ptr.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A finger pulling the list down from its top. */
    private void pull() {
        PullToRefreshListView ptr = center.findViewById(R.id.common_lv);
        long t = SystemClock.uptimeMillis();
        // The drag starts at y 10, moves through each value and ends at 900, so the list is pulled
        // far down from its top, enough for the reload checked in the test.
        int[] ys = {10, 60, 80, 900};
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int y : ys) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, ys[3], 0));
    }
}

/*
 * Robolectric tests for the bank center list in TKActivity. Each test reads the bank names the
 * list adapter holds, acts as a user would (scrolling to the end, pulling, clicking radio buttons,
 * searching, using the filter popup, cycling the lifecycle), then polls with idleUntil until the
 * names match. Paging depends on the network flag in UserSetting, so that flag has to be set back
 * to 0 before a page can load again.
 */
package com.allanor.nettrmp.android.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.tk.TKActivity;
import com.allanor.nettrmp.android.common.UserSetting;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The bank center: the stand-in's banks 15 a page, paging, pull, search, sorts, scope, filter. */
public class BankCenterTest extends BankTestBase {

    /**
     * Signs in before setup because the list loads as soon as the activity is built. Waiting for
     * exactly 15 names makes sure the first page has arrived, so any later count above 15 can only
     * come from paging.
     */
    private ActivityController<TKActivity> open() throws Exception {
        signIn("test", "123456");
        ActivityController<TKActivity> c = Robolectric.buildActivity(TKActivity.class).setup();
        idleUntil(() -> names(c.get()).size() == 15);
        return c;
    }

    /** Scrolls the list to its end, as a user's fling does. */
    private static void scrollToEnd(TKActivity a) {
        PullToRefreshListView p = a.findViewById(R.id.common_lv);
        // The count includes the list's header. Calling onScroll with first visible item 0 and
        // both the visible and total counts set to n marks the last item as visible. The idle
        // scroll state then fires the library's last-item-visible callback, which loads the next
        // page.
        int n = list(a).getAdapter().getCount();
        p.onScroll(list(a), 0, n, n);
        p.onScrollStateChanged(list(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void pagesPullsSearchesSortsAndSwitchesScope() throws Exception {
        TKActivity a = open().get();
        // The first page starts with this bank.
        assertEquals("危化品题库", names(a).get(0));
        UserSetting.instant(app()).setNetWorkState(1);   // no network: the next page fails
        scrollToEnd(a);
        // The network is restored before the second scroll because the failed attempt above must
        // not stop a retry. Reaching 17 names shows that two banks were appended to the first 15.
        UserSetting.instant(app()).setNetWorkState(0);
        scrollToEnd(a);
        idleUntil(() -> names(a).size() == 17);
        assertEquals("领导力题库", names(a).get(16));
        // With all 17 banks loaded, one more scroll produces the toast checked below.
        scrollToEnd(a);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        // A pull reloads from the first page, so the count drops from 17 back to 15.
        pull(a);
        idleUntil(() -> names(a).size() == 15);

        // department_rb narrows the scope to 14 banks.
        a.findViewById(R.id.department_rb).performClick();
        idleUntil(() -> names(a).size() == 14);
        // rq_rb, sort_cb and pinglv_rb each change which bank heads the list. The waits check only
        // the first name, not the full order.
        a.findViewById(R.id.rq_rb).performClick();
        idleUntil(() -> names(a).indexOf("消防安全题库") == 0);
        a.findViewById(R.id.sort_cb).performClick();
        idleUntil(() -> names(a).indexOf("应急救援题库") == 0);
        a.findViewById(R.id.pinglv_rb).performClick();
        idleUntil(() -> names(a).indexOf("工艺操作题库") == 0);

        EditText search = a.findViewById(R.id.search_et);
        shadowOf(a).setCurrentFocus(search);   // the user is typing in it
        search.setText("消防");
        // The search action submits the field's text. The wait then expects a single matching
        // bank.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> names(a).equals(List.of("消防安全题库")));
    }

    @Test
    public void filterConfirmReloadsWithTheChosenSubjectAndCompanyAndCancelCloses() throws Exception {
        TKActivity a = open().get();
        TextView select = a.findViewById(R.id.select_tv);
        select.performClick();
        // The popup is the latest one the application showed. v is reused after later clicks on
        // select, so the test relies on select reopening this same popup.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        View v = popup.getContentView();
        v.findViewById(R.id.cancel_tv).performClick();
        assertFalse(popup.isShowing());

        select.performClick();
        ListView first = v.findViewById(R.id.common_lv);
        // The popup's first list fills asynchronously with two entries.
        idleUntil(() -> first.getAdapter() != null && first.getAdapter().getCount() == 2);
        first.performItemClick(first.getAdapter().getView(1, null, first), 1, 1);   // 专业
        ExpandableListView second = v.findViewById(R.id.common_elv);
        idleUntil(() -> second.getExpandableListAdapter() != null);
        // The clicked view is child 1 of group 0, at flat position 2: the group header is 0, child
        // 0 is 1 and child 1 is 2. This assumes group 0 is already expanded.
        View fire = second.getExpandableListAdapter().getChildView(0, 1, false, null, second);
        second.performItemClick(fire, 2, 0);   // 安全生产 › 消防安全
        // second_sure_tv confirms the second-level choice. sure_tv then applies the filter and
        // dismisses the popup.
        v.findViewById(R.id.second_sure_tv).performClick();
        v.findViewById(R.id.sure_tv).performClick();

        assertFalse(popup.isShowing());
        idleUntil(() -> names(a).equals(List.of("危化品题库", "安全法规题库", "消防安全题库")));
        // Once a filter applies, the select label turns darkred.
        assertEquals(a.getResources().getColor(R.color.darkred), select.getCurrentTextColor());

        select.performClick();
        // The current adapter is kept so the wait below can tell when choosing entry 0 swaps in a
        // new one.
        Object shown = second.getExpandableListAdapter();
        first.performItemClick(first.getAdapter().getView(0, null, first), 0, 0);   // 单位
        idleUntil(() -> second.getExpandableListAdapter() != shown);
        // This time the group is expanded explicitly, and the flat position is computed from the
        // packed child position instead of being written as a fixed number.
        second.expandGroup(0);
        View department = second.getExpandableListAdapter().getChildView(0, 1, false, null, second);
        second.performItemClick(department, second.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        v.findViewById(R.id.second_sure_tv).performClick();
        v.findViewById(R.id.sure_tv).performClick();
        idleUntil(() -> names(a).equals(List.of("危化品题库")));
        select.performClick();
        v.findViewById(R.id.sure_tv).performClick();   // a second apply keeps the company
        // A reload that dropped the company would show more banks, so the exact list is asserted
        // as soon as any rows appear.
        idleUntil(() -> !names(a).isEmpty());
        assertEquals(List.of("危化品题库"), names(a));
    }

    @Test
    public void comingBackReloadsFromTheFirstPage() throws Exception {
        // Page two is loaded first, which makes 17 names, so that going back to 15 proves the
        // reload.
        ActivityController<TKActivity> c = open();
        scrollToEnd(c.get());
        idleUntil(() -> names(c.get()).size() == 17);
        // Resuming after stop and restart reloads from the first page instead of keeping the pages
        // already fetched.
        c.pause().stop().restart().start().resume();
        idleUntil(() -> names(c.get()).size() == 15);
        assertEquals("危化品题库", names(c.get()).get(0));
    }
}

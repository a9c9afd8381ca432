/*
 * Robolectric tests for MessageActivity's list, which it loads from the server. rows() reads the
 * row views straight from the adapter, so each test can poll for the list size with idleUntil
 * while a load is still running. The first test checks how system messages and notices are shown
 * and that answering a notice reloads the list. The second expires the server's tokens, runs the
 * LoginActivity the list starts for a result, and hands its result code back so the list loads
 * again.
 */
package com.allanor.nettrmp.android.shell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allanor.nettrmp.android.AppTest;
import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.activity.message.MessageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The message list: system messages and notices answered at the stand-in. */
public class MessageTest extends AppTest {

    /** The message rows as the list shows them (without the pull-to-refresh header and footer). */
    private static List<View> rows(MessageActivity messages) {
        // common_lv is a pull-to-refresh widget; its inner ListView carries the adapter, which
        // counts the header and footer views together with the rows.
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.common_lv)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // The loop skips header and footer positions: for example, an adapter count of 6 with one
        // header and one footer gives positions 1 to 4, which are four rows. A null adapter gives
        // an empty list, so polling before the first load is harmless.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // A null convertView asks for a view that is not recycled, and a reload replaces the
            // data, so the test calls rows() again instead of keeping views it fetched earlier.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    @Test
    public void messagesListedAndNoticesAnsweredThenReloaded() throws Exception {
        signIn("test", "123456");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        idleUntil(() -> rows(messages).size() == 4);
        View system = rows(messages).get(0);
        assertEquals("系统消息：", text(system, R.id.news_type_tv));
        assertEquals("系统管理员", text(system, R.id.news_author));
        // ll_message is hidden on system rows and visible on notices.
        assertEquals(View.GONE, system.findViewById(R.id.ll_message).getVisibility());
        View notice = rows(messages).get(1);
        assertEquals("通知：", text(notice, R.id.news_type_tv));
        assertEquals("关于参加7月安全培训班的通知，请确认是否参加。", text(notice, R.id.tv_content));
        assertEquals(View.VISIBLE, notice.findViewById(R.id.ll_message).getVisibility());

        notice.findViewById(R.id.agree).performClick();
        // Answering a notice shows a toast and reloads the list, so the test waits for both the
        // toast and four rows before using the next row.
        idleUntil(() -> "您已同意".equals(ShadowToast.getTextOfLatestToast()) && rows(messages).size() == 4);
        rows(messages).get(2).findViewById(R.id.unagree).performClick();
        idleUntil(() -> "您已不同意".equals(ShadowToast.getTextOfLatestToast()) && rows(messages).size() == 4);
        // After the reloads, row 2 holds the fire-drill notice, which shows the order the server
        // now returns.
        assertEquals("关于开展消防演练的通知，请确认是否参加。", text(rows(messages).get(2), R.id.tv_content));
    }

    @Test
    public void expiredTokenLogsInAgainAndReloads() throws Exception {
        signIn("test", "123456");
        // Tokens are expired after signing in, so the stored token is refused on the first load.
        server.expireTokens();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        idleUntil(() -> "用户尚未登录！".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal toast is followed by a LoginActivity started for a result with login=1.
        ShadowActivity.IntentForResult relogin = shadowOf(messages).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), relogin.intent.getComponent().getClassName());
        assertEquals(1, relogin.intent.getIntExtra("login", 0));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, relogin.intent).setup().get();
        idleUntil(login::isFinishing);
        // The login's own result code is passed back as the activity result, which is what makes
        // the list load again.
        shadowOf(messages).receiveResult(relogin.intent, shadowOf(login).getResultCode(), null);
        idleUntil(() -> rows(messages).size() == 4);
    }
}

/*
 * Tests MyTKActivity, the list of stored banks. open(rows) builds it and waits for exactly that
 * many rows. The first test covers opening a bank, edit mode (checked against a separately built
 * MenuActivity's menu bar), deleting one bank with a long press, deleting all through the bottom
 * bar, and the empty view after a pull. The second shows that an unfinished download can be paused
 * and cancelled from its row, which also removes it from the list and the database.
 */
package com.allanor.nettrmp.android.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.menu.MenuActivity;
import com.allanor.nettrmp.android.activity.tk.MyTKActivity;
import com.allanor.nettrmp.android.activity.tk.MyTKDetailActivity;
import com.allanor.nettrmp.android.db.DBDaoTKDetail;
import com.allanor.nettrmp.android.model.EDownloadState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** My banks, the tab that lists the stored banks. */
public class MyBanksTest extends BankTestBase {

    private MyTKActivity open(int rows) throws Exception {
        MyTKActivity m = Robolectric.buildActivity(MyTKActivity.class).setup().get();
        idleUntil(() -> names(m).size() == rows);
        return m;
    }

    @Test
    public void listsStoredBanksEditsDeletesAndShowsEmpty() throws Exception {
        signIn("test", "123456");
        download("201");
        download("203");
        idleUntil(() -> state("201") == EDownloadState.END && state("203") == EDownloadState.END);
        // The menu bar's visibility is checked as MyTKActivity enters and leaves edit mode.
        View menuBar = Robolectric.buildActivity(MenuActivity.class).setup().get().findViewById(R.id.menuRadioRG);
        MyTKActivity m = open(2);
        assertEquals(List.of("消防安全题库", "班组管理题库"), names(m));
        // Position 1 is the first bank, because position 0 is the header.
        list(m).performItemClick(row(m, 1), 1, 1);
        assertEquals(MyTKDetailActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        TextView edit = m.findViewById(R.id.right_actionbar);
        // Edit mode changes the label to cancel, hides the menu bar and shows each row's checkbox.
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.GONE, menuBar.getVisibility());
        assertEquals(View.VISIBLE, row(m, 1).findViewById(R.id.course_check_cb).getVisibility());

        // A long press on row 2, bank 203, asks for confirmation. The row leaves the list first,
        // and the database delete is waited for separately.
        list(m).getOnItemLongClickListener().onItemLongClick(list(m), row(m, 2), 2, 2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> names(m).equals(List.of("消防安全题库")));
        idleUntil(() -> DBDaoTKDetail.instant(app()).getByID("203") == null);

        View bottomBar = (View) m.findViewById(R.id.delete_bt).getParent();   // rows have a course_check_cb too
        // Checking all and deleting empties the list immediately and leaves edit mode. The
        // database is emptied later, so it is polled.
        bottomBar.findViewById(R.id.course_check_cb).performClick();
        bottomBar.findViewById(R.id.delete_bt).performClick();
        assertEquals(0, names(m).size());
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.VISIBLE, menuBar.getVisibility());
        idleUntil(() -> DBDaoTKDetail.instant(app()).getALL().isEmpty());

        // Pulling reloads from the now empty database, which brings up the empty view.
        pull(m);
        idleUntil(() -> m.findViewById(R.id.iv_emptyloading).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aBankStillDownloadingPausesAndCancelsFromItsRow() throws Exception {
        signIn("test", "123456");
        download("202");
        // Waiting for progress 50 means bank 202 is stored but unfinished, so it appears as the
        // single row.
        idleUntil(() -> progress("202") == 50);
        MyTKActivity m = open(1);
        // Pausing from the row sets STOP immediately.
        row(m, 1).findViewById(R.id.download_state_iv).performClick();
        assertEquals(EDownloadState.STOP, state("202"));
        // Cancelling resets the state, removes the row and deletes the bank's stored detail.
        row(m, 1).findViewById(R.id.download_cancel_iv).performClick();
        assertEquals(EDownloadState.NONE, state("202"));
        assertEquals(0, names(m).size());
        assertNull(DBDaoTKDetail.instant(app()).getByID("202"));
    }
}

/*
 * Tests downloading a bank, both from TKDetailActivity and from TKActivity's rows, checking the
 * results through DownloadState, the question and file DAOs, and the download path in UserSetting.
 * The first test follows bank 201 until it ends, the automatic move to the stored-bank screen, and
 * a reused list row. The second uses bank 202, which halts partway, to check progress, pause,
 * resume and cancel from both the row and the detail screen.
 */
package com.allanor.nettrmp.android.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.tk.MyTKDetailActivity;
import com.allanor.nettrmp.android.activity.tk.TKActivity;
import com.allanor.nettrmp.android.activity.tk.TKDetailActivity;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoFileInfo;
import com.allanor.nettrmp.android.db.DBDaoQuestionItem;
import com.allanor.nettrmp.android.model.EDownloadState;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

/**
 * Downloading a bank: its questions and files through NetTrmpService. Bank 202's second file is
 * missing on the stand-in, so its download stays running at 50 % until paused or cancelled.
 */
public class BankDownloadTest extends BankTestBase {

    @Test
    public void detailDownloadsQuestionsAndFilesThenOpensTheStoredBank() throws Exception {
        signIn("test", "123456");
        // Right after the download button is tapped, the progress area replaces the button.
        TKDetailActivity d = download("201");
        assertEquals("消防安全题库", ((TextView) d.findViewById(R.id.tktitle)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.download_progress_rl).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.btn_tkdownload).getVisibility());

        // Once the state is END, bank 201's 12 questions are stored under its link id and both
        // files are in the download directory.
        idleUntil(() -> state("201") == EDownloadState.END);
        assertEquals(12, DBDaoQuestionItem.instant(app()).getByLinkId("201").size());
        String dir = UserSetting.instant(app()).getDownloadPath();
        assertTrue(new File(dir + "20120102.png").exists());
        assertTrue(new File(dir + "20120104A.jpg").exists());

        // The looper clock is moved forward two seconds so the delayed hand-off runs. The detail
        // screen starts MyTKDetailActivity with the bank id in "data" and finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(MyTKDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("201", next.getStringExtra("data"));
        assertTrue(d.isFinishing());

        // A bank center row view first bound to a bank not downloaded, then reused for the stored one.
        TKActivity a = Robolectric.buildActivity(TKActivity.class).setup().get();
        idleUntil(() -> names(a).size() == 15);
        // The +1 skips the header. This row view is first drawn for bank 203, which is not
        // downloaded.
        View reused = row(a, names(a).indexOf("班组管理题库") + 1);
        // The view is passed as convertView so getView rebinds it to the stored bank 201. Tapping
        // its state icon leaves 203 at NONE, which shows the click acted on the rebound bank.
        list(a).getAdapter().getView(names(a).indexOf("消防安全题库") + 1, reused, list(a)).findViewById(R.id.mycourse_state_iv).performClick();
        assertEquals(View.VISIBLE, reused.findViewById(R.id.mycourse_state_iv).getVisibility());
        assertEquals(EDownloadState.NONE, state("203"));
    }

    @Test
    public void rowAndDetailShowProgressPauseResumeAndCancel() throws Exception {
        signIn("test", "123456");
        TKActivity a = Robolectric.buildActivity(TKActivity.class).setup().get();
        idleUntil(() -> names(a).size() == 15);
        int position = names(a).indexOf("用电安全题库") + 1;   // after the list's header
        // A bank that has not been downloaded shows the download icon.
        assertEquals(R.drawable.icon_download, iconOf(row(a, position), R.id.mycourse_state_iv));
        row(a, position).findViewById(R.id.mycourse_state_iv).performClick();
        // Both conditions are waited for: the state is START while progress sits at 50, where this
        // bank stops.
        idleUntil(() -> state("202") == EDownloadState.START && progress("202") == 50);
        // A freshly drawn row shows the stored progress of 50 and a pause icon while the download
        // runs.
        View downloading = row(a, position);
        assertEquals(50, ((ProgressBar) downloading.findViewById(R.id.download_progress_pb)).getProgress());
        assertEquals(R.drawable.icon_pause, iconOf(downloading, R.id.download_state_iv));
        // Pausing sets STOP immediately, with no idling, and a newly drawn row shows the play
        // icon.
        downloading.findViewById(R.id.download_state_iv).performClick();
        assertEquals(EDownloadState.STOP, state("202"));
        assertEquals(R.drawable.icon_play, iconOf(row(a, position), R.id.download_state_iv));

        // Clicking the row opens the detail screen. That screen's own bar reads the same 50 as the
        // row.
        list(a).performItemClick(downloading, position, position);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(TKDetailActivity.class.getName(), open.getComponent().getClassName());
        TKDetailActivity d = Robolectric.buildActivity(TKDetailActivity.class, open).setup().get();
        ProgressBar bar = d.findViewById(R.id.download_detail_pb);
        idleUntil(() -> bar.getProgress() == 50);
        // download_progress_iv switches between resume and pause: the first click sets START and
        // the second sets STOP, both immediately.
        d.findViewById(R.id.download_progress_iv).performClick();
        assertEquals(EDownloadState.START, state("202"));
        d.findViewById(R.id.download_progress_iv).performClick();
        assertEquals(EDownloadState.STOP, state("202"));

        // Cancelling from the row resets the state to NONE, deletes the bank's stored question and
        // file records, and makes the row offer a download again.
        row(a, position).findViewById(R.id.download_cancel_iv).performClick();
        assertEquals(EDownloadState.NONE, state("202"));
        assertEquals(0, DBDaoQuestionItem.instant(app()).getByLinkId("202").size());
        assertEquals(0, DBDaoFileInfo.instant(app()).getByLinkId("202").size());
        assertEquals(R.drawable.icon_download, iconOf(row(a, position), R.id.mycourse_state_iv));
    }
}

package com.allanor.nettrmp.android.tk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.nettrmp.android.AppTest;
import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.tk.TKDetailActivity;
import com.allanor.nettrmp.android.db.DBDaoTKDetail;
import com.allanor.nettrmp.android.model.DownloadState;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.TKDetail;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the bank tests share: reading and working the bank screens. */
public abstract class BankTestBase extends AppTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.common_lv)).getRefreshableView();
    }

    /** The row at a list position (position 0 is the list's header), as the adapter draws it now. */
    static View row(Activity a, int position) {
        ListView lv = list(a);
        return lv.getAdapter().getView(position, null, lv);
    }

    /** The names of the banks the list rows show. */
    static List<String> names(Activity a) {
        ListAdapter ad = list(a).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            if (ad.getItem(i) instanceof TKDetail) {
                names.add(((TKDetail) ad.getItem(i)).getTkname());
            }
        }
        return names;
    }

    /** Drags the list down from its top and lets go. */
    public static void pull(Activity a) {
        pull(a.findViewById(R.id.common_lv));
    }

    public static void pull(View p) {
        long t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    static int iconOf(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static EDownloadState state(String tkid) {
        return DownloadState.GetDownloadState(app(), tkid);
    }

    static int progress(String tkid) {
        return DBDaoTKDetail.instant(app()).getByID(tkid).getDownloadProgress(app());
    }

    /** Opens the bank's detail screen and taps its download button once the detail is shown. */
    static TKDetailActivity download(String tkid) throws Exception {
        Intent i = new Intent(app(), TKDetailActivity.class).putExtra("data", tkid);
        TKDetailActivity d = Robolectric.buildActivity(TKDetailActivity.class, i).setup().get();
        TextView title = d.findViewById(R.id.tktitle);
        idleUntil(() -> title.length() > 0);
        d.findViewById(R.id.btn_tkdownload).performClick();
        return d;
    }

    /** Turns the question pager to question n (from 1) and returns that question's page. */
    public static View questionPage(ViewPager pager, int n) {
        pager.setCurrentItem(n - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (((TextView) p.findViewById(R.id.question_title)).getText().toString().matches("(?s).*）" + n + "\\..*")) {
                return p;
            }
        }
        throw new AssertionError("no page for question " + n);
    }

    /** Taps the options of a question page, 0 = A. */
    public static void tap(View page, int... options) {
        ListView lv = page.findViewById(R.id.options_lv);
        for (int o : options) {
            lv.performItemClick(lv.getAdapter().getView(o, null, lv), o, o);
        }
    }

}

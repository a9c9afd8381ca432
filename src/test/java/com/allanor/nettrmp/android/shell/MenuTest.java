/*
 * Robolectric tests for MenuActivity's tab buttons, HomePageActivity's module tiles and slide
 * show, and the app-use rows written through DBDaoAppUseInfo. The log state is shared through the
 * static MenuActivity.thisAppUseInfo, which menu() clears before each build, and the last test
 * edits its end time to steer the repeating update. Tile clicks depend on the network state in
 * UserSetting: 4, reached through NetBroadcastReceiver.checkNetWorkState, opens screens, while 1
 * only shows an offline toast.
 */
package com.allanor.nettrmp.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.nettrmp.android.AppTest;
import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.course.CourseActivity;
import com.allanor.nettrmp.android.activity.menu.HomePageActivity;
import com.allanor.nettrmp.android.activity.menu.MenuActivity;
import com.allanor.nettrmp.android.activity.message.MessageActivity;
import com.allanor.nettrmp.android.activity.more.MoreActivity;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoAppUseInfo;
import com.allanor.nettrmp.android.model.AppUseInfo;
import com.allanor.nettrmp.android.service.NetBroadcastReceiver;
import com.allanor.nettrmp.android.util.MyTimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The main menu, its home tab and the app-use log it keeps. */
public class MenuTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MenuActivity menu() {
        // thisAppUseInfo is static and outlives activity instances, so it is cleared here to keep
        // a record from an earlier activity out of the new menu's log.
        MenuActivity.thisAppUseInfo = null;
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /**
     * This consumes the next started intent; callers must have started an activity first, or
     * getComponent is called on null.
     */
    private static String className(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void radioButtonsShowTheirTabs() throws Exception {
        signIn("test", "123456");
        MenuActivity menu = menu();
        // These are parallel arrays: the button at index i must select tab tabs[i]. Home comes
        // last, so the loop also checks switching back to tab 0 from tab 3.
        int[] radios = {R.id.taskRB, R.id.courseRB, R.id.tkRB, R.id.homepageRB};
        int[] tabs = {1, 2, 3, 0};
        for (int i = 0; i < radios.length; i++) {
            menu.findViewById(radios[i]).performClick();
            assertEquals(tabs[i], menu.getTabHost().getCurrentTab());
        }
    }

    @Test
    public void homeTilesShowTheModuleListAndOpenTheirScreens() throws Exception {
        signIn("test", "123456");
        // The test triggers the network check and waits for state 4, the state in which the tiles
        // open their screens.
        NetBroadcastReceiver.checkNetWorkState(app);
        idleUntil(() -> UserSetting.instant(app).getNetWorkState() == 4);
        // The controller is kept so the test can take the screen through pause, stop and destroy
        // at the end.
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity home = controller.get();
        // The tiles, names and icons are matched by position rather than by view id: the sixth
        // tile, togengduo, carries the message entry and opens MessageActivity below.
        int[] tiles = {R.id.tokecheng, R.id.totiku, R.id.towenjuan, R.id.tokaoshi, R.id.toxiaoxi, R.id.togengduo};
        String[] names = {"课程中心", "任务中心", "题库中心", "考试中心", "问卷测评", "消息中心"};
        int[] icons = {R.drawable.course_i, R.drawable.task_i, R.drawable.tk_i, R.drawable.exam_i,
                R.drawable.survey_i, R.drawable.message_i};
        for (int i = 0; i < tiles.length; i++) {
            ViewGroup tile = home.findViewById(tiles[i]);
            for (int c = 0; c < tile.getChildCount(); c++) {
                if (tile.getChildAt(c) instanceof ImageView) {
                    // getCreatedFromResId tells which drawable resource built the image, so the
                    // icon is checked without comparing bitmaps.
                    assertEquals(icons[i], shadowOf(((ImageView) tile.getChildAt(c)).getDrawable()).getCreatedFromResId());
                } else {
                    assertEquals(names[i], ((TextView) tile.getChildAt(c)).getText().toString());
                }
            }
        }
        home.findViewById(R.id.tokecheng).performClick();
        assertEquals(CourseActivity.class.getName(), className(home));
        home.findViewById(R.id.togengduo).performClick();
        assertEquals(MessageActivity.class.getName(), className(home));
        home.findViewById(R.id.right_actionbar).performClick();
        assertEquals(MoreActivity.class.getName(), className(home));

        // At state 1 the same tile shows the offline toast and starts nothing, which the null
        // check confirms.
        UserSetting.instant(app).setNetWorkState(1);
        home.findViewById(R.id.tokecheng).performClick();
        assertEquals("离线模式下无法进入：当前没有网络连接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Once the screen is gone, its slide show stops turning.
        ViewPager slides = home.findViewById(R.id.viewpager);
        controller.pause().stop().destroy();
        // Advancing the main looper clock by six seconds runs any page turn posted within that
        // time; the pager staying at item 0 shows none ran after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, slides.getCurrentItem());
    }

    @Test
    public void appUseLogExtendsItsRowThenStartsANewOneAfterTenIdleMinutes() throws Exception {
        signIn("test", "123456");
        // Building the menu inserts the first log row for the signed-in user and base URL, with
        // newadd 1.
        menu();
        DBDaoAppUseInfo dao = DBDaoAppUseInfo.instant(app);
        List<AppUseInfo> rows = dao.getALL();
        assertEquals(1, rows.size());
        assertEquals("test", rows.get(0).getUsername());
        assertEquals(baseUrl, rows.get(0).getCompanyurl());
        assertEquals(1, rows.get(0).getNewadd());

        // Setting the end time back to getNow(-5), inside the ten-minute idle limit the test name
        // gives, and saving it means the next tick extends this row: one row remains, ending after
        // getNow(-1).
        MenuActivity.thisAppUseInfo.setEndtime(MyTimeUtils.getNow(-5));
        dao.update(MenuActivity.thisAppUseInfo);
        // Idling for ten seconds of looper time gives the menu's repeating update a chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        rows = dao.getALL();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getEndtime().after(MyTimeUtils.getNow(-1)));

        String first = rows.get(0).getLogid();
        // Only the in-memory record is aged here, past the limit; after the tick the old row has
        // newadd 0 and a second row, the new thisAppUseInfo, has newadd 1.
        MenuActivity.thisAppUseInfo.setEndtime(MyTimeUtils.getNow(-11));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, dao.getByID(first).getNewadd());
        assertEquals(2, dao.getALL().size());
        assertEquals(1, dao.getByID(MenuActivity.thisAppUseInfo.getLogid()).getNewadd());
    }
}

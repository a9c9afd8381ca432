/*
 * Robolectric tests for MoreActivity, the settings screens it opens (organisation, question banks,
 * password, course and task management) and logging out. The @Before method signs in and stores a
 * name, a company, one course, one task and one bank with two questions, so every clearing action
 * has data to remove. The helpers build a screen with an int "data" extra, click the positive
 * button of the latest MyAlertDialog, click a view and return the intent it started, and wait for
 * the update dialog. Answers that need the server are awaited with idleUntil; checks made locally
 * are asserted at once.
 */
package com.allanor.nettrmp.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.nettrmp.android.AppTest;
import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.activity.more.MoreActivity;
import com.allanor.nettrmp.android.activity.more.MoreNetActivity;
import com.allanor.nettrmp.android.activity.more.MorePwdActivity;
import com.allanor.nettrmp.android.activity.more.MoreTKActivity;
import com.allanor.nettrmp.android.activity.more.MoreTaskActivity;
import com.allanor.nettrmp.android.activity.pointtest.PointTestActivity;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoCourseDetail;
import com.allanor.nettrmp.android.db.DBDaoQuestionItem;
import com.allanor.nettrmp.android.db.DBDaoTKDetail;
import com.allanor.nettrmp.android.db.DBDaoTaskDetail;
import com.allanor.nettrmp.android.model.CourseDetail;
import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.model.TKDetail;
import com.allanor.nettrmp.android.model.TaskDetail;
import com.allanor.nettrmp.android.service.NetBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The More screen and the settings screens it opens, and logging out. */
public class MoreTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit runs this before each test, so every test starts from the same signed-in user and
     * stored rows.
     */
    @Before
    public void signInWithStoredData() throws Exception {
        signIn("test", "123456");
        UserSetting.instant(app).setRealname("张测试");
        UserSetting.instant(app).setCompany("培训中心");
        CourseDetail course = new CourseDetail();
        course.setCourseid("101");
        DBDaoCourseDetail.instant(app).add(course);
        TaskDetail task = new TaskDetail();
        task.setRecid("301-0");
        task.setTaskid("301");
        DBDaoTaskDetail.instant(app).add(task);
        TKDetail bank = new TKDetail();
        bank.setTkid("201");
        DBDaoTKDetail.instant(app).add(bank);
        // Both questions are linked to bank 201; q2, with isRight 2, is the one the wrong-answer
        // clearing must set back to 1.
        for (int i = 1; i <= 2; i++) {
            Question q = new Question();
            q.setRecid("q" + i);
            q.setLinkId("201");
            q.setIsRight(i);
            DBDaoQuestionItem.instant(app).add(q);
        }
    }

    /**
     * The "data" extra picks the mode of a screen: MoreTaskActivity manages courses with 1 and
     * tasks with 2, and MoreActivity gets 0.
     */
    private static <T extends Activity> T open(Class<T> screen, int data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", data);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks the confirm button of the latest MyAlertDialog and returns its message. */
    private static String confirm() {
        // The latest dialog must contain R.id.message, or the cast dereferences null; checkUpdate
        // waits until this holds.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        dialog.findViewById(R.id.positiveButton).performClick();
        return message;
    }

    private static Intent next(Activity a, int view) {
        a.findViewById(view).performClick();
        // This returns null when the click started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void moreShowsUserAndOpensItsRowsAndOtherModules() throws Exception {
        // State 4 is reached before More opens, as in the home tiles test.
        NetBroadcastReceiver.checkNetWorkState(app);
        idleUntil(() -> UserSetting.instant(app).getNetWorkState() == 4);
        MoreActivity more = open(MoreActivity.class, 0);
        assertEquals("张测试", ((TextView) more.findViewById(R.id.more_name)).getText().toString());
        assertEquals("培训中心", ((TextView) more.findViewById(R.id.more_danwei)).getText().toString());

        assertEquals(MoreNetActivity.class.getName(), next(more, R.id.more_net).getComponent().getClassName());
        assertEquals(MoreTKActivity.class.getName(), next(more, R.id.more_tk).getComponent().getClassName());
        assertEquals(MorePwdActivity.class.getName(), next(more, R.id.more_pwd).getComponent().getClassName());
        Intent tasks = next(more, R.id.more_task);
        assertEquals(MoreTaskActivity.class.getName(), tasks.getComponent().getClassName());
        // more_task carries data 2; more_course carries data 1, the course mode used with
        // MoreTaskActivity further down.
        assertEquals(2, tasks.getIntExtra("data", 0));
        assertEquals(1, next(more, R.id.more_course).getIntExtra("data", 0));

        // The sixth child of the settings list is expected to be the 闯关学习 row, which opens
        // PointTestActivity; the index relies on the rows before it staying in place.
        TextView other = (TextView) ((LinearLayout) more.findViewById(R.id.more_settinglist)).getChildAt(5);
        assertEquals("闯关学习", other.getText().toString());
        other.performClick();
        assertEquals(PointTestActivity.class.getName(),
                shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCheckOffersNewerVersionElseSaysLatest() throws Exception {
        MoreActivity more = open(MoreActivity.class, 0);
        // The first check finds the server's 1.1.0 newer than the installed version; confirming
        // opens an ACTION_VIEW intent for the update page on the server's port.
        checkUpdate(more);
        assertTrue(confirm().startsWith("发现新版本：1.1.0"));
        Intent view = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:" + server.port() + "/files/update.html", view.getDataString());

        // Raising the installed versionCode to 2 in the shadow package manager makes the same
        // check report that the app is already the latest version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        checkUpdate(more);
        assertEquals("当前已是最新版本了", confirm());
    }

    /** Taps "check for update" and waits for its MyAlertDialog (the progress dialog comes first). */
    private static void checkUpdate(MoreActivity more) throws InterruptedException {
        // The dialog showing before the tap is recorded so the wait below only accepts a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.more_verson).performClick();
        // A progress dialog opens first and has no R.id.message view, so a new dialog alone is not
        // enough to end the wait.
        idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
    }

    @Test
    public void passwordChangeRefusesBadInputThenChangesItAtTheStandIn() throws Exception {
        MorePwdActivity pwd = open(MorePwdActivity.class, 0);
        // The local checks run in order: an empty confirmation is refused before a mismatch is
        // looked at, and both toasts are set without idling.
        fill(pwd, "123456", "abc", "");
        assertEquals("请将新旧密码填写完整", ShadowToast.getTextOfLatestToast());
        fill(pwd, "123456", "abc", "abd");
        assertEquals("新密码不一致", ShadowToast.getTextOfLatestToast());
        // A wrong old password is only caught by the server, so this case and the success case
        // wait for their toasts.
        fill(pwd, "111111", "abc", "abc");
        idleUntil(() -> "原始密码错误".equals(ShadowToast.getTextOfLatestToast()));
        fill(pwd, "123456", "abc", "abc");
        idleUntil(() -> "修改成功,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
        // The server now answers the new password with status 0, which shows the change reached
        // it.
        assertTrue(post("Login/login", "username=test&password=abc").contains("\"status\":0"));
    }

    private static void fill(MorePwdActivity pwd, String old, String fresh, String again) {
        ((EditText) pwd.findViewById(R.id.old_et)).setText(old);
        ((EditText) pwd.findViewById(R.id.new_et)).setText(fresh);
        ((EditText) pwd.findViewById(R.id.renew_et)).setText(again);
        pwd.findViewById(R.id.btn_pwd).performClick();
    }

    @Test
    public void bankSettingsClearWrongAnswersAndBanksAndStoreToggles() throws Exception {
        MoreTKActivity tk = open(MoreTKActivity.class, 0);
        DBDaoQuestionItem questions = DBDaoQuestionItem.instant(app);
        // Confirming the clear-errors dialog resets q2's isRight to 1 asynchronously.
        tk.findViewById(R.id.clear_error).performClick();
        assertEquals("确认清除所有错题?", confirm());
        idleUntil(() -> questions.getByID("q2").getIsRight() == 1);

        // Clearing banks removes both the bank row and its questions.
        tk.findViewById(R.id.clear_tk).performClick();
        assertEquals("确认清除题库?", confirm());
        idleUntil(() -> DBDaoTKDetail.instant(app).getALL().isEmpty() && questions.getALL().isEmpty());

        // One click on each switch leaves both stored settings true.
        tk.findViewById(R.id.clear_record).performClick();
        tk.findViewById(R.id.auto_jump).performClick();
        assertTrue(UserSetting.instant(app).getClearRecord());
        assertTrue(UserSetting.instant(app).getAutoJump());
    }

    @Test
    public void courseAndTaskManagementClearTheirStoredItems() throws Exception {
        // In course mode (data 1) only courses are removed; the single task row survives.
        open(MoreTaskActivity.class, 1).findViewById(R.id.clear_task).performClick();
        assertEquals("确认清除所有课程?", confirm());
        idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DBDaoCourseDetail.instant(app).getALL().isEmpty());
        assertEquals(1, DBDaoTaskDetail.instant(app).getALL().size());

        // The toast is reset so the wait below cannot match the earlier deleted toast.
        ShadowToast.reset();
        open(MoreTaskActivity.class, 2).findViewById(R.id.clear_task).performClick();
        assertEquals("确认清除所有任务?", confirm());
        idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DBDaoTaskDetail.instant(app).getALL().isEmpty());
    }

    @Test
    public void logoutClearsUserAndTablesAndOpensLogin() throws Exception {
        MoreActivity more = open(MoreActivity.class, 0);
        // Confirming the logout runs without idling: the token and password become empty, the user
        // name stays, the course and bank tables are emptied, Login is started and More finishes.
        more.findViewById(R.id.btn_cancel).performClick();
        assertTrue(confirm().startsWith("确认注销"));
        assertEquals("", UserSetting.instant(app).getTokenID());
        assertEquals("", UserSetting.instant(app).getPassword());
        assertEquals("test", UserSetting.instant(app).getUsername());
        assertTrue(DBDaoCourseDetail.instant(app).getALL().isEmpty());
        assertTrue(DBDaoTKDetail.instant(app).getALL().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        assertTrue(more.isFinishing());
    }
}

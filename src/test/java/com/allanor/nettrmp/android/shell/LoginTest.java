/*
 * Robolectric tests that drive LoginActivity and MoreNetActivity against the server inherited from
 * AppTest, checking what ends up in UserSetting after each step. Most tests first write a base URL
 * and a network state into UserSetting, because the activity reads them on setup and on every
 * click: state 0 lets a login reach the server, while state 2 refuses it at once. The private
 * login helper builds a fresh activity per attempt, and replies that arrive asynchronously are
 * awaited with idleUntil before anything is asserted.
 */
package com.allanor.nettrmp.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.allanor.nettrmp.android.AppTest;
import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.activity.menu.MenuActivity;
import com.allanor.nettrmp.android.activity.more.MoreNetActivity;
import com.allanor.nettrmp.android.common.UserSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing the organisation and logging in. */
public class LoginTest extends AppTest {

    private UserSetting setting() {
        return UserSetting.instant(RuntimeEnvironment.getApplication());
    }

    /**
     * A new activity on each call keeps text, toasts and started intents from one attempt out of
     * the next; checks made locally show their toast as soon as this returns, while server replies
     * still need idleUntil.
     */
    private LoginActivity login(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void organisationChosenFromVendorListIsSavedAndChecked() throws Exception {
        // No base URL is written first, unlike the other tests, and setup alone starts
        // MoreNetActivity; getNextStartedActivity also removes that intent from the queue.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MoreNetActivity.class.getName(), next.getComponent().getClassName());

        // Passing the captured intent gives MoreNetActivity the same extras that LoginActivity
        // sent.
        MoreNetActivity net = Robolectric.buildActivity(MoreNetActivity.class, next).setup().get();
        TableLayout table = net.findViewById(R.id.tablelayout_select_main);
        // The rows arrive asynchronously, so the test waits for exactly two before reading them:
        // index 0 is the first organisation, and its branch entry is only required to be in the
        // stored company list.
        idleUntil(() -> table.getChildCount() == 2);
        assertEquals("示例培训平台", ((TextView) table.getChildAt(0)).getText().toString());
        assertTrue(setting().getCompanyList().contains("示例培训平台（分站）"));

        // Selecting row 0 and then saving writes baseUrl, shows the saved toast and finishes the
        // screen, all before any idling.
        table.getChildAt(0).performClick();
        net.findViewById(R.id.btn_net_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(baseUrl, setting().getBaseUrl());
        assertTrue(net.isFinishing());
        // Robolectric reports a mobile network: the check against Login/GetModules makes it 4.
        idleUntil(() -> setting().getNetWorkState() == 4);
        // Joining with "|" checks both the order and the content of the main-page modules in one
        // assertion; pointTest is kept apart in the other-module list.
        assertEquals("course|task|tk|exam|survey|message", String.join("|", setting().getMainPage()));
        assertEquals("pointTest", String.join("|", setting().getOtherModuleList()));
    }

    @Test
    public void loginWithStandInUserOpensMenuAndStoresTheUser() throws Exception {
        // A base URL and state 0 are set before setup so the activity skips the organisation step
        // seen above and sends the login.
        setting().setBaseUrl(baseUrl);
        setting().setNetWorkState(0);
        LoginActivity login = login("test", "123456");
        // peekNextStartedActivity polls without consuming the intent, so the
        // getNextStartedActivity call below still finds it.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MenuActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(setting().getTokenID().isEmpty());
        assertEquals("张测试", setting().getRealname());
        assertEquals("培训中心", setting().getCompany());
        assertEquals("test", setting().getUsername());
        assertEquals("123456", setting().getPassword());
        // Only the suffix is compared, because the start of the head URL depends on the server
        // address and port.
        assertTrue(setting().getHeadUrl().endsWith("/files/intro.png"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordAndTogglesPasswordView() throws Exception {
        setting().setBaseUrl(baseUrl);
        setting().setNetWorkState(0);
        // An empty user name is refused before any request is made: no activity is started and the
        // toast is already set on return.
        assertNull(shadowOf(login("", "123456")).getNextStartedActivity());
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // The returned activity is not needed; only the empty-password toast is checked.
        login("test", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        LoginActivity wrong = login("test", "654321");
        // A wrong password is rejected by the server, so the test waits for its toast; the stored
        // token then stays the empty string.
        idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertEquals("", setting().getTokenID());

        EditText pwd = wrong.findViewById(R.id.et_pwd);
        // The field starts masked (text class plus password variation); each click on iv_pwd
        // switches between masked and plain text, so two clicks bring back the starting type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        wrong.findViewById(R.id.iv_pwd).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, pwd.getInputType());
        wrong.findViewById(R.id.iv_pwd).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());

        // With network state 2 the login is refused locally with the cannot-connect toast, which
        // is asserted without idling.
        setting().setNetWorkState(2);
        login("test", "123456");
        assertEquals("不能连接服务器", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloginModeLogsInAtOnceAndReturnsItsFlag() throws Exception {
        // Signing in first stores a token, so a relogin can be detected by the token changing.
        signIn("test", "123456");
        String oldToken = setting().getTokenID();
        // The extra login=2 selects relogin mode: with no clicks the activity logs in using the
        // stored user, sets result code 2, finishes and starts nothing else.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login", 2);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idleUntil(login::isFinishing);
        assertEquals(2, shadowOf(login).getResultCode());
        assertFalse(oldToken.equals(setting().getTokenID()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

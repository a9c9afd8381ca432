package com.allanor.nettrmp.android;

import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.*;
import com.allanor.nettrmp.android.manage.ActivityManager;
import com.allanor.nettrmp.android.net.BaseNetAgent;
import com.allanor.nettrmp.android.net.NetRequestUtil;
import com.allanor.nettrmp.android.service.NetBroadcastReceiver;
import com.allanor.nettrmp.android.service.NetTrmpService;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. Robolectric gives every test a new Application while the app's own
 * singletons (one per process on a device) would keep the first one: they are cleared first.
 * Each test has its own stand-in server; the JVM's proxy settings send the code's outside hosts to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final Class<?>[] SINGLETONS = {UserSetting.class, BaseNetAgent.class, NetRequestUtil.class,
            NetTrmpService.class, ActivityManager.class, DBDaoTKProgress.class, DBDaoAppUseInfo.class,
            DBDaoDownloadState.class, DBDaoFileInfo.class, DBDaoCourseWareTestResult.class, DBDaoCourseDetail.class,
            DBDaoTKDetail.class, DBDaoQuestionItem.class, DBDaoStudyProgress.class, DBDaoSectionItem.class,
            DBDaoTaskProgress.class, DBDaoTaskDetail.class, DataDBOpenHelper.class, DBDaoClassBase.class,
            NetBroadcastReceiver.class};

    protected StubServer server;
    protected String baseUrl;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start("127.0.0.1", 0);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        baseUrl = "http://127.0.0.1:" + server.port() + "/Api/";
    }

    /** Download and upload threads end before the server stops and the next test clears the singletons. */
    @After
    public void stopServer() throws InterruptedException {
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith("com.allanor.nettrmp.android.service.")));
        server.stop();
    }

    /** What a login leaves behind: organisation, network state, account, password and token. */
    protected void signIn(String account, String password) throws Exception {
        UserSetting setting = UserSetting.instant(org.robolectric.RuntimeEnvironment.getApplication());
        setting.SetIsFirst(false);
        setting.setBaseUrl(baseUrl);
        setting.setNetWorkState(0);
        setting.setUsername(account);
        setting.setPassword(password);
        String reply = post("Login/login", "username=" + account + "&password=" + password);
        setting.setTokenID(com.google.gson.JsonParser.parseString(reply).getAsJsonObject()
                .getAsJsonObject("data").get("tokenid").getAsString());
    }

    protected String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs the main looper until the condition holds: network replies arrive on other threads. The
     * wait is counted in real sleeps, as Robolectric's clock stands still.
     */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The screen that an activity opened last, checked to be the given one. */
    protected static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Checks the app's confirm dialog's question and confirms. */
    protected static void confirm(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, text(d.findViewById(android.R.id.content), R.id.message));
        d.findViewById(R.id.positiveButton).performClick();
    }

    /** The current page: the pager lays page n out at n widths. */
    protected static View page(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    @Before
    public void clearSingletons() throws Exception {
        for (Class<?> c : SINGLETONS) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && (f.getType() == c || f.getType() == DataDBOpenHelper.class || f.getType() == WeakReference.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}

/*
 * Covers the first screens of the app. MainActivity, after its delay, starts WelcomeActivity on a
 * first run, and starts MenuActivity once the first-run flag is cleared and a token is saved. The
 * welcome guide shows its start button only on the last page; tapping it clears the flag and opens
 * login.
 */
package com.allanor.nettrmp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.activity.menu.MenuActivity;
import com.allanor.nettrmp.android.common.UserSetting;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The app's start: the splash, the welcome guide and the menu with a saved token. */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsWelcomeThenSavedTokenShowsMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs 1.6 s of simulated time, so the splash screen's delayed navigation fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Both values are saved through UserSetting, so the second MainActivity sees a returning,
        // signed-in user.
        UserSetting.instant(main).SetIsFirst(false);
        UserSetting.instant(main).setTokenID("token");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent menu = shadowOf(again).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());

        // The menu is built from the exact intent MainActivity started, as a real launch would
        // deliver it.
        MenuActivity menuActivity = Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
        // Robolectric starts no embedded activities in a TabActivity: the tab itself is checked.
        assertEquals(0, menuActivity.getTabHost().getCurrentTab());
    }

    @Test
    public void welcomeGuideShowsStartOnLastPageAndOpensLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View start = welcome.findViewById(R.id.bt_start);
        ViewPager pager = welcome.findViewById(R.id.vp_welcome);
        assertEquals(View.INVISIBLE, start.getVisibility());
        // Index 2 is the last guide page; moving there must reveal the start button.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // The tap saves the first-run flag as false, so the next start skips the guide.
        assertFalse(UserSetting.instant(welcome).getIsFirst());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}

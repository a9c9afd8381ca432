package com.allanor.nettrmp.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as the launcher does (README: mvn -B test -Dtest=AppRun), against the stand-in server,
 * and prints each screen it opens. Its name keeps it out of the test suite.
 */
public class AppRun extends AppTest {

    @Test
    public void run() {
        System.out.println("stand-in server on 127.0.0.1:" + server.port());
        Intent next = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        while (next != null) {
            Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

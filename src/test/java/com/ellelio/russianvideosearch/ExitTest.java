/*
 * Drives the back key on the search tab of both themes through the quit path. A first press only
 * shows a warning toast. A second press within the window starts MainFragmentActivity with
 * quit_app and finishes the current activity. assertQuitIsRequested reads the next activity the
 * application started, so each test idles the main looper first to let posted work run.
 */
package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ellelio.russianvideosearch.activity.ClassicFragmentActivity;
import com.ellelio.russianvideosearch.activity.MainFragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Two back presses on the search tab quit, and the notification goes with them. */
public class ExitTest extends AppTestBase {

    /**
     * Consumes the next started intent and requires it to target MainFragmentActivity with
     * quit_app set. If no intent was started, the test fails on the null.
     */
    private void assertQuitIsRequested() {
        Intent quit = shadowOf(app).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), quit.getComponent().getClassName());
        assertTrue(quit.getBooleanExtra("quit_app", false));
    }

    @Test
    public void modernQuitsOnASecondPressWithinFiveSecondsAndDismissesTheNotification() {
        // Notifications are switched on both in the stored preferences and in the field the app
        // reads, and the launch must then show exactly one.
        app.sharedPreferencesEditor.putBoolean("notification_preference", true).commit();
        app.notificationPref = true;
        MainFragmentActivity main = launchModern().get();
        settle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        main.onBackPressed();
        assertEquals("Press again to exit...", ShadowToast.getTextOfLatestToast());
        // Six seconds is past the five-second window, so the press below counts as a first press
        // again and only warns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("one press only warns", shadowOf(app).getNextStartedActivity());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertQuitIsRequested();
        assertTrue(main.isFinishing());
        // Quitting must also remove the notification shown at launch.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void classicQuitsOnASecondPressOnSearchAfterASiteTabReturnsToSearch() {
        ClassicFragmentActivity classic = launchClassic();
        // Visiting a site tab first checks that back there returns to search and does not count
        // toward quitting.
        classic.getWindow().getDecorView().findViewWithTag("youtube").performClick();
        settle();
        classic.onBackPressed();
        settle();
        assertEquals("search", app.currentTab);
        assertFalse(classic.getSupportFragmentManager().findFragmentByTag("search").isDetached());

        classic.onBackPressed();
        assertFalse(classic.isFinishing());
        classic.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertQuitIsRequested();
        assertTrue(classic.isFinishing());
    }
}

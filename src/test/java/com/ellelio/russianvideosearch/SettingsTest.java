/*
 * Opens the settings activity under Robolectric and flips its check boxes directly. It then checks
 * the side effects: the notifications the manager has posted, the app's flags and stored
 * preferences, and whether a key press vibrates. The vibration test launches the classic activity
 * first because it needs the search tab's keyboard to press.
 */
package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.TwoStatePreference;

import com.ellelio.russianvideosearch.activity.MainFragmentActivity;
import com.ellelio.russianvideosearch.activity.PreferenceHelperActivity;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Settings and the shortcut notification. */
public class SettingsTest extends AppTestBase {

    /**
     * Looks a preference up by key on the settings screen; a key that isn't there gives null,
     * which fails only when the test uses the result.
     */
    private static TwoStatePreference box(PreferenceHelperActivity settings, String key) {
        return (TwoStatePreference) settings.getPreferenceScreen().findPreference(key);
    }

    @Test
    public void theNotificationBoxPostsAndRemovesTheShortcutNotificationWhichOpensTheApp() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PreferenceHelperActivity settings = Robolectric.buildActivity(PreferenceHelperActivity.class).setup().get();
        CheckBoxPreference notification = (CheckBoxPreference) box(settings, "notification_preference");

        notification.setChecked(true);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shortcut = shadowOf(manager).getAllNotifications().get(0);
        assertTrue((shortcut.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(shortcut.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(app.notificationPref);

        // Unchecking has to cancel the notification and store false; the default of true in
        // getBoolean makes a missing value fail the check as well.
        notification.setChecked(false);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertFalse(app.sharedPreferences.getBoolean("notification_preference", true));
    }

    @Test
    public void theVibrationSwitchTurnsKeyVibrationOffAndOn() {
        launchClassic();
        settle();
        PreferenceHelperActivity settings = Robolectric.buildActivity(PreferenceHelperActivity.class).setup().get();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(box(settings, "vibration_preference").isChecked());

        // Vibration goes off first: a key press must then leave the vibrator idle, and once it is
        // back on a press must vibrate for 25 milliseconds.
        box(settings, "vibration_preference").setChecked(false);
        press(SearchFragmentTab.rKeyboardView, 41);
        assertFalse(shadowOf(vibrator).isVibrating());

        box(settings, "vibration_preference").setChecked(true);
        press(SearchFragmentTab.rKeyboardView, 41);
        assertEquals(25, shadowOf(vibrator).getMilliseconds());
    }
}

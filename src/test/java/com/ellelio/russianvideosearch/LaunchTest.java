/*
 * Launches MainFragmentActivity as the launcher does and with the quit_app extra. Each test checks
 * what the activity sets, what it starts and whether it finishes. It also reads the backup agent
 * from the package's application info.
 */
package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.ellelio.russianvideosearch.activity.ClassicFragmentActivity;
import com.ellelio.russianvideosearch.activity.MainFragmentActivity;
import com.ellelio.russianvideosearch.helpers.BackupAgentHelper;
import com.ellelio.russianvideosearch.helpers.Device;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Launch and backup. */
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherStartsMainWhichSetsTheDeviceAndHandsClassicOff() throws Exception {
        // The launch intent comes from the package manager, so this also checks which activity is
        // declared as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, launch).setup().get();

        assertTrue(main.getApplication() instanceof ApplicationContext);
        assertEquals(Device.DeviceType.Regular_Phone, Device.DEVICE_TYPE);
        Intent handOff = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassicFragmentActivity.class.getName(), handOff.getComponent().getClassName());
        // A second started activity would mean the hand-off ran twice.
        assertEquals("one hand-off", null, shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aLaunchCarryingQuitAppFinishesAtOnce() {
        Intent quit = new Intent(app, MainFragmentActivity.class).putExtra("quit_app", true);
        // Only create runs here: a quit launch must finish at that point without starting
        // anything.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, quit).create().get();

        assertTrue(main.isFinishing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backupAgentHelperIsTheBackupAgent() throws Exception {
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
        // Compares against the backup agent declared for the application.
        assertEquals(BackupAgentHelper.class.getName(), info.backupAgentName);
    }
}

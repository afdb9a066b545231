/*
 * Backup agent that, on creation, registers one SharedPreferencesBackupHelper under the key
 * RVS_PREFS, so Android backup saves and restores the three shared-preferences files whose names
 * the constants hold.
 */
package com.ellelio.russianvideosearch.helpers;

import android.app.backup.SharedPreferencesBackupHelper;

public class BackupAgentHelper extends android.app.backup.BackupAgentHelper {

    // A key to uniquely identify the set of backup data
    public static final String PREFS_BACKUP_KEY = "RVS_PREFS";
    private static final String PREFS_NOTIFICATION = "notification_preference";
    private static final String PREFS_VIBRATION = "vibration_preference";
    private static final String PREFS_HYBRID_TYPE = "HYBRID_TYPE";

    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS_NOTIFICATION,
                PREFS_VIBRATION, PREFS_HYBRID_TYPE);
        addHelper(PREFS_BACKUP_KEY, helper);
    }
}

/*
 * Builds the settings screen in code and copies changes into the app-wide preferences kept by
 * ApplicationContext. onCreate builds the hierarchy once. onResume and onPause register and
 * unregister the activity as a change listener, so changes are handled only while the screen is in
 * front. The notification and vibration toggles reach onSharedPreferenceChanged, which applies
 * each value, saves it through ApplicationContext's editor and flags the data for backup. The
 * theme list takes a separate path: its own change listener writes THEME directly.
 */
package com.ellelio.russianvideosearch.activity;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.helpers.Device;

public class PreferenceHelperActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	@Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(createPreferenceHierarchy());
    }

    @Override protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so no callback arrives while the activity is
        // paused.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    private PreferenceScreen createPreferenceHierarchy() {
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        // Inline preferences
        PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
        root.addPreference(inlinePrefCat);

        // Add 'notification' preference
        CheckBoxPreference checkboxPrefNotification = new CheckBoxPreference(this);
        // This key is the one onSharedPreferenceChanged matches to turn notifications on or off.
        checkboxPrefNotification.setKey("notification_preference");
        checkboxPrefNotification.setTitle(R.string.notification_title_checkbox_preference);
        checkboxPrefNotification.setSummary(R.string.notification_summary_checkbox_preference);
        inlinePrefCat.addPreference(checkboxPrefNotification);
        
        // Google TV devices get no vibration toggle at all.
        if (Device.DEVICE_TYPE == Device.DeviceType.Google_TV) {
        	// do nothing
        } else {
        	// SwitchPreference is only created on API 11 or newer. Older devices get a checkbox
        	// under the same key, so the change handler treats both the same way.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		SwitchPreference switchPref = new SwitchPreference(this);
        		switchPref.setKey("vibration_preference");
        		switchPref.setTitle(R.string.vibration_title_switch_preference);
        		switchPref.setSummary(R.string.vibration_summary_switch_preference);
        		switchPref.setChecked(true);
        		inlinePrefCat.addPreference(switchPref);
        	} else {
        		// Add 'vibration' preference
        		CheckBoxPreference checkboxPrefVibration = new CheckBoxPreference(this);
        		checkboxPrefVibration.setKey("vibration_preference");
        		checkboxPrefVibration.setTitle(R.string.vibration_title_switch_preference);
        		checkboxPrefVibration.setSummary(R.string.vibration_summary_switch_preference);
        		checkboxPrefVibration.setChecked(true);
        		inlinePrefCat.addPreference(checkboxPrefVibration);
        	}
        }
        
        PreferenceCategory themePrefCategory = new PreferenceCategory(this);
        root.addPreference(themePrefCategory);
        
        final ListPreference themesListPref = new ListPreference(this);
        themesListPref.setEntries(R.array.entries_list_preference);
        themesListPref.setEntryValues(R.array.entryvalues_list_preference);
        themesListPref.setDialogTitle(R.string.theme_title_list_preference);
        themesListPref.setKey("themes_preference");
        themesListPref.setTitle(R.string.themes_title_list_preference);
        themesListPref.setSummary(R.string.themes_summary_list_preference);
        // THEME defaults to "Classic" when it is unset. "Classic" selects index 0, and any other
        // stored value selects index 1, the same mapping the listener below uses.
        if (ApplicationContext.getInstance().sharedPreferences.getString("THEME", "Classic").equals("Classic")) {
        	themesListPref.setValueIndex(0);
        } else {
        	themesListPref.setValueIndex(1);
        }
        themePrefCategory.addPreference(themesListPref);
        
        themesListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Only the exact value "Modern" selects the modern theme. Any other value stores
				// "Classic" and index 0.
				if (newValue.equals("Modern")) {
					ApplicationContext.getInstance().sharedPreferencesEditor.putString("THEME", "Modern");
					themesListPref.setValueIndex(1);
				} else {
					ApplicationContext.getInstance().sharedPreferencesEditor.putString("THEME", "Classic");
					themesListPref.setValueIndex(0);
				}
				
				ApplicationContext.getInstance().sharedPreferencesEditor.commit();
				// Returning false tells the framework not to store newValue under this
				// preference's key. The THEME entry and the setValueIndex call above are the only
				// record of the choice.
				return false;
			}
		});
        return root;
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys other than these two skip both branches but still reach the backup request below.
		if (key.equals("notification_preference")) {
			// Read with a default of false. The value is applied first, then copied into
			// ApplicationContext's own editor.
			boolean pref = sharedPreferences.getBoolean(key, false);
			ApplicationContext.getInstance().setupNotification(pref);
			
			ApplicationContext.getInstance().sharedPreferencesEditor.putBoolean(key, pref);
			ApplicationContext.getInstance().sharedPreferencesEditor.commit();
		} else if (key.equals("vibration_preference")) {
			boolean pref = sharedPreferences.getBoolean(key, false);
			ApplicationContext.getInstance().vibrationPref = pref;
			
			ApplicationContext.getInstance().sharedPreferencesEditor.putBoolean(key, pref);
    		ApplicationContext.getInstance().sharedPreferencesEditor.commit();
		}
		// Backup is requested on API 8 or newer after any key change.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { BackupManager.dataChanged(getPackageName()); }
	}
}

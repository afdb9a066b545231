package com.ellelio.russianvideosearch;

import android.app.Application;
import android.app.backup.BackupManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.ellelio.russianvideosearch.adapters.ListAdapter;
import com.ellelio.russianvideosearch.db.SearchesDataSource;
import com.ellelio.russianvideosearch.helpers.AppStore;
import com.ellelio.russianvideosearch.notification.NotificationHelper;
import com.ellelio.russianvideosearch.widgets.Widget4x2Provider;
import com.ellelio.russianvideosearch.widgets.Widget4x4Provider;
import com.google.ads.AdView;

/**
 * The Application class: the app-wide state that every part reaches through getInstance().
 */
public class ApplicationContext extends Application {

	/**
	 * One-shot capitalisation of the next Russian letter, flipped by the Russian shift key.
	 */
	public static boolean DO_CAPITALIZE = false;

	private static ApplicationContext sInstance;

	public SharedPreferences sharedPreferences;
	public SharedPreferences.Editor sharedPreferencesEditor;
	public BackupManager backupManager;
	public SearchesDataSource dataSource;
	public ListAdapter searchListAdapter;

	public String currentTab = "search";
	// Empty until the search tab picks its default keyboard
	public String keyboardType = "";
	public String currentSearch = "";
	public boolean readyToSearch;

	public int hybridColor;
	public boolean vibrationPref;
	public boolean notificationPref;
	public boolean notificationIsShowing;

	/**
	 * Kept in memory: HYBRID_TYPE is also written with "English"/"Russian" by the keyboard
	 * listener just before the shift handler reads the mode.
	 */
	private String mHybridKeyboardMode;

	public static ApplicationContext getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPreferencesEditor = sharedPreferences.edit();
		backupManager = new BackupManager(this);
		dataSource = new SearchesDataSource(this);

		hybridColor = sharedPreferences.getInt("HYBRID_COLOR", Color.RED);
		vibrationPref = sharedPreferences.getBoolean("vibration_preference", true);
		notificationPref = sharedPreferences.getBoolean("notification_preference", false);
		// A fresh install types Cyrillic on the hybrid keyboard
		mHybridKeyboardMode = sharedPreferences.getString("HYBRID_TYPE", "Hybrid_English_To_Russ");
	}

	public String getHybridKeyboardMode() {
		return mHybridKeyboardMode;
	}

	public void setHybridKeyboardMode(String hybridKeyboardMode) {
		mHybridKeyboardMode = hybridKeyboardMode;
	}

	public void setupNotification(boolean showNotification) {
		notificationPref = showNotification;
		if (showNotification) {
			NotificationHelper.setupNotification();
		} else {
			NotificationHelper.dismissNotification();
		}
	}

	/**
	 * Asks both home-screen widgets to update, which makes them read the recent searches again.
	 */
	public void updateHomeScreenWidgets() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		for (Class<?> provider : new Class<?>[] { Widget4x2Provider.class, Widget4x4Provider.class }) {
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, provider);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
					appWidgetManager.getAppWidgetIds(new ComponentName(this, provider)));
			sendBroadcast(intent);
		}
	}

	/**
	 * The free version shows the banner in the tab's layout; a banner already shown stays as it is.
	 */
	public void showAdMobView(LinearLayout adMobLayout, AdView adView) {
		if (AppStore.VERSION_TYPE == AppStore.VersionType.Free && adView.getParent() == null) {
			adMobLayout.addView(adView);
		}
	}
}

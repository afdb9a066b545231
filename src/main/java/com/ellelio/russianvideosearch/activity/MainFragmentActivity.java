/*
 * Hosts the tabbed search screen: when the THEME preference is "Modern" it builds five action-bar
 * tabs, each showing one fragment in the R.id.root container, and otherwise it starts
 * ClassicFragmentActivity. A tab change goes through onTabSelected, which detaches the first
 * attached fragment and calls goToTab to add or reattach the chosen one. onBackPressed,
 * onSaveInstanceState and onCreate use the same tag strings that ApplicationContext.currentTab
 * holds. Leaving the app takes two back presses on the search tab: the second sends message 0 to
 * the static EXIT_HANDLER, which relaunches this activity with "quit_app", and onCreate finishes
 * as soon as it sees that extra. Key events and "key_bindings_event" broadcasts drive the hybrid
 * keyboard and start speech recognition, whose first match is typed into the search tab.
 */
package com.ellelio.russianvideosearch.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.colorpicker.ColorPickerDialogFragment;
import com.ellelio.russianvideosearch.helpers.AppStore;
import com.ellelio.russianvideosearch.helpers.Device;
import com.ellelio.russianvideosearch.keyboards.KeyBindings;
import com.ellelio.russianvideosearch.notification.NotificationHelper;
import com.ellelio.russianvideosearch.tabs.GoogleFragmentTab;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;
import com.ellelio.russianvideosearch.tabs.VKontakteFragmentTab;
import com.ellelio.russianvideosearch.tabs.YandexFragmentTab;
import com.ellelio.russianvideosearch.tabs.YoutubeFragmentTab;

import java.util.ArrayList;

public class MainFragmentActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

    /**
     * Back presses counted toward exit while on the search tab: 0 or 1. It returns to 0 when the 5
     * second timer finishes, on the second press, and in onPause.
     */
    private int count;

    /**
     * Limits the exit window to 5 seconds after the first back press. It is kept in a field so
     * onPause can cancel it.
     */
    private CountDownTimer mCountdownTimer;
    /**
     * Kept so the second back press can cancel the "Press again to exit" toast before the exit
     * message is sent.
     */
    private Toast exitToast;
    /**
     * Static, and reassigned by setExitHandler on each onCreate that does not quit. Message 0 runs
     * the full exit with cleanup; message 1 only relaunches to quit.
     */
    public static Handler EXIT_HANDLER;
    /**
     * Static copy of this activity's support fragment manager, set early in onCreate so state
     * restore, the exit handler, back handling and KeyBindings can all reach it.
     */
    public static FragmentManager FRAGMENT_MANAGER;
    public static int FRAGMENT_STACK_LEVEL = 1;

    /**
     * Each tab fragment is null until goToTab first creates it or onCreate finds it by tag after
     * recreation. goToTab adds the fragment while it is null and reattaches it once it is
     * detached.
     */
    private SearchFragmentTab mSearchFragment = null;
    private YoutubeFragmentTab mYoutubeFragment = null;
    private YandexFragmentTab mYandexFragment = null;
    private GoogleFragmentTab mGoogleFragment = null;
    private VKontakteFragmentTab mVKontakteFragment = null;

    /**
     * Taken from the static Device.DEVICE_TYPE at the start of onCreate and passed to the
     * letter-press handler in dispatchKeyEvent.
     */
    private Device.DeviceType mDeviceType;
    /**
     * Help popup from the options menu. onBackPressed treats a non-null value as popup mode, even
     * after a touch has dismissed the popup.
     */
    private PopupWindow mPopupWindow;
    /**
     * Set when onCreate has started ClassicFragmentActivity, so the onResume that follows does not
     * start it a second time.
     */
    private boolean mClassicStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before the Crashlytics.log calls below so that their lines are
        // recorded.
        Crashlytics.start(this);

        Crashlytics.log("Store Type: " + AppStore.STORE_TYPE.toString());
        Crashlytics.log("Version Type: " + AppStore.VERSION_TYPE.toString());
        mDeviceType = Device.DEVICE_TYPE; 
        Bundle extra = getIntent().getExtras();
        // The quit path skips all setup, so EXIT_HANDLER, FRAGMENT_MANAGER and the tabs are not
        // refreshed by this instance.
        if(extra != null && extra.containsKey("quit_app")){ //this will only be activated when the back button is pressed and the user would like to exit the app
            BugSenseHandler.closeSession(MainFragmentActivity.this);
            finish();
        }else{
            // Set before the restore block and setExitHandler, both of which use the static
            // manager.
            FRAGMENT_MANAGER = getSupportFragmentManager();
    	
            setContentView(R.layout.main_layout);
            
            // The device checks run only while the static DEVICE_TYPE is still null, so in
            // practice once per process rather than on every recreation.
            if(Device.DEVICE_TYPE == null){
	            Device.setDeviceDensity();

	            Device.setDeviceType(this);

	            //Check if voice recognition is available
	            Device.checkVoiceRecognitionPresence();
	            
	            Device.isGooglePlayInstalled();
            }

            // After recreation, the fragment named by the saved "current_tab" is detached, and
            // showTabsNav attaches it again. Any exception here is only reported, so creation goes
            // on.
            if (savedInstanceState != null) {
                String currentTab = savedInstanceState.getString("current_tab");
                if(currentTab != null){
                    try{
                        if(currentTab.equals("search")){
                            // A color picker dialog still referenced by the static field is shown
                            // again on recreation, but only when the saved tab is the search tab.
                            if(ColorPickerDialogFragment.COLOR_PICKER_DIALOG != null){
                            	ColorPickerDialogFragment.showColorPickerDialog();
                            }
                            // findFragmentByTag returns null when no fragment has that tag; the
                            // exception that detach then throws is caught below and only reported.
                            FRAGMENT_MANAGER.beginTransaction().detach(FRAGMENT_MANAGER.findFragmentByTag("search")).commit();
                        }else if(currentTab.equals("youtube")){
                            FRAGMENT_MANAGER.beginTransaction().detach(FRAGMENT_MANAGER.findFragmentByTag("youtube")).commit();
                        }else if(currentTab.equals("yandex")){
                            FRAGMENT_MANAGER.beginTransaction().detach(FRAGMENT_MANAGER.findFragmentByTag("yandex")).commit();
                        }else if(currentTab.equals("google")){
                            FRAGMENT_MANAGER.beginTransaction().detach(FRAGMENT_MANAGER.findFragmentByTag("google")).commit();
                        }else if(currentTab.equals("vkontakte")){
                            FRAGMENT_MANAGER.beginTransaction().detach(FRAGMENT_MANAGER.findFragmentByTag("vkontakte")).commit();
                        }
                    }catch(Exception e){
                        BugSenseHandler.sendExceptionMessage("MainFragmentActivity", "onCreate: savedInstanceState != null", e);
                        Crashlytics.setString("MainFragmentActivity", "onCreate: savedInstanceState != null");
                        Crashlytics.logException(e);
                    }
                }
                // The restored fragments are the tabs' fragments from now on, so goToTab reattaches
                // them rather than adding a second fragment under the same tag.
                FRAGMENT_MANAGER.executePendingTransactions();
                mSearchFragment = (SearchFragmentTab) FRAGMENT_MANAGER.findFragmentByTag("search");
                mYoutubeFragment = (YoutubeFragmentTab) FRAGMENT_MANAGER.findFragmentByTag("youtube");
                mYandexFragment = (YandexFragmentTab) FRAGMENT_MANAGER.findFragmentByTag("yandex");
                mGoogleFragment = (GoogleFragmentTab) FRAGMENT_MANAGER.findFragmentByTag("google");
                mVKontakteFragment = (VKontakteFragmentTab) FRAGMENT_MANAGER.findFragmentByTag("vkontakte");
            }


            // setTheme must run before showTabsNav. showTabsNav selects a tab only when tabs
            // exist, and only the Modern branch adds them, so in Classic mode no tab selection and
            // no fragment transaction happen here.
            setTheme();
            
            showTabsNav();


            // Must be set before any back press can call EXIT_HANDLER.sendEmptyMessage in
            // onBackPressed.
            setExitHandler();
            
            // Applies the stored notification preference each time the activity is built.
            ApplicationContext.getInstance().setupNotification(ApplicationContext.getInstance().notificationPref);
        }
    }

    @Override
    public void onResume(){
        super.onResume(); 
       
    	// A missing THEME preference counts as Classic. In that case this activity starts
    	// ClassicFragmentActivity with the current tab and a refresh flag, unless onCreate has just
    	// started it, and does not finish itself.
    	if(!mClassicStarted && ApplicationContext.getInstance().sharedPreferences.
                getString("THEME", "Classic").equals("Classic")){
    		
    		//switching to the Classic theme
            
    		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

            Intent i = new Intent(this, ClassicFragmentActivity.class);
            i.putExtra("currentTab", ApplicationContext.getInstance().currentTab);
            i.putExtra("refreshTheme", true);
            startActivity(i);
    	}
    	// Cleared so that later resumes, for example after returning from settings, check the
    	// theme again.
    	mClassicStarted = false;
    	
    	// Registering a receiver on the local broadcast to listen to the key binding events in the hybrid layout
    	LocalBroadcastManager.getInstance(this).
                registerReceiver(mMessageReceiver, new IntentFilter("key_bindings_event"));
    }
    
    @SuppressWarnings("deprecation")
	private void setExitHandler(){
    	// Created in onCreate on the main thread, so each message is handled on the UI thread,
    	// where fragment transactions and startActivity are allowed.
    	EXIT_HANDLER = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch(msg.what){
                    // Full exit: clears the shared search text, hides the notification and
                    // detaches the search fragment before relaunching to quit.
                    case 0:
                        SearchFragmentTab.EDITTEXT_VAL = "";
                        //dismiss the notification before exiting
                        if(ApplicationContext.getInstance().notificationIsShowing){
                            NotificationHelper.dismissNotification();
                        }
                        if( mSearchFragment != null  && !mSearchFragment.isDetached()){
                            // commitAllowingStateLoss is used because this may run after the
                            // activity state has been saved, when commit() would throw.
                            FRAGMENT_MANAGER.beginTransaction().detach(mSearchFragment).commitAllowingStateLoss();
                        }
                        try{
                        	// CLEAR_TOP with SINGLE_TOP removes the activities above this one in
                        	// its task. The "quit_app" extra makes onCreate call finish at once.
                        	Intent i = new Intent(MainFragmentActivity.this, MainFragmentActivity.class);
                        	i.putExtra("quit_app", true);
                             i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                     | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                             startActivity(i);
                             finish();
                        }catch(Exception e){
                            BugSenseHandler.sendExceptionMessage("MainFragmentActivity", "exit handler 0", e);
                            Crashlytics.setString("MainFragmentActivity", "exit handler 0");
                            Crashlytics.logException(e);
                            // If the relaunch fails, the process is ended directly so the exit
                            // still happens.
                            System.exit(0);
                        }
                        break;
                    // Same relaunch as message 0, but the search text, notification and search
                    // fragment are left as they are.
                    case 1:
                        try{
                        	Intent i = new Intent(MainFragmentActivity.this, MainFragmentActivity.class);
                        	i.putExtra("quit_app", true);
                             i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                     | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		 
                            startActivity(i);
                            finish();
                        }catch(Exception e){
                            BugSenseHandler.sendExceptionMessage("MainFragmentActivity", "exit handler 1", e);
                            Crashlytics.setString("MainFragmentActivity", "exit handler 1");
                            Crashlytics.logException(e);
                            System.exit(0);
                        }
                        break;
                }
                // Every message is reported as handled, including any value other than 0 and 1.
                return true;
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        
        // The hybrid menu is shown only with the Hybrid keyboard on the search tab. goToTab
        // invalidates the menu on each tab change so this choice is made again.
        if(ApplicationContext.getInstance().keyboardType.equals("Hybrid") 
        		&& ApplicationContext.getInstance().currentTab.equals("search")){
        	inflater.inflate(R.menu.main_menu_hybrid, menu);
        }else{
        	inflater.inflate(R.menu.main_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.settings:
            	BugSenseHandler.sendEvent("User selected the Settings menu");
                Crashlytics.log("User selected the Settings menu");
                // Settings opens PreferenceHelperActivity. A theme change made there takes effect
                // in the onResume that follows.
                Intent launchPreferencesIntent = new Intent().setClass(this, PreferenceHelperActivity.class);
                startActivity(launchPreferencesIntent);
                break;
            case R.id.feedback:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The "message/rfc822" type limits the matching apps to mail clients.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from Android Device");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                PackageInfo pInfo = null;
        		String packageName =  getPackageName();
				try {
					pInfo = getPackageManager().getPackageInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					BugSenseHandler.sendExceptionMessage("MainFragmentActivity", "onOptionsItemSelected.feedback", e);
					Crashlytics.setString("MainFragmentActivity", "onOptionsItemSelected.feedback");
					Crashlytics.logException(e);
				}
				
        		// Appends the app version name and the "http.agent" system property so a feedback
        		// mail carries the device details.
        		emailIntent.putExtra(Intent.EXTRA_TEXT,
                    "\n\n---------------------------------------------\n"
                            + "System Info" 
                            + "\nRussian Video Search version: "+ pInfo.versionName
                            + "\nDevice: " + System.getProperties().getProperty("http.agent"));
                
                // The store type decides whether a mail-client chooser is shown or the intent is
                // sent directly.
                if(AppStore.STORE_TYPE.equals(AppStore.StoreType.Amazon)){
                	startActivity(Intent.createChooser(emailIntent, "Choose an Email client: "));
                }else{
                	startActivity(emailIntent);
                }
                break;
            case R.id.rate_us:
                Intent browserIntent;

                // Each store type gets its own rating intent: a store URI, a store action with a
                // product extra, or a web page for the default case.
                if(AppStore.STORE_TYPE.equals(AppStore.StoreType.Amazon)){
                    browserIntent = new Intent("android.intent.action.VIEW",
                            Uri.parse("amzn://apps/android?asin=B007ZTKMX4"));
                }else if(AppStore.STORE_TYPE.equals(AppStore.StoreType.Nook)){
                    browserIntent = new Intent();
                    browserIntent.setAction("com.bn.sdk.shop.details");
                    browserIntent.putExtra("product_details_ean", "2940043899040");
                }else{
                    browserIntent = new Intent("android.intent.action.VIEW",
                            Uri.parse("http://play.google.com/store/apps/details?id=com.ellelio.RussiaMediaSearch"));
                }
                startActivity(browserIntent);
                break;
            case R.id.color:
            	BugSenseHandler.sendEvent("User selected menu to change color");
                Crashlytics.log("User selected menu to change color");
                ColorPickerDialogFragment.showColorPickerDialog();
                break;
            case R.id.help:
            	BugSenseHandler.sendEvent("User selected the Help menu");
                Crashlytics.log("User selected the Help menu");
            	View helpView = getLayoutInflater().inflate(R.layout.hybrid_help, null);
            	// The help popup fills the window and is created not focusable.
            	mPopupWindow = new PopupWindow(helpView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
            	// A non-null background drawable lets the popup receive the outside touches
            	// enabled below.
            	mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            	mPopupWindow.showAtLocation(helpView, Gravity.CENTER, 0, 0);
            	// Any touch-down inside the popup dismisses it. Returning true consumes every
            	// touch, so nothing beneath the popup reacts.
            	mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                        mPopupWindow.dismiss();
	                    }
	                    return true;
					}
				});
            	mPopupWindow.setOutsideTouchable(true);
            	break;
        }
        // super is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    private void setTheme(){
        // Only the exact value "Modern" builds tabs; a missing value counts as "Classic".
        if(ApplicationContext.getInstance().sharedPreferences.getString("THEME", "Classic").equals("Modern")){
        	ActionBar ab = getSupportActionBar();
			ab.setDisplayShowHomeEnabled(false); 
			// Tabs are removed first so that a recreated activity does not end up with duplicate
			// tabs.
			ab.removeAllTabs();
			// Tabs are added unselected, so no onTabSelected fires while they are built. Their
			// order gives the fixed indexes 0 to 4 that showTabsNav and onBackPressed select by,
			// and the tags match the fragment tags that goToTab uses.
			ab.addTab(ab.newTab().setIcon(com.actionbarsherlock.R.drawable.abs__ic_search).setTag("search").setTabListener(this), false);
			ab.addTab(ab.newTab().setText("YouTube").setTag("youtube").setTabListener(this), false);
			ab.addTab(ab.newTab().setText("Yandex").setTag("yandex").setTabListener(this), false);
			ab.addTab(ab.newTab().setText("Google").setTag("google").setTabListener(this), false);
			ab.addTab(ab.newTab().setText("VKontakte").setTag("vkontakte").setTabListener(this), false);
        }else{
        	// This branch does not finish this activity, and the flag set below stops the next
        	// onResume from starting ClassicFragmentActivity a second time.
        	Intent i = new Intent(this, ClassicFragmentActivity.class);
            i.putExtra("currentTab", ApplicationContext.getInstance().currentTab);
            startActivity(i);
            mClassicStarted = true;
        }
    }
    
    @SuppressWarnings("deprecation")
	private void showTabsNav(){
        ActionBar actionBar = getSupportActionBar();

        // Runs only when the action bar is not yet in tab mode, so a repeated call does not
        // reselect a tab.
        if(actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setDisplayHomeAsUpEnabled(false);
            
            ActionBar.Tab tab;
            try{
            	// There are no tabs in Classic mode, so selection is skipped. Otherwise currentTab
            	// is mapped to the index fixed by setTheme (for example "google" gives
            	// getTabAt(3)), and selectTab triggers onTabSelected. An unknown currentTab
            	// selects nothing.
            	if(actionBar.getTabCount() > 0){
		            if(ApplicationContext.getInstance().currentTab.equals("search")){
		            	tab = actionBar.getTabAt(0);
		            	actionBar.selectTab(tab);
		            }else if(ApplicationContext.getInstance().currentTab.equals("youtube")){
		            	 tab = actionBar.getTabAt(1);
		                 actionBar.selectTab(tab);
		            }else if(ApplicationContext.getInstance().currentTab.equals("yandex")){
		            	tab = actionBar.getTabAt(2);
		                actionBar.selectTab(tab);
		            }else if(ApplicationContext.getInstance().currentTab.equals("google")){
		            	tab = actionBar.getTabAt(3);
		                actionBar.selectTab(tab);
		            }else if(ApplicationContext.getInstance().currentTab.equals("vkontakte")){
		            	tab = actionBar.getTabAt(4);
		                actionBar.selectTab(tab);
		            }
            	}
            }catch(Exception e){
                BugSenseHandler.addCrashExtraData("MainFragmentActivity", e.getMessage());
                BugSenseHandler.leaveBreadcrumb("MainFragmentActivity.showTabsNav");
                BugSenseHandler.sendException(e);
                Crashlytics.setString("MainFragmentActivity", "showTabsNav");
                Crashlytics.logException(e);
            }
        }
    }


    @Override
    public void onTabSelected(ActionBar.Tab tabSelected,
            FragmentTransaction ft) {
    	// Home-as-up is shown whenever a tab is selected.
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	// Only the first fragment in this fixed order that is not detached is detached, which
    	// assumes at most one tab fragment is attached at a time. The change goes into ft, the
    	// transaction the action bar commits after this callback.
    	if(mSearchFragment != null && !mSearchFragment.isDetached()){
            try{
                ft.detach(mSearchFragment);
            }catch(Exception e){
                BugSenseHandler.sendExceptionMessage("MainFragmentActivity", "onTabSelected.search", e);
                Crashlytics.setString("MainFragmentActivity", "onTabSelected.search");
                Crashlytics.logException(e);
            }
        }else if(mYoutubeFragment != null && !mYoutubeFragment.isDetached()){
            try{
                ft.detach(mYoutubeFragment);
            }catch(Exception e){
                BugSenseHandler.sendExceptionMessage("MainFragmentActivity", "onTabSelected.youtube", e);
                Crashlytics.setString("MainFragmentActivity", "onTabSelected.youtube");
                Crashlytics.logException(e);
            }
        }else if(mYandexFragment != null && !mYandexFragment.isDetached()){
            try{
                ft.detach(mYandexFragment);
            }catch(Exception e){
                BugSenseHandler.sendExceptionMessage("MainFragmentActivity", "onTabSelected.yandex", e);
                Crashlytics.setString("MainFragmentActivity", "onTabSelected.yandex");
                Crashlytics.logException(e);
            }
        }else if(mGoogleFragment != null && !mGoogleFragment.isDetached()){
            try{
                ft.detach(mGoogleFragment);
            }catch(Exception e){
                BugSenseHandler.sendExceptionMessage("MainFragmentActivity", "onTabSelected.google", e);
                Crashlytics.setString("MainFragmentActivity", "onTabSelected.google");
                Crashlytics.logException(e);
            }
        }else if(mVKontakteFragment != null && !mVKontakteFragment.isDetached()){
            try{
                ft.detach(mVKontakteFragment);
            }catch(Exception e){
                BugSenseHandler.sendExceptionMessage("MainFragmentActivity", "onTabSelected.vkontakte", e);
                Crashlytics.setString("MainFragmentActivity", "onTabSelected.vkontakte");
                Crashlytics.logException(e);
            }
        }

        // The tab tag set in setTheme picks the fragment. goToTab adds or reattaches it in the
        // same transaction as the detach above.
        if(tabSelected.getTag().equals("search")){
            goToTab("search", ft);
        }else if(tabSelected.getTag().equals("youtube")){
            goToTab("youtube", ft);
        }else if(tabSelected.getTag().equals("yandex")){
            goToTab("yandex", ft);
        }else if(tabSelected.getTag().equals("google")){
            goToTab("google", ft);
        }else if(tabSelected.getTag().equals("vkontakte")){
            goToTab("vkontakte", ft);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
            FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
            FragmentTransaction ft) {
    }
    //Handles button presses in the hybrid layout
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){	   	    		
    	// The key code is used for back, menu, home and letter handling. The action value is
    	// compared against the other codes below, as the code stands.
    	int keyCode = event.getKeyCode();
    	// A new handler object is built for every key event.
    	KeyBindings.KeyEventHandlers keyEventHandlers = new KeyBindings.KeyEventHandlers();
    	
    	// The back key is handled when it is released, not when it is pressed.
    	if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
    		onBackPressed();
    	}
    	
    	// Handling the cases of Voice recognition
    	if(event.getAction() == 205 || event.getAction() == 204) {
    		handleSpeechRecognition(event);
    	}else if(event.getAction() == KeyEvent.KEYCODE_SHIFT_LEFT){	
    		// Handles the Shift button on the hybrid layout
    		keyEventHandlers.handleHybridShiftButton(FRAGMENT_MANAGER);
    	}else if(event.getAction() == 591){	
			// Handles the Shift button on the russian hybrid layout
			keyEventHandlers.handleRussianShiftButton();
		}else if(event.getAction() == KeyEvent.KEYCODE_DEL){	
    		// Handle the backspace button 
    		keyEventHandlers.handleBackspaceButton();
    	}else{
    		// Handling the case for a letter press
    		keyEventHandlers.handleLetterPress(event, keyCode, mDeviceType, 
    				findViewById(android.R.id.content).getRootView().getWindowToken());	
    	}
    	
    	// The menu or home key also closes the help popup if it is showing.
    	if((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) 
    			&& mPopupWindow != null && mPopupWindow.isShowing()){
    		mPopupWindow.dismiss();
    	}
    	
    	// Each event is returned as not handled, and super.dispatchKeyEvent is not called, so all
    	// key handling for this window happens in the branches above.
    	return false;
    }
    
    /**
     * Asynchronous receiver on the local broadcast so we can listen when the button bindings events occur
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  // get event from the intent
			  String message = intent.getStringExtra("message");
			  
			  // Only the three message values below do anything; any other value is ignored. The
			  // receiver gets broadcasts only between onResume and onPause.
			  if(message.equals("onBackPressed")){
				  onBackPressed();
			  }else if (message.equals("startVoiceRussian")) {
				  startVoiceRecognitionActivity("Russian");
			  }else if (message.equals("startVoiceEnglish")) {
				  startVoiceRecognitionActivity("English");
			  }
		  }
    };
    
    
    /**
     * Fire an intent to start the speech recognition activity. 
     * If no voice recognition is available, show the option for downloading the Google Voice Search Android store page.
     */
    private void startVoiceRecognitionActivity(final String language){
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // The calling package is taken from this class's Java package name.
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Asks for at most two results, but onActivityResult uses only the first.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 2);

            // Any language value other than "Russian" gives the English locale and prompt.
            if(language.equals("Russian")){
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU");
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Говори поиск");
            }else{
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak your search");
            } 

            // Request code 1234 is matched in onActivityResult to pick out the recognition result.
            startActivityForResult(intent, 1234);
        }catch (ActivityNotFoundException e){
            
            BugSenseHandler.addCrashExtraData("MainFragmentActivity", e.getMessage());
            BugSenseHandler.leaveBreadcrumb("MainFragmentActivity.startVoiceRecognitionActivity");
            BugSenseHandler.sendException(e);
            Crashlytics.setString("MainFragmentActivity", "startVoiceRecognitionActivity");
            Crashlytics.logException(e);
            
        	// When no recognizer activity exists, the error is reported and the store page of the
        	// voice search app is opened instead.
        	Intent browserIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.voicesearch"));
            startActivity(browserIntent);
       }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful recognition result with request code 1234 is used; every other result
        // goes only to super.
        if (requestCode == 1234 && resultCode == RESULT_OK) {  // Received result sent from voice recognition
            Bundle extras = data.getExtras();
            if (extras != null) {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // A space is put before the match when the search text is non-empty. For example,
                // match "cats" is passed as "cats" into an empty field and as " cats" after
                // existing text.
                if(SearchFragmentTab.EDITTEXT_VAL.equals("")){
                    SearchFragmentTab.typeText(matches.get(0));
                }else{
                    SearchFragmentTab.typeText(" " + matches.get(0));
                }
                
                //Start the search
                ApplicationContext.getInstance().readyToSearch = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // This pairs with the registration in onResume. The exit timer is also cancelled so it
        // cannot fire while paused, and the press it counted no longer counts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if(mCountdownTimer != null){
        	mCountdownTimer.cancel();
        }
        count = 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        // Saves the current tab tag, which onCreate reads back to detach that fragment after
        // recreation.
        outState.putString("current_tab", ApplicationContext.getInstance().currentTab);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Define the behavior for back press
     * If there is a single back press, then move to the search tab
     * If there are two sequential back presses in succession, then exit the application
     */
    @Override
    public void onBackPressed(){
    	// With a popup reference the press never changes tabs. A showing popup is dismissed. A
    	// dismissed one is forgotten, so the next press reaches the tab logic. For example, after
    	// a touch closes the help popup, one press clears the reference and the press after that
    	// navigates.
    	if(mPopupWindow != null){
    		if(mPopupWindow.isShowing()){
    			mPopupWindow.dismiss();
    		}else{
    			mPopupWindow = null;
    		}
    	}else{
    		// From any other tab, back detaches that tab's fragment and returns to the search tab
    		// at index 0 instead of counting toward exit.
    		if(!ApplicationContext.getInstance().currentTab.equals("search")){
   				Fragment currTab = FRAGMENT_MANAGER.findFragmentByTag(ApplicationContext.getInstance().currentTab);
   	            if(currTab != null && !currTab.isDetached()){
   	                try{
   	                    FRAGMENT_MANAGER.beginTransaction().detach(FRAGMENT_MANAGER.findFragmentById(currTab.getId())).commit();
   	                }catch(Exception e){
   						BugSenseHandler.sendExceptionMessage("MainFragmentActivity", "onBackPressed", e);
   						Crashlytics.setString("MainFragmentActivity", "onBackPressed");
   						Crashlytics.logException(e);
   	                }
   	            }
   	            ActionBar actionBar = getSupportActionBar();
   	            ActionBar.Tab tab;
   	            try{
					// Selecting tab 0 fires onTabSelected, which switches to the search fragment
					// through the action bar's own transaction.
					tab = actionBar.getTabAt(0);
		           	actionBar.selectTab(tab);
				} catch (Exception e) {
					BugSenseHandler.sendExceptionMessage("MainFragmentActivity", "onBackPressed: actionBar.getTabAt(0)", e);
					Crashlytics.setString("MainFragmentActivity", "onBackPressed: actionBar.getTabAt(0)");
					Crashlytics.logException(e);
				}
	            goToTab("search", getSupportFragmentManager().beginTransaction());
           }else{
               // A second press within the 5 second window hides the toast, resets the count and
               // sends message 0 for the full exit.
               if(count > 0){
                   if(exitToast != null){
                   	exitToast.cancel();
                   }
                   count = 0;
					
					EXIT_HANDLER.sendEmptyMessage(0);

               }else{
                   // First press: the toast is shown, count becomes 1, and the timer resets it
                   // after 5000 ms. For example, presses at 0 s and 3 s exit, while presses at 0 s
                   // and 6 s only show the toast again.
                   exitToast = Toast.makeText(MainFragmentActivity.this, "Press again to exit...", Toast.LENGTH_SHORT);
                   exitToast.show();
                   count++;
                   
                   mCountdownTimer = new CountDownTimer(5000, 1000){
                       @Override
                       public void onTick(long millisUntilFinished) {}

                       @Override
                       public void onFinish() {
                           count = 0;
                       }
                   };
                   mCountdownTimer.start();
               }
            }
    	}
    	
    }
    
    /**
     * Adds the named fragment under its tag in R.id.root when it has not been created yet,
     * reattaches it when detached, and leaves an attached one alone. The caller's transaction gets
     * these changes and this method does not commit it. An unknown name changes nothing but still
     * refreshes the menu.
     */
    private void goToTab(String tabName, FragmentTransaction ft){
    	if(tabName.equals("search")){
    		
            if(mSearchFragment == null){
                // The search tab uses SearchFragmentTab.getInstance(1); the other tabs are built
                // with their constructors.
                mSearchFragment = SearchFragmentTab.getInstance(1);
                ft.add(R.id.root, mSearchFragment, "search");
            }else if(mSearchFragment.isDetached()){
                ft.attach(mSearchFragment);
            }
        }else if(tabName.equals("youtube")){
        	
            if(mYoutubeFragment == null){
                mYoutubeFragment = new YoutubeFragmentTab();
                ft.add(R.id.root, mYoutubeFragment, "youtube");
            }else if(mYoutubeFragment.isDetached()){
                ft.attach(mYoutubeFragment);
            }
        }else if(tabName.equals("yandex")){
        	
            if(mYandexFragment == null){
                mYandexFragment = new YandexFragmentTab();
                ft.add(R.id.root, mYandexFragment, "yandex");
            }else if(mYandexFragment.isDetached()){
                ft.attach(mYandexFragment);
            }
        }else if(tabName.equals("google")){
        	
            if(mGoogleFragment == null){
                mGoogleFragment = new GoogleFragmentTab();
                ft.add(R.id.root, mGoogleFragment, "google");
            }else if(mGoogleFragment.isDetached()){
                ft.attach(mGoogleFragment);
            }
        }else if(tabName.equals("vkontakte")){
 
	        if(mVKontakteFragment == null){
	            mVKontakteFragment = new VKontakteFragmentTab();
	            ft.add(R.id.root, mVKontakteFragment, "vkontakte");
	        }else if(mVKontakteFragment.isDetached()){
	            ft.attach(mVKontakteFragment);
	        }
       } 
        
        // invalidateOptionsMenu exists only from Honeycomb on. It rebuilds the menu so
        // onCreateOptionsMenu can switch between the hybrid and standard menus for the new tab.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	invalidateOptionsMenu();
        }
    }
    
    /**
     * Handler to control the voice recognition when the appropriate buttons are pressed on the interface
     */
    private void handleSpeechRecognition(KeyEvent event){
    	// Besides starting recognition, each branch logs which voice search was chosen to both
    	// crash reporters.
    	if(event.getAction() == 205) {
			 startVoiceRecognitionActivity("English");

	         BugSenseHandler.sendEvent("User clicked English voice search");		         	 		                
	         Crashlytics.log("User clicked English voice search");
		 }else if(event.getAction() == 204){
			// Start the voice recognition in Russian
			 startVoiceRecognitionActivity("Russian");
			 
			 BugSenseHandler.sendEvent("User clicked Russian voice search");
	         Crashlytics.log("User clicked Russian voice search");
		 }
		 super.onKeyDown(event.getAction(), event);
    }
}

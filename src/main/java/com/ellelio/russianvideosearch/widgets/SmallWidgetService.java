/*
 * Handles the small widget's tap actions and redraws it. onStartCommand acts at once on the
 * launch-app, voice-result and open-browser actions, then passes every intent to IntentService,
 * which queues it for onHandleIntent on a worker thread, where only intents carrying the
 * do_update_widget extra redraw the widget. update4x2Widget fills the shared remoteViewSmall with
 * the most recent search, points taps on it back at this service with the open-browser action, and
 * pushes it to every instance of Widget4x2Provider. The action strings are the ones
 * Widget4x2Provider's pending intents carry.
 */
package com.ellelio.russianvideosearch.widgets;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Browser;
import android.speech.RecognizerIntent;
import android.widget.RemoteViews;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.activity.ClassicFragmentActivity;
import com.ellelio.russianvideosearch.activity.MainFragmentActivity;
import com.ellelio.russianvideosearch.models.SearchModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SmallWidgetService extends IntentService{
	
	public static final String ACTION_UPDATE_4x2_APPWIDGET = "com.ellelio.russianvideosearch.widget.update4x2AppWidget";
	public static final String ACTION_LAUNCH_BROWSER_FROM4X2 = "com.ellelio.russianvideosearch.widget.launchBrowserFrom4x2";
	public static final String ACTION_LAUNCH_APP = "com.ellelio.russianvideosearch.widget.launchApp";
	public static final String ACTION_VOICE_RECOGNIZE = "com.ellelio.russianvideosearch.widget.voiceSearch";
	private final ApplicationContext app = ApplicationContext.getInstance();
	/**
	 * Created in onCreate, which runs before any onStartCommand, and reused by every
	 * update4x2Widget call.
	 */
	private RemoteViews remoteViewSmall = null;
	
	public SmallWidgetService() {
		super("SmallWidgetService");
	}
	
	@Override
    public void onCreate() {
    	super.onCreate();
    	remoteViewSmall = new RemoteViews(getPackageName(), R.layout.appwidget_4x2);
    }
  
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Stays empty if reading the action throws, as it does for a null intent, so no branch
    	// below runs.
    	String action = "";
    	try{
        	action = intent.getAction();
        }
        catch (Exception e) {
    		BugSenseHandler.sendExceptionMessage("SmallWidgetService", "onStartCommand", e);
    		Crashlytics.setString("SmallWidgetService", "onStartCommand");
    		Crashlytics.logException(e);
        }
        
        if (action != null && !action.equals("")){
        	if (action.equals(ACTION_LAUNCH_APP)){
        		Intent activityIntent = new Intent(SmallWidgetService.this, MainFragmentActivity.class);
    			// A service is not an activity, so starting one from here needs
    			// FLAG_ACTIVITY_NEW_TASK.
    			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(activityIntent);
        	}else if (action.equals(ACTION_VOICE_RECOGNIZE)){
        		BugSenseHandler.sendEvent("SmallWidgetService.onStartCommand: ACTION_VOICE_RECOGNIZE");
        		Crashlytics.log("SmallWidgetService.onStartCommand: ACTION_VOICE_RECOGNIZE");
        		Bundle extras = intent.getExtras();
        		Intent activityIntent = new Intent(SmallWidgetService.this, ClassicFragmentActivity.class);
        		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		if (extras != null) {
    	            // The recognizer returns up to two candidates; only the first is used, passed
    	            // to the activity and saved in shared preferences, with commit writing
    	            // synchronously before the activity starts.
    	            ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
    	            activityIntent.putExtra("voiceFromWidget", matches.get(0));
    	    		app.sharedPreferencesEditor.putString("VOICE_FROM_WIDGET", matches.get(0));
    	    		app.sharedPreferencesEditor.commit();
        		}
    			startActivity(activityIntent);
        	}else if (action.equals(ACTION_LAUNCH_BROWSER_FROM4X2)){
        		BugSenseHandler.sendEvent("SmallWidgetService.onStartCommand: ACTION_LAUNCH_BROWSER_FROM4X2");
        		Crashlytics.log("SmallWidgetService.onStartCommand: ACTION_LAUNCH_BROWSER_FROM4X2");
				// The URL is rebuilt from the most recent saved search at tap time, not from the
				// text the widget shows.
				SearchModel searchModel = app.dataSource.getMostRecentSearch();
				String searchText = searchModel.getRecentSearch();
                if (searchText != null) {
                	String linkScheme1 = searchModel.getSearchLinkScheme1();
                	String linkScheme2 = searchModel.getSearchLinkScheme2();
                    Intent browserIntent = null;
	                // With an empty second part the URL is the prefix plus the encoded text;
	                // otherwise the suffix follows, so "cat videos" becomes prefix + "cat+videos"
	                // + suffix.
	                if (linkScheme2.equals("")){
	                	try {
	        				browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkScheme1 + URLEncoder.encode(searchText, "UTF-8")));
	        			} catch (UnsupportedEncodingException e) {
	        				BugSenseHandler.sendExceptionMessage("SmallWidgetService", "onStartCommand", e);
	        				Crashlytics.setString("SmallWidgetService", "onStartCommand");
	        				Crashlytics.logException(e);
	        			}
	                }else{
	        			try {
	        				browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkScheme1 + URLEncoder.encode(searchText, "UTF-8") + linkScheme2));
	        			} catch (UnsupportedEncodingException e) {
	        				BugSenseHandler.sendExceptionMessage("SmallWidgetService", "onStartCommand", e);
	        			}
	        			
	                }
        			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			// Tags the view intent with this package, so a browser that honours the extra
        			// can reuse the window it opened for this app.
        			browserIntent.putExtra(Browser.EXTRA_APPLICATION_ID, this.getPackageName());
        			startActivity(browserIntent);
        		}	
        	}
        }
 
        // Reached for every action, so each intent also goes on to onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
        
    }
  
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on IntentService's worker thread, one intent at a time, keeping the data-source
		// query and widget push off the main thread.
		if (intent.getBooleanExtra("do_update_widget", false)) {
			BugSenseHandler.sendEvent("SmallWidgetService.onStartCommand: ACTION_UPDATE_4x2_APPWIDGET");
			Crashlytics.log("SmallWidgetService.onStartCommand.action: ACTION_UPDATE_4x2_APPWIDGET");
			
			update4x2Widget(remoteViewSmall);
		}
		
	}
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get a LocalBinder that exposes no methods.
        return mBinder;
    }
    
    private void update4x2Widget(RemoteViews remoteView){
		SearchModel searchModel = app.dataSource.getMostRecentSearch();
		String searchText = searchModel.getRecentSearch();
        // A null search text shows the no-results string; since remoteViewSmall is reused, that
        // case and an unknown engine keep whatever image an earlier call set.
        if (searchText != null) {
        	remoteView.setTextViewText(R.id.recent_search_text, searchText);
        	if (searchModel.getSearchEngine().equals("youtube")){
        		remoteView.setImageViewResource(R.id.recent_search_image, R.drawable.youtube);
        	}else if (searchModel.getSearchEngine().equals("yandex")){
        		remoteView.setImageViewResource(R.id.recent_search_image, R.drawable.yandex);
        	}else if (searchModel.getSearchEngine().equals("google")){
        		remoteView.setImageViewResource(R.id.recent_search_image, R.drawable.google);
        	}else if (searchModel.getSearchEngine().equals("vkontakte")){
        		remoteView.setImageViewResource(R.id.recent_search_image, R.drawable.vk_logo);
        	}
        } else {
        	 remoteView.setTextViewText(R.id.recent_search_text, this.getResources().getString(R.string.no_results));
        }
		Intent intent = new Intent(SmallWidgetService.ACTION_LAUNCH_BROWSER_FROM4X2);
        // Request code 0 with no flags: an existing pending intent for the same action is reused
        // unchanged.
        PendingIntent launchPendingIntent = PendingIntent.getService(this, 0, intent, 0);
        remoteView.setOnClickPendingIntent(R.id.recent_search_linear, launchPendingIntent);
        remoteView.setOnClickPendingIntent(R.id.recent_search_text, launchPendingIntent);
        
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName smallWidget = new ComponentName(this, Widget4x2Provider.class);
        // Updating by ComponentName replaces the views of every placed instance of this widget at
        // once.
        appWidgetManager.updateAppWidget(smallWidget, remoteView);
    }
    
    public class LocalBinder extends Binder {
    }
    
    private final IBinder mBinder = new LocalBinder();
}

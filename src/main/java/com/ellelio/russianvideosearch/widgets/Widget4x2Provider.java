/*
 * Builds the small widget's fixed controls and asks SmallWidgetService for its changing content.
 * onEnabled and onUpdate each create a fresh layout, wire the app-launch button and the Russian
 * and English voice buttons, and push it to every placed instance; onUpdate also starts the
 * service with the do_update_widget extra so it fills in the most recent search. The voice buttons
 * open the speech recognizer, which sends its results back to the service through a pending
 * intent.
 */
package com.ellelio.russianvideosearch.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.RemoteViews;

import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.helpers.Device;

public class Widget4x2Provider extends AppWidgetProvider {
	
    /**
     * Rebuilt on each onEnabled and onUpdate call, so nothing carries over from one broadcast to
     * the next.
     */
    private RemoteViews remoteView;
	
	@Override
    public void onEnabled(Context context) {
        remoteView = new RemoteViews(context.getPackageName(), R.layout.appwidget_4x2);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName smallWidget = new ComponentName(context, Widget4x2Provider.class);
        appWidgetManager.updateAppWidget(smallWidget, remoteView);
        setupLauncherShortcut(context, remoteView);
        setupRussianVoiceSearch(context, remoteView);
        setupEnglishVoiceSearch(context, remoteView);
        super.onEnabled(context);
    }
 
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	ComponentName smallWidget = new ComponentName(context, Widget4x2Provider.class);
    	remoteView = new RemoteViews(context.getPackageName(), R.layout.appwidget_4x2);
    	setupLauncherShortcut(context, remoteView);
    	setupRussianVoiceSearch(context, remoteView);
        setupEnglishVoiceSearch(context, remoteView);
        // startService only queues the request; the service later pushes its own RemoteViews to
        // the same ComponentName from its worker thread.
        Intent intent = new Intent(context, SmallWidgetService.class);
        intent.putExtra("do_update_widget", true);
        context.startService(intent);
        appWidgetManager.updateAppWidget(smallWidget, remoteView);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
    private void setupLauncherShortcut(Context context, RemoteViews remoteView){
        Intent intent = new Intent(SmallWidgetService.ACTION_LAUNCH_APP);
        PendingIntent launchPendingIntent = PendingIntent.getService(context, 0, intent, 0);
        remoteView.setOnClickPendingIntent(R.id.widget_app_launch, launchPendingIntent);
    }
    
    private void setupRussianVoiceSearch(Context context, RemoteViews remoteView){
    	// On Google TV the button is hidden with INVISIBLE, which keeps its space in the layout,
    	// and gets no click handler.
    	if (Device.DEVICE_TYPE == Device.DeviceType.Google_TV){
    		remoteView.setViewVisibility(R.id.russ_voice, View.INVISIBLE);
    	}else{
    		Intent serviceIntent = new Intent(SmallWidgetService.ACTION_VOICE_RECOGNIZE);
    		// Both voice buttons build this same results intent: same action and request code 0,
    		// so the system hands back one pending intent delivering recognizer output to
    		// SmallWidgetService.
    		PendingIntent results = PendingIntent.getService(context, 0, serviceIntent, 0);
   
	        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	        // Up to two candidates come back, though the service reads only the first.
	        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 2);
	        // This forces Russian recognition, as the English button forces English.
	        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU");
	        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Говори поиск");
	        intent.putExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT, results);
	        // Its own fixed request code keeps the Russian and English pending intents apart
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	        remoteView.setOnClickPendingIntent(R.id.russ_voice, pendingIntent);
    	}
    }
    
    private void setupEnglishVoiceSearch(Context context, RemoteViews remoteView){
    	if (Device.DEVICE_TYPE == Device.DeviceType.Google_TV){
    		remoteView.setViewVisibility(R.id.eng_voice, View.INVISIBLE);
    	}else{
    	     Intent serviceIntent = new Intent(SmallWidgetService.ACTION_VOICE_RECOGNIZE);
    		 PendingIntent results = PendingIntent.getService(context, 0, serviceIntent, 0);
    		 
	         Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	         intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	         intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 2);
	         intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
	         intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak your search");
	         intent.putExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT, results);
	         // Request code 2 differs from the Russian button's 1, and FLAG_CANCEL_CURRENT
	         // replaces any earlier pending intent with that code, so its extras are always the
	         // ones set here.
	         PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	         remoteView.setOnClickPendingIntent(R.id.eng_voice, pendingIntent);
    	}
    }
}

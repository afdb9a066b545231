/*
 * Shows and removes a persistent status-bar notification that opens MainFragmentActivity when
 * tapped. setupNotification builds it with the application singleton's context, posts it under a
 * fixed id and sets the singleton's notificationIsShowing flag. dismissNotification cancels that
 * id only when the flag is set, then clears the flag. The manager is cached in a static field by
 * setupNotification, so a cancel depends on setupNotification having run earlier in the same
 * process.
 */
package com.ellelio.russianvideosearch.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.activity.MainFragmentActivity;

public class NotificationHelper 
{
	private static NotificationManager mNotificationManager;
	/**
	 * The same id is used to post and to cancel, so calling setupNotification again replaces the
	 * shown notification rather than adding a second one.
	 */
	private static final int NOTIFY_ID = 1;
	
	
	public static void setupNotification()
	{
		Context context = ApplicationContext.getInstance();
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder; 
		
		// The intent to launch when the user clicks the expanded notification
		Intent notificationIntent = new Intent(context, MainFragmentActivity.class);
		// The intent is started from the application context rather than from an Activity, and
		// Android requires FLAG_ACTIVITY_NEW_TASK for that.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		// Hide the timestamp on Honeycomb and later
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			{
			    mBuilder =
			            new NotificationCompat.Builder(ApplicationContext.getInstance())
			            .setSmallIcon(R.drawable.ic_stat_notification)
						.setContentTitle(context.getResources().getText(R.string.app_name))
						.setContentText(context.getResources().getText(R.string.go_to_app))
						.setWhen(0);
			} 
			else 
			{
			    mBuilder =
			            new NotificationCompat.Builder(ApplicationContext.getInstance())
						.setSmallIcon(R.drawable.ic_stat_notification)
						.setContentTitle(context.getResources().getText(R.string.app_name))
						.setContentText(context.getResources().getText(R.string.go_to_app));
			}
		
		mBuilder.setContentIntent(contentIntent);
		Notification shortcutNotification = mBuilder.build();
		// An ongoing notification cannot be cleared by the user, so dismissNotification is the
		// only path in this code that removes it.
		shortcutNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(NOTIFY_ID, shortcutNotification);
		ApplicationContext.getInstance().notificationIsShowing = true;
	}
	
	
	public static void dismissNotification()
    {
    	// When the flag is false, the cached manager is not touched, so it is not used before
    	// setupNotification has assigned it.
    	if (ApplicationContext.getInstance().notificationIsShowing)
    		mNotificationManager.cancel(NOTIFY_ID);
    	
    	// The flag is cleared on every call, including when nothing was showing.
    	ApplicationContext.getInstance().notificationIsShowing = false;
    }
}

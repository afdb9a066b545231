/*
 * Runs a home-screen widget whose list is filled by LargeWidgetService and whose buttons open the
 * app or start Russian or English speech recognition. onUpdate builds a fresh RemoteViews, binds
 * the list adapter for every placed instance of this provider, registers one broadcast template
 * for row taps, wires the buttons, then pushes the layout. Row taps return to onReceive under the
 * list click action, where the row's extras become a browser link. Both voice buttons send
 * recognition results to a service through the voice search action.
 */
package com.ellelio.russianvideosearch.widgets;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.RemoteViews;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.helpers.Device;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Widget4x4Provider extends AppWidgetProvider
{
    /**
     * These actions are sent as implicit service intents, resolved by action string alone, so the
     * receiving service has to declare the same string.
     */
    private static final String _actionLaunchApp        = "com.ellelio.russianvideosearch.widget.launchApp";
    private static final String _actionVoiceSearch      = "com.ellelio.russianvideosearch.widget.voiceSearch";

    /**
     * Stamped on the row-click template so onReceive can tell row taps apart from system
     * broadcasts.
     */
    private        static final String _listClickAction = "com.ellelio.russianvideosearch.widget.listClickAction";

    /**
     * Replaced by a new instance on every onEnabled and onUpdate; no older views are reused.
     */
    private RemoteViews remoteView;

    /**
     * Stored by onUpdate and handed back to it from onReceive, while onUpdate itself looks the ids
     * up from AppWidgetManager.
     */
    private int[]   appWidgetIds;

    @Override
    public void onEnabled(Context context)
    {
        // The views wired here are not passed to AppWidgetManager in this method; what reaches the
        // screen comes from onUpdate.
        remoteView = new RemoteViews(context.getPackageName(), R.layout.appwidget_4x4);

        setupLauncherShortcut(context, remoteView);

        setupRussianVoiceSearch(context, remoteView);
        setupEnglishVoiceSearch(context, remoteView);

        super.onEnabled(context);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Covers every instance of this provider, so one update reaches all placed widgets, not
        // only the ids passed in.
        ComponentName thisWidget = new ComponentName(context, Widget4x4Provider.class);
        this.appWidgetIds = appWidgetIds;

        Intent serviceIntent = new Intent(context, LargeWidgetService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, thisWidget);
        // Intent.filterEquals ignores extras, so turning the intent into its own data URI makes it
        // distinct by content when the system matches adapter bindings.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        remoteView = new RemoteViews(context.getPackageName(), R.layout.appwidget_4x4);
        // Every widget id is bound to the same service intent, so all instances show the same
        // list.
        for (int i = 0; i < appWidgetManager.getAppWidgetIds(thisWidget).length; i++) remoteView.setRemoteAdapter(appWidgetManager.getAppWidgetIds(thisWidget)[i], R.id.listViewWidget, serviceIntent);
        remoteView.setEmptyView(R.id.listViewWidget, R.id.row_empty_label_widget);

        // Set up the pending intents to be launched when an item is clicked
        Intent onClickIntent = new Intent(context, Widget4x4Provider.class);
        onClickIntent.setAction(_listClickAction);
        // With request code 0 and FLAG_UPDATE_CURRENT, the existing broadcast pending intent is
        // kept and only its extras are refreshed.
        onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent listClickPendingIntent = PendingIntent.getBroadcast(context, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // onReceive expects each row's fill-in intent to supply search_text, scheme1 and scheme2,
        // which are merged into this template when a row is tapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            remoteView.setPendingIntentTemplate(R.id.listViewWidget, listClickPendingIntent);
        }

        setupLauncherShortcut(context, remoteView);

        setupRussianVoiceSearch(context, remoteView);
        setupEnglishVoiceSearch(context, remoteView);

        // Makes the list's factory re-query its rows on every update, not only when the adapter is
        // first bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(thisWidget), R.id.listViewWidget);
        appWidgetManager.updateAppWidget(thisWidget, remoteView);
        super.onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(thisWidget));
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(_listClickAction))
        {
            String text    = intent.getStringExtra("search_text");
            String scheme1 = intent.getStringExtra("scheme1");
            String scheme2 = intent.getStringExtra("scheme2");

            Intent linkIntent = null;
            try
            {
                linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme1 + URLEncoder.encode(text, "UTF-8") + scheme2));
            }
            catch (UnsupportedEncodingException e)
            {
                // Java requires every platform to support UTF-8, so this branch only reports.
                BugSenseHandler.sendExceptionMessage("Widget4x4Provider", "onReceive", e);
                Crashlytics.setString("Widget4x4Provider", "onReceive");
                Crashlytics.logException(e);
            }

            // A broadcast receiver's context has no activity task, so starting an activity from it
            // requires a new task.
            linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the browser reuse the tab tied to this package rather than opening a new one on
            // each tap.
            linkIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            context.startActivity(linkIntent);
        }
        else if (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE"))
        {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);

            onUpdate(context, mgr, appWidgetIds);
        }


        // AppWidgetProvider dispatches the lifecycle broadcasts, such as enable and delete, to
        // their callbacks here.
        super.onReceive(context, intent);
    }

    private void setupLauncherShortcut(Context context, RemoteViews remoteView)
    {
        Intent serviceIntent = new Intent(_actionLaunchApp);
        // The same intent, request code 0 and no flags return the same pending intent on every
        // rebuild.
        PendingIntent launchAppPendingIntent = PendingIntent.getService(context, 0, serviceIntent, 0);
        remoteView.setOnClickPendingIntent(R.id.widget_app_launch, launchAppPendingIntent);
    }

    private void setupRussianVoiceSearch(Context context, RemoteViews remoteView)
    {
        // On Google TV the microphone button is hidden instead of being wired.
        if (Device.DEVICE_TYPE == Device.DeviceType.Google_TV)
        {
            remoteView.setViewVisibility(R.id.russ_voice, View.INVISIBLE);
        }
        else
        {
            //Russian voice search
            Intent serviceIntent = new Intent(_actionVoiceSearch);
            PendingIntent  pendingIntent = PendingIntent.getService(context, 0, serviceIntent, 0);

            Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Asks the recognizer for up to two candidate transcriptions.
            voiceIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 2);
            voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU");
            voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Говори поиск");
            voiceIntent.putExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT, pendingIntent);

            // The Russian and English voice intents differ only in extras, so they need distinct
            // request codes, 3 and 4; with a shared code, FLAG_CANCEL_CURRENT on one would cancel
            // the other.
            PendingIntent pendingRuss = PendingIntent.getActivity(context, 3, voiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.russ_voice, pendingRuss);
        }
    }

    private void setupEnglishVoiceSearch(Context context, RemoteViews remoteView)
    {
        if (Device.DEVICE_TYPE == Device.DeviceType.Google_TV)
        {
            remoteView.setViewVisibility(R.id.eng_voice, View.INVISIBLE);
        }
        else
        {
            //english voice search
            Intent serviceIntent = new Intent(_actionVoiceSearch);
            // Both languages get this same service pending intent, since its intent and request
            // code match the Russian one.
            PendingIntent  pendingIntent = PendingIntent.getService(context, 0, serviceIntent, 0);

            Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            voiceIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 2);
            voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
            voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak your search");
            voiceIntent.putExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT, pendingIntent);

            PendingIntent pendingEng = PendingIntent.getActivity(context, 4, voiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.eng_voice, pendingEng);
        }
    }
}

/*
 * Exercises the 4x2 and 4x4 home screen widgets under Robolectric, with two shadows added. One
 * lets implicit service intents through, and one makes an update for a whole provider reach each
 * of its widgets. Most widget clicks go through SmallWidgetService, so the tests take the service
 * intent each click starts and run it with runService before checking the activity it opened. The
 * 4x4 list rows come straight from LargeWidgetService's factory, and a row tap is replayed by
 * sending the list's click template with the row's fill-in intent. Two tests end by refreshing
 * both widgets many times and checking that their voice buttons still start recognition.
 */
package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.activity.ClassicFragmentActivity;
import com.ellelio.russianvideosearch.activity.MainFragmentActivity;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;
import com.ellelio.russianvideosearch.tabs.VKontakteFragmentTab;
import com.ellelio.russianvideosearch.widgets.LargeWidgetService;
import com.ellelio.russianvideosearch.widgets.SmallWidgetService;
import com.ellelio.russianvideosearch.widgets.Widget4x2Provider;
import com.ellelio.russianvideosearch.widgets.Widget4x4Provider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 4x2 and 4x4 widgets. */
@Config(shadows = {WidgetsTest.UpdateByProvider.class, WidgetsTest.ServiceIntentsBelow21.class})
public class WidgetsTest extends AppTestBase {

    /** Robolectric refuses implicit service intents, which Android takes from apps that target below 21. */
    @Implements(className = "android.app.ContextImpl")
    public static class ServiceIntentsBelow21 extends ShadowContextImpl {
        /**
         * Empty, so every service intent passes, explicit or not.
         */
        @Override
        protected void validateServiceIntent(Intent service) {
        }
    }

    /** Robolectric leaves out the update by provider: as Android, it updates each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class UpdateByProvider extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds gives only the widgets placed for that provider, so with none placed
            // nothing is updated.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private static final String YOUTUBE = "http://www.youtube.com/results?search_query=";

    // Every entry gets the same timestamp, so where a test expects one entry to be newest, it is
    // the one saved later.
    private void save(String text, String engine, String scheme1, String scheme2) {
        app.dataSource.open();
        app.dataSource.createSearchEntry(text, "2026-12-01 10:00:00", engine, scheme1, scheme2);
    }

    /** Runs the service as Android would for an intent that reached it, worker thread included. */
    private void runService(Intent intent) {
        // Resolving the intent first proves it reaches SmallWidgetService before the test builds
        // that service by hand.
        assertEquals(SmallWidgetService.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        ServiceController<SmallWidgetService> controller = Robolectric.buildService(SmallWidgetService.class, intent);
        controller.create().startCommand(0, 1);
        // The private mServiceLooper field is read after create() and startCommand, and idling
        // that looper runs the work queued on it before the test goes on.
        shadowOf((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).idle();
    }

    private View place4x2() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Placing the widget runs the provider's update, which the test expects to start a
        // service; running that service fills in the widget's views.
        int id = shadowOf(manager).createWidget(Widget4x2Provider.class, R.layout.appwidget_4x2);
        runService(shadowOf(app).getNextStartedService());
        return shadowOf(manager).getViewFor(id);
    }

    @Test
    public void the4x2ShowsTheMostRecentSearchWithItsSiteIconAndOpensIt() {
        save("cats", "youtube", YOUTUBE, "");
        // Saved after the YouTube entry, so it is the search the widget must show, with the VK
        // logo.
        save("кошки", "vkontakte", VKontakteFragmentTab.scheme1, VKontakteFragmentTab.scheme2);
        View widget = place4x2();

        assertEquals("кошки", ((TextView) widget.findViewById(R.id.recent_search_text)).getText().toString());
        assertEquals(R.drawable.vk_logo, shadowOf(((ImageView) widget.findViewById(R.id.recent_search_image))
                .getDrawable()).getCreatedFromResId());

        widget.findViewById(R.id.recent_search_linear).performClick();
        // The click starts the service again, and the service, not the widget, opens the browser
        // at the VK search for the saved text.
        runService(shadowOf(app).getNextStartedService());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://vk.com/search?c%5Bq%5D=%D0%BA%D0%BE%D1%88%D0%BA%D0%B8&c%5Bsection%5D=video",
                browser.getDataString());
    }

    @Test
    public void the4x2ShowsNoResultsOnAnEmptyDatabaseAndItsAppButtonOpensTheApp() {
        View widget = place4x2();
        assertEquals(app.getString(R.string.no_results),
                ((TextView) widget.findViewById(R.id.recent_search_text)).getText().toString());

        // The app button also goes through the service before MainFragmentActivity opens.
        widget.findViewById(R.id.widget_app_launch).performClick();
        runService(shadowOf(app).getNextStartedService());
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVoiceResultIsKeptForClassicWhichTypesIt() throws Exception {
        View widget = place4x2();
        // The voice button starts the recognizer directly, without the service.
        widget.findViewById(R.id.russ_voice).performClick();
        Intent recognizer = shadowOf(app).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        assertEquals("ru-RU", recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // The recognizer hands its matches to the PendingIntent the widget gave it
        PendingIntent results = recognizer.getParcelableExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT);
        // The reply intent fills in the PendingIntent, so its results extra reaches the service
        // that the PendingIntent starts.
        results.send(app, 0, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList("смешные кошки"))));
        runService(shadowOf(app).getNextStartedService());
        // The service keeps the match in shared preferences and opens ClassicFragmentActivity
        // rather than typing the text itself.
        assertEquals("смешные кошки", app.sharedPreferences.getString("VOICE_FROM_WIDGET", ""));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ClassicFragmentActivity.class.getName(), opened.getComponent().getClassName());
        // Building the activity from that intent must type the kept text, mark the search ready
        // and empty the stored value.
        Robolectric.buildActivity(ClassicFragmentActivity.class, opened).setup();
        settle();
        assertEquals("смешные кошки", SearchFragmentTab.EDITTEXT_RUSSIAN.getText().toString());
        assertEquals("смешные кошки", app.currentSearch);
        assertTrue(app.readyToSearch);
        assertEquals("", app.sharedPreferences.getString("VOICE_FROM_WIDGET", ""));
        assertTheVoiceButtonsOfBothWidgetsLastThroughRefreshes();
    }

    /** Each search refreshes the widgets; after every refresh each voice button still starts recognition. */
    private void assertTheVoiceButtonsOfBothWidgetsLastThroughRefreshes() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Places one new widget of each size, so both providers' layouts get refreshed.
        int[] ids = { shadowOf(manager).createWidget(Widget4x2Provider.class, R.layout.appwidget_4x2),
                shadowOf(manager).createWidget(Widget4x4Provider.class, R.layout.appwidget_4x4) };
        for (int refresh = 0; refresh < 100; refresh++) {
            // Each pass refreshes both widgets, then runs the main looper so the updates are
            // applied before the clicks.
            app.updateHomeScreenWidgets();
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : ids) {
                for (int button : new int[] { R.id.russ_voice, R.id.eng_voice }) {
                    shadowOf(manager).getViewFor(id).findViewById(button).performClick();
                    // Each started activity is taken off the queue, so a click that starts nothing
                    // gives null rather than a leftover from an earlier click; the message names
                    // the failing pass.
                    Intent started = shadowOf(app).getNextStartedActivity();
                    assertEquals("after refresh " + refresh, RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
                            started == null ? null : started.getAction());
                }
            }
        }
    }

    @Test
    public void the4x4ListsTheSearchesWithTheirIconsAndARowOpensItsLink() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(Widget4x4Provider.class, R.layout.appwidget_4x4);
        ListView list = (ListView) shadowOf(manager).getViewFor(id).findViewById(R.id.listViewWidget);

        Intent adapterIntent = new Intent(app, LargeWidgetService.class);
        // The factory is taken straight from the service instead of through the list's adapter,
        // and onDataSetChanged must run before each count to reload the rows.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(LargeWidgetService.class)
                .create().get().onGetViewFactory(adapterIntent);
        rows.onDataSetChanged();
        assertEquals(0, rows.getCount());

        save("cats", "youtube", YOUTUBE, "");
        save("кошки", "vkontakte", VKontakteFragmentTab.scheme1, VKontakteFragmentTab.scheme2);
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
        // Row 1 holds cats, the first entry saved, so the rows run newest first.
        RemoteViews rowViews = rows.getViewAt(1);
        View row = rowViews.apply(app, new FrameLayout(app));
        assertEquals("cats", ((TextView) row.findViewById(R.id.row_search_text_widget)).getText().toString());
        assertEquals(R.drawable.youtube, shadowOf(((ImageView) row.findViewById(R.id.row_search_image_widget))
                .getDrawable()).getCreatedFromResId());

        // A tap makes the launcher fill the list's click template with the row's fill-in intent
        PendingIntent template = (PendingIntent) list.getTag();
        Intent fillIn = null;
        // If there are several such actions the last one wins; if there are none, fillIn stays
        // null and the template is sent unchanged.
        for (Object action : (List<?>) ReflectionHelpers.getField(rowViews, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                fillIn = ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
        }
        template.send(app, 0, fillIn);
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(app).getNextStartedActivity();
        // With an empty second scheme saved for this entry, the expected link is just the base URL
        // plus the text.
        assertEquals(YOUTUBE + "cats", browser.getDataString());
        assertTheVoiceButtonsOfBothWidgetsLastThroughRefreshes();
    }
}

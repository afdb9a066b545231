/*
 * Types one search on the Russian keyboard, then clicks each site's tab in turn. For each site it
 * checks the browser intent started, the entry saved under that site and the widget update
 * broadcasts. The activity is then cycled as on a return from the browser, to check that the tab
 * shows its list instead of opening the search again. Last, the search tab is clicked so the next
 * site starts from the same place.
 */
package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ListView;

import com.ellelio.RussiaMediaSearch.R;

import com.ellelio.russianvideosearch.activity.ClassicFragmentActivity;
import com.ellelio.russianvideosearch.models.SearchModel;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;
import com.ellelio.russianvideosearch.widgets.Widget4x2Provider;
import com.ellelio.russianvideosearch.widgets.Widget4x4Provider;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** A typed search opened on each site. */
public class SiteSearchTest extends AppTestBase {

    /**
     * The encoded form of the typed search, which each expected site URL below carries.
     */
    private static final String CAT = "%D0%BA%D0%BE%D1%82+%21";

    @Test
    public void eachSiteTabOpensTheEncodedSearchOnceSavesItAndRefreshesTheWidgets() {
        ClassicFragmentActivity classic = launchClassic();
        settle();
        for (int code : new int[] {39, 48, 57, 3, 12}) {
            press(SearchFragmentTab.rKeyboardView, code);
        }
        String[][] sites = {
                {"youtube", "http://www.youtube.com/results?search_query=" + CAT},
                {"yandex", "http://m.video.yandex.ru/#!/search?text=" + CAT},
                {"google", "https://www.google.com/#hl=en&output=search&sclient=psy-ab&q=" + CAT},
                {"vkontakte", "http://vk.com/search?c%5Bq%5D=" + CAT + "&c%5Bsection%5D=video"}};
        for (String[] site : sites) {
            // Cleared for each site so that only this click's broadcasts count; the set must then
            // hold exactly the two widget providers, no more.
            shadowOf(app).clearBroadcastIntents();
            classic.getWindow().getDecorView().findViewWithTag(site[0]).performClick();
            settle();

            Intent browser = shadowOf(classic).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(site[1], browser.getDataString());
            assertEquals("кот !", app.dataSource.getSearchArrList(site[0]).get(0).getRecentSearch());
            Set<String> refreshed = new HashSet<String>();
            for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
                if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(broadcast.getAction())) {
                    refreshed.add(broadcast.getComponent().getClassName());
                }
            }
            assertEquals(new HashSet<String>(java.util.Arrays.asList(
                    Widget4x2Provider.class.getName(), Widget4x4Provider.class.getName())), refreshed);

            // Back from the browser, the tab shows its list instead
            classicController.pause().stop().restart().start().resume();
            settle();
            // Null here means the resumed tab did not start the browser a second time.
            assertNull(shadowOf(classic).getNextStartedActivity());
            ListView list = (ListView) classic.getSupportFragmentManager().findFragmentByTag(site[0])
                    .getView().findViewById(R.id.listView);
            // The saved search is read from position 1 of the tab's list, not position 0.
            assertEquals("кот !", ((SearchModel) list.getAdapter().getItem(1)).getRecentSearch());
            // Goes back to the search tab, so the next site's tab is clicked from the same state.
            classic.getWindow().getDecorView().findViewWithTag("search").performClick();
            settle();
        }
    }
}

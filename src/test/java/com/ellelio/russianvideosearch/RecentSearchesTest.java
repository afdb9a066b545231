/*
 * Saves two youtube searches and one vkontakte search before the classic theme is launched, then
 * checks each site tab's list. A list shows only its own rows, newest first, under one header, or
 * an empty label when there are none. Rows are read through the list's adapter, which counts the
 * header. Tapping a row opens its link, and a long press asks before deleting the row.
 */
package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.activity.ClassicFragmentActivity;
import com.ellelio.russianvideosearch.tabs.VKontakteFragmentTab;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each site tab's saved searches. */
public class RecentSearchesTest extends AppTestBase {

    private ClassicFragmentActivity classic;

    @Before
    public void saveSearches() {
        // The data source is opened before inserting. The later timestamps make dogs newer than
        // cats.
        app.dataSource.open();
        app.dataSource.createSearchEntry("cats", "2026-12-01 10:00:00", "youtube", "http://www.youtube.com/results?search_query=", "");
        app.dataSource.createSearchEntry("кошки", "2026-12-01 10:01:00", "vkontakte", VKontakteFragmentTab.scheme1, VKontakteFragmentTab.scheme2);
        app.dataSource.createSearchEntry("dogs", "2026-12-01 10:02:00", "youtube", "http://www.youtube.com/results?search_query=", "");
        classic = launchClassic();
    }

    /**
     * Clicks the tab view carrying this tag anywhere in the window, then returns the view of the
     * fragment with the same tag.
     */
    private View tab(String name) {
        classic.getWindow().getDecorView().findViewWithTag(name).performClick();
        settle();
        return classic.getSupportFragmentManager().findFragmentByTag(name).getView();
    }

    private static TextView row(ListView list, int position) {
        // The adapter's positions include the header rows, so position 0 is the first data row
        // after them.
        return (TextView) list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    @Test
    public void aTabListsOnlyItsOwnSearchesNewestFirstWithAHeaderOrTheEmptyLabel() {
        ListView list = (ListView) tab("youtube").findViewById(R.id.listView);
        assertEquals(1, list.getHeaderViewsCount());
        // The adapter count includes the one header, which leaves two youtube rows; the vkontakte
        // row is not listed.
        assertEquals(2, list.getAdapter().getCount() - 1);
        assertEquals("dogs", row(list, 0).getText().toString());
        assertEquals("cats", row(list, 1).getText().toString());

        View yandex = tab("yandex");
        assertEquals(View.VISIBLE, yandex.findViewById(R.id.row_empty_label).getVisibility());
        // With no saved yandex searches, the list is hidden and the empty label is shown.
        assertEquals(View.GONE, yandex.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void tappingARowOpensItsLink() {
        ListView list = (ListView) tab("vkontakte").findViewById(R.id.listView);
        row(list, 0).performClick();

        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The expected link carries the Cyrillic query percent-encoded.
        assertEquals("http://vk.com/search?c%5Bq%5D=%D0%BA%D0%BE%D1%88%D0%BA%D0%B8&c%5Bsection%5D=video",
                browser.getDataString());
    }

    @Test
    public void aLongPressAsksAndOnlyYesDeletesTheSearch() {
        ListView list = (ListView) tab("youtube").findViewById(R.id.listView);

        row(list, 0).performLongClick();
        settle();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button must leave both youtube rows in the database.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(2, app.dataSource.getSearchArrList("youtube").size());

        row(list, 0).performLongClick();
        settle();
        ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Yes deletes the newest row, dogs. One youtube row remains, the list refreshes to the
        // header plus cats, and the vkontakte search is untouched.
        assertEquals(1, app.dataSource.getSearchArrList("youtube").size());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("cats", row(list, 0).getText().toString());
        assertEquals(1, app.dataSource.getSearchArrList("vkontakte").size());
    }
}

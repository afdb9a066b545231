/*
 * Fills the searches database through the app's data source, then checks how many entries it
 * keeps, that they come newest first, and what each per-site list holds.
 */
package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ellelio.russianvideosearch.models.SearchModel;

import org.junit.Test;

import java.util.List;

/** The recent searches kept in the database. */
public class SearchesDataSourceTest extends AppTestBase {

    @Test
    public void onlyTheTenNewestSearchesAreKept() {
        app.dataSource.open();
        // Saves twelve entries, even numbers under google and odd under yandex; only 3 to 12
        // should survive, which leaves google with 4, 6, 8, 10 and 12, hence five.
        for (int i = 1; i <= 12; i++) {
            SearchModel saved = app.dataSource.createSearchEntry("search " + i, "2026-12-01 10:00:" + (10 + i),
                    i % 2 == 0 ? "google" : "yandex", "scheme1", "scheme2");
            assertEquals("search " + i, saved.getRecentSearch());
        }
        List<SearchModel> all = app.dataSource.getSearchListForWidget();
        assertEquals(10, all.size());
        assertEquals("search 12", all.get(0).getRecentSearch());
        assertEquals("search 3", all.get(9).getRecentSearch());
        assertEquals("search 12", app.dataSource.getMostRecentSearch().getRecentSearch());
        assertEquals(5, app.dataSource.getSearchArrList("google").size());
        assertEquals("search 11", app.dataSource.getSearchArrList("yandex").get(0).getRecentSearch());
    }

    @Test
    public void anEmptyDatabaseHasNoMostRecentSearch() {
        // There is no open() and no entry here, yet the call still returns a model, whose text is
        // null.
        assertNull(app.dataSource.getMostRecentSearch().getRecentSearch());
    }
}

/*
 * Drives the Modern theme's action bar: five tabs, with search first and carrying an icon, then
 * four site tabs. Each site tab shows its own fragment under R.id.root while search is detached.
 * Back on a site tab returns to tab 0. After a recreate, the selected tab is restored and the
 * fragments found by tag are reused.
 */
package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.activity.MainFragmentActivity;
import com.ellelio.russianvideosearch.tabs.GoogleFragmentTab;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;
import com.ellelio.russianvideosearch.tabs.VKontakteFragmentTab;
import com.ellelio.russianvideosearch.tabs.YandexFragmentTab;
import com.ellelio.russianvideosearch.tabs.YoutubeFragmentTab;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/** The Modern theme's action-bar tabs. */
public class ModernThemeTest extends AppTestBase {

    /**
     * A fragment counts as shown only when it is attached and its view's parent is the root
     * container. It is returned for further checks.
     */
    private static Fragment shown(MainFragmentActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertFalse(fragment.isDetached());
        assertTrue(fragment.getView().getParent() == main.findViewById(R.id.root));
        return fragment;
    }

    @Test
    public void fiveTabsEachShowTheirFragmentAndBackOnASiteTabReturnsToSearch() {
        MainFragmentActivity main = launchModern().get();
        settle();
        ActionBar bar = main.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(5, bar.getTabCount());
        assertTrue(bar.getTabAt(0).getIcon() != null);
        assertTrue(shown(main, "search") instanceof SearchFragmentTab);

        // Each row holds the tab text, the fragment tag and the fragment class expected at tab
        // index i + 1.
        Object[][] tabs = {{"YouTube", "youtube", YoutubeFragmentTab.class}, {"Yandex", "yandex", YandexFragmentTab.class},
                {"Google", "google", GoogleFragmentTab.class}, {"VKontakte", "vkontakte", VKontakteFragmentTab.class}};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i][0], bar.getTabAt(i + 1).getText());
            bar.selectTab(bar.getTabAt(i + 1));
            settle();
            assertEquals(tabs[i][2], shown(main, (String) tabs[i][1]).getClass());
            // Selecting a site tab detaches search, but search is still found by its tag.
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("search").isDetached());

            // Back from a site tab goes to search instead of leaving the activity.
            main.onBackPressed();
            settle();
            assertEquals(0, bar.getSelectedNavigationIndex());
            assertEquals("search", app.currentTab);
            shown(main, "search");
        }
    }

    @Test
    public void theCurrentTabIsRestoredWhenTheActivityIsRecreated() {
        ActivityController<MainFragmentActivity> controller = launchModern();
        settle();
        // Index 3 is the fourth tab, which the loop above shows to be Google.
        controller.get().getSupportActionBar().selectTab(controller.get().getSupportActionBar().getTabAt(3));
        settle();

        controller.recreate();
        settle();
        assertEquals(3, controller.get().getSupportActionBar().getSelectedNavigationIndex());
        assertTrue(shown(controller.get(), "google") instanceof GoogleFragmentTab);

        // The restored fragments are reused: no tag gets a second fragment
        controller.get().onBackPressed();
        settle();
        shown(controller.get(), "search");
        Set<String> tags = new HashSet<String>();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // getFragments can hold null slots, which are skipped. Any repeated tag fails the
            // test.
            assertTrue(fragment == null || tags.add(fragment.getTag()));
        }
    }
}

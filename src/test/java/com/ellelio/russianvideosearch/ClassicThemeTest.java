package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.activity.ClassicFragmentActivity;
import com.ellelio.russianvideosearch.activity.MainFragmentActivity;
import com.ellelio.russianvideosearch.activity.PreferenceHelperActivity;
import com.ellelio.russianvideosearch.tabs.GoogleFragmentTab;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;
import com.ellelio.russianvideosearch.tabs.VKontakteFragmentTab;
import com.ellelio.russianvideosearch.tabs.YandexFragmentTab;
import com.ellelio.russianvideosearch.tabs.YoutubeFragmentTab;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Classic theme. */
public class ClassicThemeTest extends AppTestBase {

    private static Fragment shown(ClassicFragmentActivity classic) {
        Fragment shown = null;
        for (String tag : new String[] {"search", "youtube", "yandex", "google", "vkontakte"}) {
            Fragment fragment = classic.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && !fragment.isDetached()) {
                assertEquals("one tab at a time", null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    private static void click(ClassicFragmentActivity classic, String tab) {
        classic.getWindow().getDecorView().findViewWithTag(tab).performClick();
        settle();
    }

    @Test
    public void theDefaultThemeShowsClassicWhoseFiveTabsEachOpenTheirFragment() {
        ClassicFragmentActivity classic = launchClassic();
        assertTrue(shown(classic) instanceof SearchFragmentTab);
        assertTrue(classic.getWindow().getDecorView().findViewWithTag("search").isSelected());

        Object[][] tabs = {{"youtube", YoutubeFragmentTab.class}, {"yandex", YandexFragmentTab.class},
                {"google", GoogleFragmentTab.class}, {"vkontakte", VKontakteFragmentTab.class},
                {"search", SearchFragmentTab.class}};
        for (Object[] tab : tabs) {
            click(classic, (String) tab[0]);
            Fragment fragment = shown(classic);
            assertEquals(tab[1], fragment.getClass());
            assertEquals(tab[0], app.currentTab);
            assertTrue(classic.getWindow().getDecorView().findViewWithTag(tab[0]).isSelected());
            assertTrue(fragment.getView().getParent() == classic.findViewById(R.id.root));
        }
    }

    @Test
    public void opensOnTheTabOfItsExtraAlsoWhenStartedAgainOnTop() {
        Intent intent = new Intent(app, ClassicFragmentActivity.class).putExtra("currentTab", "google");
        ActivityController<ClassicFragmentActivity> controller =
                Robolectric.buildActivity(ClassicFragmentActivity.class, intent).setup();
        assertTrue(shown(controller.get()) instanceof GoogleFragmentTab);

        controller.pause().newIntent(new Intent(intent).putExtra("currentTab", "yandex")).resume();
        settle();
        assertTrue(shown(controller.get()) instanceof YandexFragmentTab);
    }

    @Test
    public void choosingTheModernThemeInTheSettingsStartsMainAnew() {
        ActivityController<ClassicFragmentActivity> controller =
                Robolectric.buildActivity(ClassicFragmentActivity.class).setup();
        PreferenceHelperActivity settings = Robolectric.buildActivity(PreferenceHelperActivity.class).setup().get();
        settings.getPreferenceScreen().findPreference("themes_preference")
                .getOnPreferenceChangeListener().onPreferenceChange(null, "Modern");
        assertEquals("Modern", app.sharedPreferences.getString("THEME", ""));

        controller.pause().resume();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(controller.get().isFinishing());

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        assertEquals(5, main.getSupportActionBar().getTabCount());
        assertFalse(main.isFinishing());
    }
}

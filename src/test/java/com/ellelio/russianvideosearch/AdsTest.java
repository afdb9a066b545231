package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.activity.ClassicFragmentActivity;
import com.ellelio.russianvideosearch.helpers.AppStore;
import com.google.ads.AdView;

import org.junit.Test;

/** The free version's banner in the site tabs. */
public class AdsTest extends AppTestBase {

    private LinearLayout adLayoutOf(ClassicFragmentActivity classic, String tab) {
        classic.getWindow().getDecorView().findViewWithTag(tab).performClick();
        settle();
        View view = classic.getSupportFragmentManager().findFragmentByTag(tab).getView();
        return (LinearLayout) view.findViewById(R.id.adMobLayout);
    }

    @Test
    public void theFreeVersionShowsOneBannerInEachSiteTabHoweverOftenItResumes() {
        ClassicFragmentActivity classic = launchClassic();
        for (String tab : new String[] {"youtube", "yandex", "google", "vkontakte"}) {
            LinearLayout ads = adLayoutOf(classic, tab);
            classicController.pause().resume();
            settle();
            assertEquals(tab, 1, ads.getChildCount());
            assertTrue(ads.getChildAt(0) instanceof AdView);
        }
    }

    @Test
    public void thePaidVersionShowsNone() {
        AppStore.VERSION_TYPE = AppStore.VersionType.Paid;
        assertEquals(0, adLayoutOf(launchClassic(), "youtube").getChildCount());
    }
}

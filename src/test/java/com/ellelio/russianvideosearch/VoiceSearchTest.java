/*
 * Presses the voice keys of the search tab's keyboard and checks the speech recognition intent
 * each one starts. It then feeds back a result as the recognizer would and checks the search field
 * and the app's search state. The second test takes the recognizer away: with activity checking
 * on, only the store URL resolves, so the key must fall back to opening that page.
 */
package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;

import com.ellelio.russianvideosearch.activity.ClassicFragmentActivity;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/** Voice search from the keyboards' voice keys. */
public class VoiceSearchTest extends AppTestBase {

    /**
     * Builds a recognizer reply whose results list keeps the matches in the order given.
     */
    private static Intent results(String... matches) {
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList(matches)));
    }

    @Test
    public void theVoiceKeysRecognizeInTheirLanguageAndTypeTheFirstMatchAsAReadySearch() {
        ClassicFragmentActivity classic = launchClassic();
        settle();

        press(SearchFragmentTab.rKeyboardView, 204);
        ShadowActivity.IntentForResult russian = shadowOf(classic).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, russian.intent.getAction());
        assertEquals("ru-RU", russian.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // There are two matches, but only the first, кот, may reach the field.
        shadowOf(classic).receiveResult(russian.intent, Activity.RESULT_OK, results("кот", "код"));
        assertEquals("кот", SearchFragmentTab.EDITTEXT_RUSSIAN.getText().toString());
        assertEquals("кот", app.currentSearch);

        // Reset so that the assertion at the end shows the English result set it again.
        app.readyToSearch = false;
        press(SearchFragmentTab.rKeyboardView, 205);
        ShadowActivity.IntentForResult english = shadowOf(classic).getNextStartedActivityForResult();
        assertEquals("en-US", english.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(classic).receiveResult(english.intent, Activity.RESULT_OK, results("cats"));
        // The English match is appended after a space rather than replacing the Russian text.
        assertEquals("кот cats", app.currentSearch);
        assertTrue(app.readyToSearch);
    }

    @Test
    public void withNoRecognizerTheStorePageOfAVoiceSearchAppOpens() {
        Uri store = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.voicesearch");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), browser);
        // With checking on, starting an activity that no intent filter resolves throws, which is
        // how the recognizer is made to be missing.
        shadowOf(app).checkActivities(true);
        launchModern();
        settle();

        press(SearchFragmentTab.rKeyboardView, 204);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(store, opened.getData());
    }
}

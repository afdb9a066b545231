/*
 * Switches among the Russian, hybrid and English keyboards from the search tab. It checks which
 * field shows, the text it holds, how many text watchers it keeps, and what the English field
 * feeds into the search. Each button is found by a resource name built from the target keyboard
 * and the keyboard the button sits on.
 */
package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.activity.ClassicFragmentActivity;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The English keyboard and the keyboard switch buttons. */
public class KeyboardSwitchTest extends AppTestBase {

    private ClassicFragmentActivity classic;

    @Before
    public void openTheSearchTab() {
        classic = launchClassic();
        settle();
    }

    /**
     * Finds the button inside the search fragment's view, then settles so the switch has taken
     * effect before any assertion.
     */
    private void click(int button) {
        SearchFragmentTab search = (SearchFragmentTab) classic.getSupportFragmentManager().findFragmentByTag("search");
        search.getView().findViewById(button).performClick();
        settle();
    }

    /**
     * Any name other than Russian or Hybrid maps to the English field.
     */
    private static EditText field(String keyboard) {
        return keyboard.equals("Russian") ? SearchFragmentTab.EDITTEXT_RUSSIAN
                : keyboard.equals("Hybrid") ? SearchFragmentTab.EDITTEXT_HYBRID : SearchFragmentTab.EDITTEXT_ENGLISH;
    }

    @Test
    public void eachSwitchButtonChangesTheKeyboardAndKeepsTheText() {
        press(SearchFragmentTab.rKeyboardView, 41);
        press(SearchFragmentTab.rKeyboardView, 29);
        // Each change starts on the previous change's target, so the six changes cover every
        // ordered pair in one chain.
        String[][] switches = {
                {"Russian", "Hybrid"}, {"Hybrid", "English"}, {"English", "Russian"},
                {"Russian", "English"}, {"English", "Hybrid"}, {"Hybrid", "Russian"}};
        for (String[] change : switches) {
            // For example, Russian to Hybrid gives btnCombinedKbd_Russian, because the hybrid
            // target is spelled Combined.
            int button = classic.getResources().getIdentifier(
                    "btn" + (change[1].equals("Hybrid") ? "Combined" : change[1]) + "Kbd_" + change[0],
                    "id", classic.getPackageName());
            click(button);
            assertEquals(change[1], app.keyboardType);
            // The ма typed on the Russian keyboard must survive every switch.
            assertEquals("ма", field(change[1]).getText().toString());
            assertTrue(field(change[1]).isShown());
        }
    }

    @Test
    public void leavingAndReturningKeepsOneSetOfWatchersOnEachKeyboardsField() {
        String[][] keyboards = {{"Russian", "Hybrid"}, {"Hybrid", "English"}, {"English", "Russian"}};
        for (String[] keyboard : keyboards) {
            // The field's private watcher list is read by reflection. The same list object is
            // counted again after pause and resume, which must not add watchers.
            List<?> watchers = ReflectionHelpers.getField(field(keyboard[0]), "mListeners");
            int count = watchers.size();
            classicController.pause().resume();
            settle();
            assertEquals(keyboard[0], count, watchers.size());
            click(classic.getResources().getIdentifier("btn" + (keyboard[1].equals("Hybrid") ? "Combined" : keyboard[1])
                    + "Kbd_" + keyboard[0], "id", classic.getPackageName()));
        }
    }

    @Test
    public void textTypedWithTheEnglishKeyboardBecomesTheCurrentSearch() {
        click(R.id.btnEnglishKbd_Russian);
        EditText english = SearchFragmentTab.EDITTEXT_ENGLISH;
        // Commits text through the field's input connection, the way a soft keyboard would.
        english.onCreateInputConnection(new EditorInfo()).commitText("funny cats", 1);

        assertEquals("funny cats", english.getText().toString());
        assertEquals("funny cats", app.currentSearch);
        assertTrue(app.readyToSearch);
    }
}

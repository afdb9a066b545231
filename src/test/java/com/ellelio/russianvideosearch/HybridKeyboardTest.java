/*
 * Types on the hybrid keyboard, where Latin keys give Cyrillic letters, and checks the field, the
 * current search, the mode switch and the colour of drawn letters. Before every test,
 * openTheHybridKeyboard launches the classic theme and presses the Russian keyboard's combined
 * button. type and codeOf find keys by label on whichever view SearchFragmentTab.hKeyboardView
 * holds at that moment.
 */
package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.activity.ClassicFragmentActivity;
import com.ellelio.russianvideosearch.keyboards.HybridKeyboardView;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The hybrid keyboard. */
public class HybridKeyboardTest extends AppTestBase {

    private ClassicFragmentActivity classic;

    @Before
    public void openTheHybridKeyboard() {
        classic = launchClassic();
        settle();
        classic.findViewById(R.id.btnCombinedKbd_Russian).performClick();
        settle();
    }

    /**
     * Presses one key per character, each found by its label, so the test does not depend on key
     * codes.
     */
    private void type(String latin) {
        for (char c : latin.toCharArray()) {
            press(SearchFragmentTab.hKeyboardView, codeOf(String.valueOf(c)));
        }
    }

    /**
     * Scans the current keyboard for an exact label match and returns that key's primary code. A
     * label that is not on the keyboard fails the test.
     */
    private static int codeOf(String label) {
        for (android.inputmethodservice.Keyboard.Key key : SearchFragmentTab.hKeyboardView.getKeyboard().getKeys()) {
            if (label.equals(String.valueOf(key.label))) {
                return key.codes[0];
            }
        }
        throw new AssertionError("no key " + label);
    }

    @Test
    public void aFreshInstallTypesCyrillicFromTheLatinKeys() {
        assertEquals("Hybrid", app.keyboardType);
        type("privet");
        assertEquals("привет", SearchFragmentTab.EDITTEXT_HYBRID.getText().toString());
        assertEquals("привет", app.currentSearch);
        assertTrue(app.readyToSearch);
    }

    @Test
    public void theLetterPairsMergeIntoOneLetter() {
        // Letter sequences collapse in order: zh, sh, ch, shh, ya, je, yu and yo give the eight
        // expected letters.
        type("zhshchshhyajeyuyo");
        assertEquals("жшчщяэюё", SearchFragmentTab.EDITTEXT_HYBRID.getText().toString());
        assertEquals("жшчщяэюё", app.currentSearch);
    }

    @Test
    public void shiftFlipsTheModeStoresItAndRebuildsTheKeyboard() {
        type("a");
        // The old view is kept to show that the mode change builds a new keyboard view rather than
        // relabelling this one.
        HybridKeyboardView before = SearchFragmentTab.hKeyboardView;
        // Code 59 flips the hybrid mode, saves it under HYBRID_TYPE and marks backup data as
        // changed.
        press(before, 59);

        assertEquals("Hybrid_Russian_To_Eng", app.getHybridKeyboardMode());
        assertEquals("Hybrid_Russian_To_Eng", app.sharedPreferences.getString("HYBRID_TYPE", ""));
        assertTrue(shadowOf(app.backupManager).isDataChanged());
        assertNotSame(before, SearchFragmentTab.hKeyboardView);
        // In the reverse mode the first key is labelled я, and code 45 types a Latin q after the
        // existing а.
        assertEquals("я", SearchFragmentTab.hKeyboardView.getKeyboard().getKeys().get(0).label);
        press(SearchFragmentTab.hKeyboardView, 45);
        assertEquals("аq", SearchFragmentTab.EDITTEXT_HYBRID.getText().toString());

        // A second press of 59 flips back, so b types б again.
        press(SearchFragmentTab.hKeyboardView, 59);
        assertEquals("Hybrid_English_To_Russ", app.sharedPreferences.getString("HYBRID_TYPE", ""));
        type("b");
        assertEquals("аqб", SearchFragmentTab.EDITTEXT_HYBRID.getText().toString());
    }

    @Test
    public void theCyrillicLettersAreDrawnOverTheKeysInTheChosenColour() {
        app.hybridColor = Color.BLUE;
        final Map<String, Integer> drawn = new HashMap<String, Integer>();
        // The canvas subclass records the paint colour of each drawn string. When a string is
        // drawn twice, the last colour wins.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.put(text, paint.getColor());
            }
        };
        SearchFragmentTab.hKeyboardView.draw(canvas);
        for (String letter : new String[] {"б", "з", "х", "ы", "ь", "й"}) {
            assertEquals(letter, Integer.valueOf(Color.BLUE), drawn.get(letter));
        }
    }
}

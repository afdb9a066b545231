/*
 * Drives the Russian keyboard of the classic activity's search tab by key code. Each test checks
 * the text left in the search field and the app's shared search state. Every test starts from a
 * fresh launch, so presses never carry over between tests.
 */
package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ellelio.russianvideosearch.keyboards.RussianKeyboardView;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;

import org.junit.Before;
import org.junit.Test;

/** The Russian keyboard, from its keys to the search field and the current search. */
public class RussianKeyboardTest extends AppTestBase {

    private RussianKeyboardView keyboard;
    private EditText field;

    @Before
    public void openTheSearchTab() {
        launchClassic();
        settle();
        // Both are static fields of SearchFragmentTab, read only after the launch has settled so
        // that they hold the running tab's views.
        keyboard = SearchFragmentTab.rKeyboardView;
        field = SearchFragmentTab.EDITTEXT_RUSSIAN;
    }

    @Test
    public void keysTypeTheirCyrillicLettersSpaceAndPunctuation() {
        for (int code : new int[] {41, 29, 4, 3, 10, 11, 1, 2, 12, 13}) {
            press(keyboard, code);
        }
        assertEquals("мая ёж,.!?", field.getText().toString());
        assertEquals("мая ёж,.!?", app.currentSearch);
        assertTrue(app.readyToSearch);
    }

    @Test
    public void shiftCapitalisesTheNextLetterOnly() {
        press(keyboard, 591);
        // After 591 only the next letter comes out capital, so the second letter stays small, as
        // "Ма" shows.
        press(keyboard, 41);
        press(keyboard, 29);
        assertEquals("Ма", field.getText().toString());
    }

    @Test
    public void backspaceDeletesOneAndALongPressClearsUpToTheCursor() {
        for (int code : new int[] {41, 29, 4, 3, 41, 29}) {
            press(keyboard, code);
        }
        press(keyboard, 67);
        assertEquals("мая м", field.getText().toString());
        assertEquals("мая м", app.currentSearch);

        // Puts the cursor after "мая" in "мая м", so the long press removes those three letters
        // and keeps the space and the last letter.
        field.setSelection(3);
        keyboard.onLongPress(key(keyboard, 67));
        assertEquals(" м", field.getText().toString());
        assertEquals(" м", app.currentSearch);
    }
}

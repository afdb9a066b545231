/*
 * Checks the keyboard layouts against KeyBindings. Every xml keyboard in the three families must
 * hold each code of its family's table plus fixed extra codes. A tablet launch must get a layout
 * without codes 204 and 205. The first test walks R.xml by reflection, so any layout whose name
 * carries one of the prefixes is checked.
 */
package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.util.SparseArray;

import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.helpers.Device;
import com.ellelio.russianvideosearch.keyboards.KeyBindings;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/** The keyboards of every device carry the codes that KeyBindings types. */
public class KeyboardDefinitionsTest extends AppTestBase {

    /**
     * Reads the resource id from the static field, inflates it as a Keyboard and keeps each key's
     * primary code.
     */
    private Set<Integer> codes(Field keyboard) throws Exception {
        Set<Integer> codes = new HashSet<Integer>();
        for (Keyboard.Key key : new Keyboard(app, keyboard.getInt(null)).getKeys()) {
            codes.add(key.codes[0]);
        }
        return codes;
    }

    /**
     * A failure names the keyboard and the missing letter or code.
     */
    private static void assertHasAll(String name, Set<Integer> codes, SparseArray<String> table, int... more) {
        for (int i = 0; i < table.size(); i++) {
            assertTrue(name + " lacks " + table.valueAt(i), codes.contains(table.keyAt(i)));
        }
        for (int code : more) {
            assertTrue(name + " lacks " + code, codes.contains(code));
        }
    }

    @Test
    public void eachKeyboardHasItsTablesLettersShiftBackspaceAndVoiceKeysWhereSpeechIsAvailable() throws Exception {
        // Each mode is constructed once before the loop reads the static tables.
        new KeyBindings("Russian");
        new KeyBindings("Hybrid_English_To_Russ");
        new KeyBindings("Hybrid_Russian_To_Eng");
        int keyboards = 0;
        for (Field keyboard : R.xml.class.getFields()) {
            String name = keyboard.getName();
            Set<Integer> codes = codes(keyboard);
            if (name.startsWith("russian_")) {
                assertHasAll(name, codes, KeyBindings.sparseArrRussian, 67, 591);
            } else if (name.startsWith("hybrid_eng_to_russ_")) {
                assertHasAll(name, codes, KeyBindings.sparseArrHybrid_EngToRuss, 67, 59);
            } else if (name.startsWith("hybrid_russ_to_eng_")) {
                assertHasAll(name, codes, KeyBindings.sparseArrHybrid_RussToEng, 67, 59);
            } else {
                // Other xml resources are skipped and are not counted.
                continue;
            }
            keyboards++;
            // Codes 204 and 205 must both be present exactly when the name does not end in
            // nookfire.
            assertEquals(name, !name.endsWith("nookfire"), codes.contains(204) && codes.contains(205));
        }
        // There are twenty-four layouts across the three prefixes, so adding or removing one
        // changes this count.
        assertEquals(24, keyboards);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void aTabletWithoutSpeechRecognitionGetsTheKeyboardWithoutVoiceKeys() {
        launchClassic();
        settle();
        assertEquals(Device.DeviceType.Tablet, Device.DEVICE_TYPE);
        for (Keyboard.Key key : SearchFragmentTab.rKeyboard.getKeys()) {
            assertTrue(key.codes[0] != 204 && key.codes[0] != 205);
        }
        press(SearchFragmentTab.rKeyboardView, 41);
        assertEquals("м", app.currentSearch);
    }
}

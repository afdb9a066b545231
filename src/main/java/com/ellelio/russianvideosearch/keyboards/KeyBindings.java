/*
 * Builds integer-keyed tables that map key codes to Russian, English or transliterated characters,
 * and turns key events into text typed into the search tab. mapKeyBindings reads the keyboard type
 * and hybrid mode from the ApplicationContext singleton and, depending on the device type,
 * constructs KeyBindings instances whose constructor fills one of seven static SparseArrays; the
 * getters simply return those statics. KeyEventHandlers then looks up the pressed key in whichever
 * static table matches the current type and mode, and passes the result to SearchFragmentTab.
 * Because the tables are shared statics, mapKeyBindings must run for the current type and mode
 * before a key is handled, and a table that was never built is null. The hybrid shift handler
 * changes the mode, persists it, rebuilds the search fragment and remaps the tables.
 */
package com.ellelio.russianvideosearch.keyboards;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.helpers.Device;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;

/**
 * Instances carry no state of their own: constructing one only rebuilds a static table, so the
 * object serves just as a route to the matching getter.
 */
public class KeyBindings {

	/**
	 * Tables without the GoogTV suffix are only queried with
	 * BasicOnKeyboardActionListener.KEY_PRESSED, the on-screen keyboard's code, while the GoogTV
	 * tables are queried with Android KeyEvent codes from physical keys; the same number can
	 * therefore mean different keys in the two families.
	 */
	public static SparseArray<String> sparseArrRussian;
	public static SparseArray<String> sparseArrRussian_GoogTV;
    public static SparseArray<String> sparseArrHybrid_EngToRuss;
    public static SparseArray<String> sparseArrHybrid_RussToEng;
    public static SparseArray<String> sparseArrHybrid_RussToEng_GoogTV;
    public static SparseArray<String> sparseArrHybridEngToRuss_GoogTV;
    public static SparseArray<String> sparseArrEnglish;

    /**
     * Read once when the class is initialized, since it is static final, and used only by
     * mapKeyBindings; the handlers take the device type as a parameter instead.
     */
    private static final Device.DeviceType sDeviceType = Device.DEVICE_TYPE;
	
	/**
	 * Dispatches on an exact, case-sensitive string and rebuilds exactly one static table; an
	 * unrecognized string leaves every table untouched, and a null string throws from equals.
	 * "English" builds the physical-key English layout, not an on-screen one.
	 */
	public KeyBindings(String vType) {
		if(vType.equals("Russian")) {
			initializeHashMapRussian();
		}
		else if(vType.equals("Hybrid_Russian_To_Eng")) {
			initializeHybridRussToEng();
		}
		else if(vType.equals("Hybrid_English_To_Russ")) {
			initializeHybridEngToRuss();
		}
		else if(vType.equals("Russian_GoogTV")) {
			initializeRussian_GoogTV();
		}
		else if(vType.equals("Hybrid_Russian_To_Eng_GoogTV")) {
			initializeHybridRussToEng_GoogTV();
		}
		else if(vType.equals("Hybrid_English_To_Russ_GoogTV")) {
			initializeHybridEngToRuss_GoogTV();
		}
        else if(vType.equals("English")) {
            initializeEnglish_GoogTV();
        }

	}

    /**
     * On Google TV both the physical-key table and the on-screen table for the current mode are
     * built, because handleGoogTvKeyPress picks between them per event; on other devices only the
     * on-screen table is built, and the English type builds nothing, which is why the
     * non-Google-TV handler null-checks sparseArrEnglish.
     */
    public static void mapKeyBindings(Context context) {

        ApplicationContext aContext = ApplicationContext.getInstance();

        if (sDeviceType == Device.DeviceType.Google_TV) {

            if (ApplicationContext.getInstance().keyboardType.equals("Hybrid")) {

                // An empty mode is treated like Hybrid_English_To_Russ, so a fresh install with no
                // saved mode still gets a table; any other unrecognized mode builds nothing.
                if (aContext.getHybridKeyboardMode().equals("Hybrid_English_To_Russ") || aContext.getHybridKeyboardMode().equals("")) {
                    KeyBindings hashBindings_GoogTV = new KeyBindings("Hybrid_English_To_Russ_GoogTV");
                    sparseArrHybridEngToRuss_GoogTV = hashBindings_GoogTV.getHybridEngToRussHashes_GoogTV();
                    KeyBindings hashBindings = new KeyBindings("Hybrid_English_To_Russ");
                    sparseArrHybrid_EngToRuss = hashBindings.getHybridEngToRussHashes();
                } else if (ApplicationContext.getInstance().getHybridKeyboardMode().equals("Hybrid_Russian_To_Eng")) {
                    KeyBindings hashBindings_GoogTV = new KeyBindings("Hybrid_Russian_To_Eng_GoogTV");
                    sparseArrHybrid_RussToEng_GoogTV = hashBindings_GoogTV.getHybridRussToEngHashes_GoogTV();
                    KeyBindings hashBindings = new KeyBindings("Hybrid_Russian_To_Eng");
                    sparseArrHybrid_RussToEng = hashBindings.getHybridRussToEngHashes();
                }
            } else if (ApplicationContext.getInstance().keyboardType.equals("Russian")) {
                KeyBindings hashBindings_GoogTV = new KeyBindings("Russian_GoogTV");
                sparseArrRussian_GoogTV = hashBindings_GoogTV.getRussianHashes_GoogTV();
                KeyBindings hashBindings = new KeyBindings("Russian");
                sparseArrRussian = hashBindings.getRussianHashes();
            } else if (ApplicationContext.getInstance().keyboardType.equals("English")) {
                KeyBindings hashBindings_GoogTV = new KeyBindings("English");
                sparseArrEnglish = hashBindings_GoogTV.getEnglishHashes_GoogTV();
            }

        } else {

            if (ApplicationContext.getInstance().keyboardType.equals("Hybrid")) {

                // Null, empty and Hybrid_English_To_Russ all select the English-to-Russian table
                // here; Hybrid_Russian_To_Eng selects the other one, and any other value builds
                // none.
                if (ApplicationContext.getInstance().getHybridKeyboardMode() == null || ApplicationContext.getInstance().getHybridKeyboardMode().equals("Hybrid_English_To_Russ") || ApplicationContext.getInstance().getHybridKeyboardMode().equals("")) {
                    KeyBindings hashBindings = new KeyBindings("Hybrid_English_To_Russ");
                    sparseArrHybrid_EngToRuss = hashBindings.getHybridEngToRussHashes();
                } else if (ApplicationContext.getInstance().getHybridKeyboardMode().equals("Hybrid_Russian_To_Eng")) {
                    KeyBindings hashBindings = new KeyBindings("Hybrid_Russian_To_Eng");
                    sparseArrHybrid_RussToEng = hashBindings.getHybridRussToEngHashes();
                }

            } else if (ApplicationContext.getInstance().keyboardType.equals("Russian")) {
                KeyBindings hashBindings = new KeyBindings("Russian");
                sparseArrRussian = hashBindings.getRussianHashes();
            }
        }
    }


	/**
	 * Each getter returns the shared static, which the constructor has just reassigned, so calling
	 * it right after construction yields the freshly built table.
	 */
	SparseArray<String> getRussianHashes() {
		return sparseArrRussian;
	}
	
	SparseArray<String> getRussianHashes_GoogTV() {
		return sparseArrRussian_GoogTV;
	}

    SparseArray<String> getHybridEngToRussHashes() {
        return sparseArrHybrid_EngToRuss;
    }

    SparseArray<String> getHybridRussToEngHashes() {
        return sparseArrHybrid_RussToEng;
    }

    SparseArray<String> getHybridEngToRussHashes_GoogTV() {
		return sparseArrHybridEngToRuss_GoogTV;
	}

	SparseArray<String> getHybridRussToEngHashes_GoogTV() {
		return sparseArrHybrid_RussToEng_GoogTV;
	}
    SparseArray<String> getEnglishHashes_GoogTV() {
        return sparseArrEnglish;
    }

	/**
	 * On-screen Russian layout keyed by KEY_PRESSED codes: 4 to 11 carry the letters from ё to я,
	 * 1 to 3 comma, period and space, and 12 and 13 the exclamation and question marks. Code 3
	 * never reaches this table from handleNonGoogTvKeyPress, which types the space itself, but the
	 * Google TV handler does look it up here.
	 */
	private void initializeHashMapRussian() {
	
		sparseArrRussian = new SparseArray<String>();

        sparseArrRussian.put(10, "ё");
        sparseArrRussian.put(11, "ж");
        sparseArrRussian.put(9, "ч");
        sparseArrRussian.put(8, "ш");
        sparseArrRussian.put(7, "щ");
        sparseArrRussian.put(6, "э");
        sparseArrRussian.put(5, "ю");
        sparseArrRussian.put(4, "я");



		/* Alphabet */

        sparseArrRussian.put(29, "а"); //a
        sparseArrRussian.put(30, "б"); //b
        sparseArrRussian.put(53, "в"); //v
        sparseArrRussian.put(35, "г"); //g
        sparseArrRussian.put(32, "д"); //d
        sparseArrRussian.put(45, "е"); //e
        sparseArrRussian.put(54, "з"); //z
        sparseArrRussian.put(49, "и"); //i
        sparseArrRussian.put(38, "й");
        sparseArrRussian.put(39, "к");     //к
        sparseArrRussian.put(40, "л");     //л
        sparseArrRussian.put(41, "м");     //м
        sparseArrRussian.put(42, "н");     //н
        sparseArrRussian.put(48, "о");     //о
        sparseArrRussian.put(50, "п");     //п
        sparseArrRussian.put(56, "р");     //р
        sparseArrRussian.put(47, "с");     //с
        sparseArrRussian.put(57, "т");     //т
        sparseArrRussian.put(55, "у");     //у
        sparseArrRussian.put(34, "ф");     //ф
        sparseArrRussian.put(52, "х");     //х
        sparseArrRussian.put(31, "ц");     //ц
        sparseArrRussian.put(58, "ъ");     //ъ
        sparseArrRussian.put(25, "ы");     //ы
        sparseArrRussian.put(51, "ь");     //ь

        sparseArrRussian.put(1, ",");
        sparseArrRussian.put(2, ".");
        sparseArrRussian.put(3, " ");

		sparseArrRussian.put(12, "!");	// !
		sparseArrRussian.put(13, "?");	// ?

	
	}
	
	/**
	 * Physical-key Russian layout keyed by Android codes: 7 to 16 are KEYCODE_0 to KEYCODE_9, 29
	 * to 54 the letters A to Z, 55 comma, 56 period, 62 space, 69 minus, 70 equals, 73 backslash,
	 * 75 apostrophe and 76 slash. For example pressing A (29) yields а and Q (45) yields я, while
	 * both X (52) and H (36) yield х. A code with no entry makes get return null.
	 */
	private void initializeRussian_GoogTV() {
		
		sparseArrRussian_GoogTV = new SparseArray<String>();
	
		sparseArrRussian_GoogTV.put(7, "0");
		sparseArrRussian_GoogTV.put(8, "1");
		sparseArrRussian_GoogTV.put(9, "2");
		sparseArrRussian_GoogTV.put(10, "3");
		sparseArrRussian_GoogTV.put(11, "4");
		sparseArrRussian_GoogTV.put(12, "5");
		sparseArrRussian_GoogTV.put(13, "6");
		sparseArrRussian_GoogTV.put(14, "7");
		sparseArrRussian_GoogTV.put(15, "8");
		sparseArrRussian_GoogTV.put(16, "9");

        sparseArrRussian_GoogTV.put(29, "а"); //a
        sparseArrRussian_GoogTV.put(30, "б"); //b
        sparseArrRussian_GoogTV.put(50, "в"); //v
        sparseArrRussian_GoogTV.put(35, "г"); //g
        sparseArrRussian_GoogTV.put(32, "д"); //d
        sparseArrRussian_GoogTV.put(33, "е"); //e
        sparseArrRussian_GoogTV.put(54, "з"); //z
        sparseArrRussian_GoogTV.put(37, "и"); //i
        sparseArrRussian_GoogTV.put(38, "й");
        sparseArrRussian_GoogTV.put(39, "к");     //к
        sparseArrRussian_GoogTV.put(40, "л");     //л
        sparseArrRussian_GoogTV.put(41, "м");     //м
        sparseArrRussian_GoogTV.put(42, "н");     //н
        sparseArrRussian_GoogTV.put(43, "о");     //о
        sparseArrRussian_GoogTV.put(44, "п");     //п
        sparseArrRussian_GoogTV.put(46, "р");     //р
        sparseArrRussian_GoogTV.put(47, "с");     //с
        sparseArrRussian_GoogTV.put(48, "т");     //т
        sparseArrRussian_GoogTV.put(49, "у");     //у
        sparseArrRussian_GoogTV.put(34, "ф");     //ф
        sparseArrRussian_GoogTV.put(52, "х");     //х
        // Second key for the same letter, so both the X and the H keys produce х.
        sparseArrRussian_GoogTV.put(36, "х");     //х
        sparseArrRussian_GoogTV.put(31, "ц");     //ц
        sparseArrRussian_GoogTV.put(51, "ъ");     //ъ
        sparseArrRussian_GoogTV.put(53, "ы");     //ы
		sparseArrRussian_GoogTV.put(45, "я");	//Q ->я
		sparseArrRussian_GoogTV.put(55, ",");	//,
		sparseArrRussian_GoogTV.put(56, ".");	//.
		sparseArrRussian_GoogTV.put(62, " ");

		sparseArrRussian_GoogTV.put(69, "-");	// -
		sparseArrRussian_GoogTV.put(70, "+");	// +	
		sparseArrRussian_GoogTV.put(73, "\\");	// \\	(backslash)
		sparseArrRussian_GoogTV.put(76, "/");	// /

        // The apostrophe key (KEYCODE_APOSTROPHE) is the only way to produce ь on this layout.
        sparseArrRussian_GoogTV.put(75, "ь"); //'
		

	
	}	
	
	/**
	 * Every letter key A to Z (29 to 54) maps to its own Latin letter, so this physical layout is
	 * plain English letters plus digits, comma, period and space; unlike the English table it has
	 * no minus, equals, slash, backslash or bracket entries.
	 */
	private void initializeHybridRussToEng_GoogTV() {
		
		sparseArrHybrid_RussToEng_GoogTV = new SparseArray<String>();
	
		sparseArrHybrid_RussToEng_GoogTV.put(7, "0");
		sparseArrHybrid_RussToEng_GoogTV.put(8, "1");
		sparseArrHybrid_RussToEng_GoogTV.put(9, "2");
		sparseArrHybrid_RussToEng_GoogTV.put(10, "3");
		sparseArrHybrid_RussToEng_GoogTV.put(11, "4");
		sparseArrHybrid_RussToEng_GoogTV.put(12, "5");
		sparseArrHybrid_RussToEng_GoogTV.put(13, "6");
		sparseArrHybrid_RussToEng_GoogTV.put(14, "7");
		sparseArrHybrid_RussToEng_GoogTV.put(15, "8");
		sparseArrHybrid_RussToEng_GoogTV.put(16, "9");

		sparseArrHybrid_RussToEng_GoogTV.put(29, "a");
		sparseArrHybrid_RussToEng_GoogTV.put(30, "b");
		sparseArrHybrid_RussToEng_GoogTV.put(50, "v");
		sparseArrHybrid_RussToEng_GoogTV.put(35, "g");
		sparseArrHybrid_RussToEng_GoogTV.put(32, "d");
		sparseArrHybrid_RussToEng_GoogTV.put(33, "e");
		sparseArrHybrid_RussToEng_GoogTV.put(54, "z");
		sparseArrHybrid_RussToEng_GoogTV.put(37, "i");
		sparseArrHybrid_RussToEng_GoogTV.put(38, "j");
		sparseArrHybrid_RussToEng_GoogTV.put(39, "k");		//k
		sparseArrHybrid_RussToEng_GoogTV.put(40, "l");		//l
		sparseArrHybrid_RussToEng_GoogTV.put(41, "m");		//m
		sparseArrHybrid_RussToEng_GoogTV.put(42, "n");		//n
		sparseArrHybrid_RussToEng_GoogTV.put(43, "o");		//o
		sparseArrHybrid_RussToEng_GoogTV.put(44, "p");		//p
		sparseArrHybrid_RussToEng_GoogTV.put(46, "r");		//r
		sparseArrHybrid_RussToEng_GoogTV.put(47, "s");		//s
		sparseArrHybrid_RussToEng_GoogTV.put(48, "t");		//t
		sparseArrHybrid_RussToEng_GoogTV.put(49, "u");		//u
		sparseArrHybrid_RussToEng_GoogTV.put(34, "f");		//f
		sparseArrHybrid_RussToEng_GoogTV.put(36, "h");		//х
		sparseArrHybrid_RussToEng_GoogTV.put(31, "c");		//c
		sparseArrHybrid_RussToEng_GoogTV.put(51, "w");		//w
		sparseArrHybrid_RussToEng_GoogTV.put(52, "x");		//x
		sparseArrHybrid_RussToEng_GoogTV.put(53, "y");		//y

		sparseArrHybrid_RussToEng_GoogTV.put(45, "q");	//Q ->я
		sparseArrHybrid_RussToEng_GoogTV.put(55, ",");	//,
		sparseArrHybrid_RussToEng_GoogTV.put(56, ".");	//.
		sparseArrHybrid_RussToEng_GoogTV.put(62, " ");

	
	}

	/**
	 * On-screen layout producing Latin letters from KEY_PRESSED codes; its keys differ from the
	 * physical variant, for example 49 gives i here but u there, and 55 gives u here but comma
	 * there. Codes 1 to 5 carry comma, period, space, exclamation and question marks.
	 */
	private void initializeHybridRussToEng() {

		sparseArrHybrid_RussToEng = new SparseArray<String>();

        sparseArrHybrid_RussToEng.put(29, "a");
        sparseArrHybrid_RussToEng.put(30, "b");
        sparseArrHybrid_RussToEng.put(50, "v");
        sparseArrHybrid_RussToEng.put(35, "g");
        sparseArrHybrid_RussToEng.put(32, "d");
        sparseArrHybrid_RussToEng.put(33, "e");
        sparseArrHybrid_RussToEng.put(54, "z");
        sparseArrHybrid_RussToEng.put(49, "i");
        sparseArrHybrid_RussToEng.put(38, "j");
        sparseArrHybrid_RussToEng.put(39, "k");		//k
        sparseArrHybrid_RussToEng.put(40, "l");		//l
        sparseArrHybrid_RussToEng.put(41, "m");		//m
        sparseArrHybrid_RussToEng.put(42, "n");		//n
        sparseArrHybrid_RussToEng.put(43, "o");		//o
        sparseArrHybrid_RussToEng.put(44, "p");		//p
        sparseArrHybrid_RussToEng.put(46, "r");		//r
        sparseArrHybrid_RussToEng.put(47, "s");		//s
        sparseArrHybrid_RussToEng.put(48, "t");		//t
        sparseArrHybrid_RussToEng.put(55, "u");		//u
        sparseArrHybrid_RussToEng.put(34, "f");		//f
        sparseArrHybrid_RussToEng.put(36, "h");		//х
        sparseArrHybrid_RussToEng.put(31, "c");		//c
        sparseArrHybrid_RussToEng.put(51, "w");		//w
        sparseArrHybrid_RussToEng.put(52, "x");		//x
        sparseArrHybrid_RussToEng.put(53, "y");		//y

		sparseArrHybrid_RussToEng.put(45, "q");	//Q ->я
		sparseArrHybrid_RussToEng.put(1, ",");	//,
		sparseArrHybrid_RussToEng.put(2, ".");	//.
		sparseArrHybrid_RussToEng.put(3, " ");
        sparseArrHybrid_RussToEng.put(4, "!");	// !
        sparseArrHybrid_RussToEng.put(5, "?");	// ?

	}	
	
	/**
	 * Same letters, digits and punctuation as the physical Russian layout, including the
	 * apostrophe giving ь, but without the minus, plus, backslash and slash entries.
	 */
	private void initializeHybridEngToRuss_GoogTV() {
		
		sparseArrHybridEngToRuss_GoogTV = new SparseArray<String>();
	
		sparseArrHybridEngToRuss_GoogTV.put(7, "0");
		sparseArrHybridEngToRuss_GoogTV.put(8, "1");
		sparseArrHybridEngToRuss_GoogTV.put(9, "2");
		sparseArrHybridEngToRuss_GoogTV.put(10, "3");
		sparseArrHybridEngToRuss_GoogTV.put(11, "4");
		sparseArrHybridEngToRuss_GoogTV.put(12, "5");
		sparseArrHybridEngToRuss_GoogTV.put(13, "6");
		sparseArrHybridEngToRuss_GoogTV.put(14, "7");
		sparseArrHybridEngToRuss_GoogTV.put(15, "8");
		sparseArrHybridEngToRuss_GoogTV.put(16, "9");

		sparseArrHybridEngToRuss_GoogTV.put(29, "а");
		sparseArrHybridEngToRuss_GoogTV.put(30, "б");
		sparseArrHybridEngToRuss_GoogTV.put(50, "в");
		sparseArrHybridEngToRuss_GoogTV.put(35, "г");
		sparseArrHybridEngToRuss_GoogTV.put(32, "д");
		sparseArrHybridEngToRuss_GoogTV.put(33, "е");
		sparseArrHybridEngToRuss_GoogTV.put(54, "з");
		sparseArrHybridEngToRuss_GoogTV.put(37, "и");
		sparseArrHybridEngToRuss_GoogTV.put(38, "й");
		sparseArrHybridEngToRuss_GoogTV.put(39, "к");
		sparseArrHybridEngToRuss_GoogTV.put(40, "л");
		sparseArrHybridEngToRuss_GoogTV.put(41, "м");
		sparseArrHybridEngToRuss_GoogTV.put(42, "н");
		sparseArrHybridEngToRuss_GoogTV.put(43, "о");
		sparseArrHybridEngToRuss_GoogTV.put(44, "п");
		sparseArrHybridEngToRuss_GoogTV.put(46, "р");
		sparseArrHybridEngToRuss_GoogTV.put(47, "с");
		sparseArrHybridEngToRuss_GoogTV.put(48, "т");
		sparseArrHybridEngToRuss_GoogTV.put(49, "у");
		sparseArrHybridEngToRuss_GoogTV.put(34, "ф");
		sparseArrHybridEngToRuss_GoogTV.put(52, "х");
		sparseArrHybridEngToRuss_GoogTV.put(36, "х");
		sparseArrHybridEngToRuss_GoogTV.put(31, "ц");
		sparseArrHybridEngToRuss_GoogTV.put(51, "ъ");
		sparseArrHybridEngToRuss_GoogTV.put(53, "ы");

		sparseArrHybridEngToRuss_GoogTV.put(45, "я");	//Q ->я
		sparseArrHybridEngToRuss_GoogTV.put(55, ",");	//,
		sparseArrHybridEngToRuss_GoogTV.put(56, ".");	//.
		sparseArrHybridEngToRuss_GoogTV.put(62, " ");
		
		sparseArrHybridEngToRuss_GoogTV.put(75, "ь"); //'

	}

    /**
     * Same letter assignments as the on-screen Russian table plus 36 for х, but the codes 4 to 11
     * that carry ё to я there are absent, and 4 and 5 are the exclamation and question marks
     * instead.
     */
    private void initializeHybridEngToRuss() {

        sparseArrHybrid_EngToRuss = new SparseArray<String>();

        sparseArrHybrid_EngToRuss.put(29, "а"); //a
        sparseArrHybrid_EngToRuss.put(30, "б"); //b
        sparseArrHybrid_EngToRuss.put(53, "в"); //v
        sparseArrHybrid_EngToRuss.put(35, "г"); //g
        sparseArrHybrid_EngToRuss.put(32, "д"); //d
        sparseArrHybrid_EngToRuss.put(45, "е"); //e
        sparseArrHybrid_EngToRuss.put(54, "з"); //z
        sparseArrHybrid_EngToRuss.put(49, "и"); //i
        sparseArrHybrid_EngToRuss.put(38, "й");
        sparseArrHybrid_EngToRuss.put(39, "к");     //k
        sparseArrHybrid_EngToRuss.put(40, "л");     //l
        sparseArrHybrid_EngToRuss.put(41, "м");     //m
        sparseArrHybrid_EngToRuss.put(42, "н");     //n
        sparseArrHybrid_EngToRuss.put(48, "о");     //o
        sparseArrHybrid_EngToRuss.put(50, "п");     //p
        sparseArrHybrid_EngToRuss.put(56, "р");     //r
        sparseArrHybrid_EngToRuss.put(47, "с");     //s
        sparseArrHybrid_EngToRuss.put(57, "т");     //t
        sparseArrHybrid_EngToRuss.put(55, "у");     //u
        sparseArrHybrid_EngToRuss.put(34, "ф");     //f
        sparseArrHybrid_EngToRuss.put(52, "х");     //x
        sparseArrHybrid_EngToRuss.put(36, "х");     //h
        sparseArrHybrid_EngToRuss.put(31, "ц");     //c
        sparseArrHybrid_EngToRuss.put(58, "ъ");     //ъ
        sparseArrHybrid_EngToRuss.put(25, "ы");     //y
        sparseArrHybrid_EngToRuss.put(51, "ь");     //w

        sparseArrHybrid_EngToRuss.put(1, ",");
        sparseArrHybrid_EngToRuss.put(2, ".");
        sparseArrHybrid_EngToRuss.put(3, " ");

        sparseArrHybrid_EngToRuss.put(4, "!");	// !
        sparseArrHybrid_EngToRuss.put(5, "?");	// ?

    }

    /**
     * Built only through the "English" constructor path, which mapKeyBindings requests only on
     * Google TV, yet both handlers read it whenever the keyboard type is English.
     */
    private void initializeEnglish_GoogTV() {

        sparseArrEnglish = new SparseArray<String>();

        sparseArrEnglish.put(7, "0");
        sparseArrEnglish.put(8, "1");
        sparseArrEnglish.put(9, "2");
        sparseArrEnglish.put(10, "3");
        sparseArrEnglish.put(11, "4");
        sparseArrEnglish.put(12, "5");
        sparseArrEnglish.put(13, "6");
        sparseArrEnglish.put(14, "7");
        sparseArrEnglish.put(15, "8");
        sparseArrEnglish.put(16, "9");

        sparseArrEnglish.put(29, "a");
        sparseArrEnglish.put(30, "b");
        sparseArrEnglish.put(50, "v");
        sparseArrEnglish.put(35, "g");
        sparseArrEnglish.put(32, "d");
        sparseArrEnglish.put(33, "e");
        sparseArrEnglish.put(54, "z");
        sparseArrEnglish.put(37, "i");
        sparseArrEnglish.put(38, "j");
        sparseArrEnglish.put(39, "k");		//k
        sparseArrEnglish.put(40, "l");		//l
        sparseArrEnglish.put(41, "m");		//m
        sparseArrEnglish.put(42, "n");		//n
        sparseArrEnglish.put(43, "o");		//o
        sparseArrEnglish.put(44, "p");		//p
        sparseArrEnglish.put(46, "r");		//r
        sparseArrEnglish.put(47, "s");		//s
        sparseArrEnglish.put(48, "t");		//t
        sparseArrEnglish.put(49, "u");		//u
        sparseArrEnglish.put(34, "f");		//f
        sparseArrEnglish.put(36, "h");		//х
        sparseArrEnglish.put(31, "c");		//c
        sparseArrEnglish.put(51, "w");		//w
        sparseArrEnglish.put(52, "x");		//x
        sparseArrEnglish.put(53, "y");		//y

        sparseArrEnglish.put(45, "q");	//Q ->я
        sparseArrEnglish.put(55, ",");	//,
        sparseArrEnglish.put(56, ".");	//.
        sparseArrEnglish.put(62, " ");

        sparseArrEnglish.put(69, "-");	// -
        sparseArrEnglish.put(70, "+");	// +
        // Key 73 is KEYCODE_BACKSPACE? No: 73 is KEYCODE_BACKSLASH, and the Java literal "\\" is a
        // single backslash character.
        sparseArrEnglish.put(73, "\\");	// \\	(backslash)
        sparseArrEnglish.put(76, "/");	// /

        // Keys 71 and 72 are KEYCODE_LEFT_BRACKET and KEYCODE_RIGHT_BRACKET; only this table maps
        // them.
        sparseArrEnglish.put(71, "[");	//  [
        sparseArrEnglish.put(72, "]");	//  ]

    }
	
	
	/**
	 * Holds no fields; all state it reads and writes lives in the ApplicationContext singleton and
	 * in static fields of SearchFragmentTab and KeyBindings.
	 */
	public static class KeyEventHandlers {

		/**
		 * Enter hides the soft keyboard only on key-up; an Enter key-down falls through to the
		 * dispatch branch like any other key. Menu is ignored entirely. Dispatch uses the
		 * deviceType argument rather than the class's cached sDeviceType.
		 */
		public void handleLetterPress(KeyEvent event, int keyCode, Device.DeviceType deviceType, IBinder windowToken) {
			
			if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {

				InputMethodManager keyboard;

                // getSystemService can return null, hence the check before hiding the keyboard.
                keyboard = (InputMethodManager) ApplicationContext.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

				if(keyboard != null) {
					// A failure while hiding is reported to both crash services and then
					// swallowed, so key handling continues.
					try {
						keyboard.hideSoftInputFromWindow(windowToken, 0);
					} catch (Exception e) {
						BugSenseHandler.sendExceptionMessage("KeyBindings", "KeyEventHandlers.handleLetterPress", e);
						Crashlytics.setString("KeyBindings", "KeyEventHandlers.handleLetterPress");
				        Crashlytics.logException(e);
					}
				}
			} 
			else if(event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
				// When ENGLISH_KBD_BACKSPACE is set, this event is consumed just to clear the flag
				// and nothing is typed, so exactly one event is skipped after the flag is raised.
				if(!SearchFragmentTab.ENGLISH_KBD_BACKSPACE) {
					if(deviceType == Device.DeviceType.Google_TV) {
						handleGoogTvKeyPress(event, keyCode);
					}
					else {
						handleNonGoogTvKeyPress(event, keyCode);
					}
				}
				else { 
					SearchFragmentTab.ENGLISH_KBD_BACKSPACE = false;
				}					
			}
								
		}

		/**
		 * Decides what to type from KEY_PRESSED, the on-screen keyboard's last code, not from the
		 * event; keyCode only chooses between ignoring, deleting and typing. Code 3 types a space
		 * directly, 591 does nothing, 0 calls retainSearch, and anything else is looked up.
		 * Example: type "Russian" and KEY_PRESSED 29 gives "а", which typeText receives unless
		 * keyCode is back, power, volume or delete.
		 */
		private void handleNonGoogTvKeyPress(KeyEvent event, int keyCode) {
			
			int keyPressed = BasicOnKeyboardActionListener.KEY_PRESSED;
			
			// Stays empty when the keyboard type or hybrid mode matches no branch below, and
			// becomes null when the table has no entry for the code.
			String charInput = "";
													
			if(keyPressed == 3) {											
				try {				
					SearchFragmentTab.typeText(" ");
					SearchFragmentTab.ENGLISH_KBD_BACKSPACE = false;
				} catch(Exception e)
				{
					BugSenseHandler.addCrashExtraData("KeyBindings", "dispatchKeyEvent (not google tv)" + e.getMessage());
					BugSenseHandler.leaveBreadcrumb("KeyBindings.handleNonGoogTvKeyPress");
					BugSenseHandler.sendException(e);
					
					Crashlytics.setString("KeyBindings", "dispatchKeyEvent (not google tv)");
			        Crashlytics.logException(e);
				}
			}
			else if(keyPressed == 591) {									
				// Nothing to do for this key.
			}
			else if(keyPressed == 0) {
				SearchFragmentTab.retainSearch();
			}
			else {
								
				ApplicationContext.getInstance().readyToSearch = true;
								
				if(ApplicationContext.getInstance().keyboardType.equals("Russian")) {
					// Relies on mapKeyBindings having built the on-screen Russian table for the
					// current type.
					charInput = sparseArrRussian.get(keyPressed);
				}
				else if(ApplicationContext.getInstance().keyboardType.equals("Hybrid")) {
					// Expects a non-null mode; an empty mode matches neither branch here, so
					// charInput stays empty even though mapKeyBindings treats empty as
					// English-to-Russian.
					if(ApplicationContext.getInstance().getHybridKeyboardMode().equals("Hybrid_English_To_Russ")) {
						charInput = sparseArrHybrid_EngToRuss.get(keyPressed);
					}
					else if(ApplicationContext.getInstance().getHybridKeyboardMode().equals("Hybrid_Russian_To_Eng")) {
						charInput = sparseArrHybrid_RussToEng.get(keyPressed);
					}
				}
				else if(ApplicationContext.getInstance().keyboardType.equals("English")) {
					try {
						// On non-Google-TV devices mapKeyBindings never builds this table, so the
						// null guard leaves charInput empty unless it was built earlier.
						if(sparseArrEnglish != null) charInput = sparseArrEnglish.get(keyPressed);
					} catch(Exception e) {
						BugSenseHandler.addCrashExtraData("KeyBindings", "regular key was pressed" + e.getMessage());
						BugSenseHandler.leaveBreadcrumb("KeyBindings.handleNonGoogTvKeyPress");
						BugSenseHandler.sendException(e);
						
						Crashlytics.setString("KeyBindings", "regular key was pressed");
				        Crashlytics.logException(e);
					}
				}
				
				// These keys set readyToSearch and clear the backspace flag like other keys but
				// type nothing.
				if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_POWER
						|| keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					//*** Any key codes we want to ignore go here.
				}
				else if(keyCode == KeyEvent.KEYCODE_DEL) {
					// Passes true here, whereas the on-screen backspace button passes false
					// through handleBackspaceButton.
					SearchFragmentTab.backSpace(true);
				}
				else {
					SearchFragmentTab.typeText(charInput);
				}
						
				SearchFragmentTab.ENGLISH_KBD_BACKSPACE = false;
			}
		}
		
		/**
		 * D-pad keys are only logged, so focus navigation never alters the text. For every other
		 * key the source is detected: an event code of KEYCODE_UNKNOWN means the on-screen
		 * keyboard, so its KEY_PRESSED code and the on-screen tables are used; otherwise the
		 * physical key code and the GoogTV tables are used. Example: a physical A (29) in Russian
		 * mode looks up "а" on both down and up, but only the up event types it.
		 */
		private void handleGoogTvKeyPress(KeyEvent event, int keyCode) {
			
			String charInput = "";

			if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN 
					|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP 
					|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT 
					|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				
					Log.i("KeyBindings", event.toString());
			}
			else {
				
				int keyPressed;
														
				// Key code 0 comes from the on-screen keyboard, anything else from a physical key
				if(event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {						
					keyPressed = BasicOnKeyboardActionListener.KEY_PRESSED;
					SearchFragmentTab.PHYSICAL_KEY = false;						
				}						
				else {
					SearchFragmentTab.PHYSICAL_KEY = true;							
					keyPressed = event.getKeyCode();							
					// A long-press of delete runs backSpaceLong, and the same event still
					// continues to the lookup and key-up handling below.
					if(event.isLongPress() && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
						SearchFragmentTab.backSpaceLong();
					}
				}
			    				    							    				
				switch(keyPressed) {						
					// Execution continues after retainSearch into the lookup and typing steps
					// below; no table defines key 0.
					case 0:
						SearchFragmentTab.retainSearch();	
						break;	
                    default:
                        break;
				}
				
				// Set for every non-D-pad key, including back and delete.
				ApplicationContext.getInstance().readyToSearch = true;
				
				if(ApplicationContext.getInstance().keyboardType.equals("Russian")) {
					if(event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) charInput = sparseArrRussian.get(keyPressed);
					else {
						charInput = sparseArrRussian_GoogTV.get(keyPressed);
					}
				}
				else if(ApplicationContext.getInstance().keyboardType.equals("Hybrid")) {
					
					if(ApplicationContext.getInstance().getHybridKeyboardMode().equals("Hybrid_English_To_Russ")) {
						if(event.getKeyCode() != KeyEvent.KEYCODE_UNKNOWN) charInput = sparseArrHybridEngToRuss_GoogTV.get(keyPressed);
						else {
							ApplicationContext.getInstance().readyToSearch = true;
							
							charInput = sparseArrHybrid_EngToRuss.get(keyPressed);
						}
					}
					
					else if(ApplicationContext.getInstance().getHybridKeyboardMode().equals("Hybrid_Russian_To_Eng")) {
						if(event.getKeyCode() != KeyEvent.KEYCODE_UNKNOWN) charInput = sparseArrHybrid_RussToEng_GoogTV.get(keyPressed);
						else {
							ApplicationContext.getInstance().readyToSearch = true;
							
							charInput = sparseArrHybrid_RussToEng.get(keyPressed);
						}
					}							
				}
				else if(ApplicationContext.getInstance().keyboardType.equals("English")) {
					try {
						// No null check here: if the table was never built, the resulting
						// exception is caught, reported, and charInput stays empty.
						charInput = sparseArrEnglish.get(keyPressed);
					} catch(Exception e) {
						BugSenseHandler.addCrashExtraData("KeyBindings", "Exception in dispatchKeyEvent: " + e.getMessage());
						BugSenseHandler.leaveBreadcrumb("KeyBindings.keyboardType.equals(\"English\")");
						BugSenseHandler.sendException(e);
						
						Crashlytics.setString("KeyBindings", "keyboardType.equals(\"English\")");
				        Crashlytics.logException(e);
					}
				}
							
				// Physical keys act only on key-up, so a press that produces down and up events
				// types once; on-screen events type whatever action they carry.
				if(event.getKeyCode() != KeyEvent.KEYCODE_UNKNOWN) {
	
					if(event.getAction() == KeyEvent.ACTION_UP) {
						if(keyCode == KeyEvent.KEYCODE_DEL) {
							SearchFragmentTab.backSpace(true);						
						} 
						else if(event.getAction() == KeyEvent.ACTION_UP) {
						    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                // Back is not typed; it is forwarded as a local broadcast with
                                // action "key_bindings_event" and message "onBackPressed" for a
                                // registered receiver to handle.
                                Intent intent = new Intent("key_bindings_event");
                                intent.putExtra("message", "onBackPressed");
                                LocalBroadcastManager.getInstance(ApplicationContext.getInstance()).sendBroadcast(intent);
						    } 
						    else {
						        SearchFragmentTab.typeText(charInput);
						        SearchFragmentTab.ENGLISH_KBD_BACKSPACE = false;
						    }
						}
					}
				}
				else {
					SearchFragmentTab.typeText(charInput);
					SearchFragmentTab.ENGLISH_KBD_BACKSPACE = false;	
				}		
			}
			
		}
		
		/**
		 * Does nothing for the English keyboard; other types mark the search ready and delete with
		 * false, unlike the true passed for a delete key.
		 */
		public void handleBackspaceButton() {
			if(!ApplicationContext.getInstance().keyboardType.equals("English")) {
				ApplicationContext.getInstance().readyToSearch = true;
				SearchFragmentTab.backSpace(false);
			}
		}
		
		/**
		 * Toggles the hybrid mode: empty or Hybrid_English_To_Russ becomes Hybrid_Russian_To_Eng,
		 * and any other value, including Hybrid_Russian_To_Eng, becomes Hybrid_English_To_Russ.
		 * The mode must be set before mapKeyBindings runs at the end, because that method reads it
		 * to pick which table to build.
		 */
		public void handleHybridShiftButton(FragmentManager fragmentManager) {
			
			BugSenseHandler.sendEvent("Hybrid shift button was pressed");
			Crashlytics.log("Hybrid shift button was pressed");
	        	        	
        	SearchFragmentTab.myVib.vibrate(20);
        	
        	if(!(ApplicationContext.getInstance().getHybridKeyboardMode().equals("")) && !ApplicationContext.getInstance().getHybridKeyboardMode().equals("Hybrid_English_To_Russ")) {
        		ApplicationContext.getInstance().setHybridKeyboardMode("Hybrid_English_To_Russ");
        	}
        	else {
        		ApplicationContext.getInstance().setHybridKeyboardMode("Hybrid_Russian_To_Eng");
        	}
        	
        	// commit writes synchronously, so the new mode is stored before the fragment is
        	// rebuilt.
        	ApplicationContext.getInstance().sharedPreferencesEditor.putString("HYBRID_TYPE", ApplicationContext.getInstance().getHybridKeyboardMode());
        	ApplicationContext.getInstance().sharedPreferencesEditor.commit();
        	// BackupManager exists from API 8 (FROYO), so older devices skip the backup notice.
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ApplicationContext.getInstance().backupManager.dataChanged();
        	
        	SearchFragmentTab searchFragment = new SearchFragmentTab();
			// Reuses the container of the fragment tagged "search", so that fragment must exist or
			// findFragmentByTag returns null and getId throws; the replacement keeps the same tag
			// for later lookups.
			fragmentManager.beginTransaction().replace(fragmentManager.findFragmentByTag("search").getId(), searchFragment, "search").commit();

			// The fragment commit is asynchronous, while this remap runs immediately, so the table
			// for the new mode exists before the next key press.
			KeyBindings.mapKeyBindings(ApplicationContext.getInstance());
		}
		
		/**
		 * Flips the shared DO_CAPITALIZE flag, so each call inverts whatever the previous call
		 * set.
		 */
		public void handleRussianShiftButton() {
			if(!ApplicationContext.DO_CAPITALIZE) {
				ApplicationContext.DO_CAPITALIZE = true;
			}
			else {
				ApplicationContext.DO_CAPITALIZE = false;
			}
		}
	}
}

package com.ellelio.russianvideosearch.keyboards;

import static com.ellelio.russianvideosearch.tabs.SearchFragmentTab.*;

import android.text.Editable;
import android.text.TextWatcher;

import com.ellelio.russianvideosearch.helpers.Device;

/**
 	This class handles watching the text fields for different keyboard operations
 */
public class TextWatchers {

	/**
	 * @param keyboard The keyboard that the user is currently using
	 */
	public TextWatchers(String keyboard){
		// keyboard must not be null. A name that matches no branch sets up nothing.
		if (keyboard.contentEquals("Russian")){
			// setup watcher
			new KeyBindings("Russian");
		// This device is a Google TV, handle buffer keys for Russian
		}else if (keyboard.equals("Russian_GoogTV")){
			// setup watcher
			new KeyBindings("Russian_GoogTV");
        // This device is a Google TV, handle buffer keys for English
        }else if (keyboard.equals("English")){
            // "English" gets bindings only on Google TV; on other devices nothing is set up.
            if( Device.DEVICE_TYPE == Device.DeviceType.Google_TV ) {
                // setup watcher
                new KeyBindings("English");
            }
		}else if (keyboard.equals("Hybrid_Russian_To_Eng")){
				// setup watcher
				new KeyBindings("Hybrid_Russian_To_Eng");
       }else if (keyboard.equals("Hybrid_English_To_Russ")){
            		// setup watcher
            new KeyBindings("Hybrid_English_To_Russ");

		}
	}
	
	/**
	 	This TextWatcher clears the English keyboard backspace flag after a change
	 */
	public class WatcherRussian implements TextWatcher {

		   @Override
		   synchronized public void afterTextChanged(Editable s) {
               // Clears the backspace flag on the next change so the following edit is processed
               // normally.
               if (ENGLISH_KBD_BACKSPACE)
            	   ENGLISH_KBD_BACKSPACE = false;
		   }
		   @Override
		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		   @Override
		   public void onTextChanged(CharSequence s, int start, int before, int count) {}
		   
	}

	/**
	 	This TextWatcher retains the search text after every change
	 */
	public class WatcherEnglish implements TextWatcher {

		   @Override
		   synchronized public void afterTextChanged(Editable s) {
            retainSearch();

		   }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		        

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

		}

	/**
	 	This TextWatcher combines two-letter sequences typed on a physical keyboard
	 	into single Cyrillic letters in the Russian text field
	 * 
	 */
	public class WatcherGoogTV_Russian implements TextWatcher {

		   @Override
		   synchronized public void afterTextChanged(Editable s) {
        	   // A change made while the backspace flag is set is skipped once and the flag
        	   // cleared, so a deletion is never recombined into a letter.
        	   if (!ENGLISH_KBD_BACKSPACE){
               
               // Combining and saving the search text happen only for physical key input.
               if (PHYSICAL_KEY){
                   // At least two characters are needed to form a pair.
                   if (s.length() > 1) {
                       final String lastChar = Character.toString(s.charAt(s.length() - 1));
                       final String secondLastChar = Character.toString(s.charAt(s.length() - 2));
                       final String twoCombo = secondLastChar.concat(lastChar);
                       // equalsIgnoreCase also matches capital pairs, such as "ЗХ", but the
                       // replacement is always the lowercase letter.
                       if (twoCombo.equalsIgnoreCase("зх")) {
                           final CharSequence replacement_text = "ж";
                           // The letter is appended first and the pair removed after. Example:
                           // "азх" (length 3) becomes "азхж" (length 4), then delete(1, 3) leaves
                           // "аж". Editing s here calls afterTextChanged again; none of the
                           // replacement letters is a valid second letter of a pair, so that
                           // nested call converts nothing.
                           s.replace(s.length(), s.length(), replacement_text);
                           s.delete(s.length() - 3, s.length() - 1);
                       }else if (twoCombo.equalsIgnoreCase("сх")){
                    	// replace last 2 chars with the correct Cyrillic "ш"
                           final CharSequence replacement_text = "ш";
                           s.replace(s.length(), s.length(), replacement_text);
                           s.delete(s.length() - 3, s.length() - 1);
                       }else if (twoCombo.equalsIgnoreCase("цх")){
                    	// replace last 2 chars with the correct Cyrillic "ч"
                           final CharSequence replacement_text = "ч";
                           s.replace(s.length(), s.length(), replacement_text);
                           s.delete(s.length() - 3, s.length() - 1);
                       }else if (twoCombo.equalsIgnoreCase("шх")){
                    	// replace last 2 chars with the correct Cyrillic "щ"
                           final CharSequence replacement_text = "щ";
                           s.replace(s.length(), s.length(), replacement_text);
                           s.delete(s.length() - 3, s.length() - 1);
                       }else if (twoCombo.equalsIgnoreCase("йа") || twoCombo.equalsIgnoreCase("ыа")){
                    	// replace last 2 chars with the correct Cyrillic "я"
                           final CharSequence replacement_text = "я";
                           s.replace(s.length(), s.length(), replacement_text);
                           s.delete(s.length() - 3, s.length() - 1);
                       }else if (twoCombo.equalsIgnoreCase("йе")){
                    	// replace last 2 chars with the correct Cyrillic "э"
                           final CharSequence replacement_text = "э";
                           s.replace(s.length(), s.length(), replacement_text);
                           s.delete(s.length() - 3, s.length() - 1);
                       }else if (twoCombo.equalsIgnoreCase("ыу") || twoCombo.equalsIgnoreCase("йу")){
                    	// replace last 2 chars with the correct Cyrillic "ю"
                           final CharSequence replacement_text = "ю";
                           s.replace(s.length(), s.length(), replacement_text);
                           s.delete(s.length() - 3, s.length() - 1);
                       }else if (twoCombo.equalsIgnoreCase("ыо") || twoCombo.equalsIgnoreCase("йо")){
                    	// replace last 2 chars with the correct Cyrillic "ё"
                           final CharSequence replacement_text = "ё";
                           s.replace(s.length(), s.length(), replacement_text);
                           s.delete(s.length() - 3, s.length() - 1);
                       }
                   }
                   
                   // The field's current text, after any replacement above, is copied to
                   // EDITTEXT_VAL before retainSearch runs.
                   EDITTEXT_RUSSIAN.removeTextChangedListener(this);
                   EDITTEXT_VAL = EDITTEXT_RUSSIAN.getText().toString();
                   EDITTEXT_RUSSIAN.addTextChangedListener(this);
                   retainSearch();
               }
        	   }else{
        		   ENGLISH_KBD_BACKSPACE = false;
        	   }
               
		   }
		   @Override
		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		   }

		   @Override
		   public void onTextChanged(CharSequence s, int start, int before, int count) {}
		   
	}
	
	/**
	 	This TextWatcher currently performs no conversion
	 * 
	 */
	public class WatcherHybrid_RussToEng implements TextWatcher {

		   @Override
		   synchronized public void afterTextChanged(Editable s) {
               

		   }
		   @Override
		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		   }

		   @Override
		   public void onTextChanged(CharSequence s, int start, int before, int count) {}
		   
	}
	
	/**
	 	This TextWatcher combines two-letter sequences into single Cyrillic letters
	 	in the hybrid text field
	 * 
	 */
	public class WatcherHybrid_EngToRuss implements TextWatcher {

		   @Override
		   synchronized public void afterTextChanged(Editable s) {
        	   // Same backspace rule as the Google TV watcher, but with no physical-key check:
        	   // every edit to the hybrid field is combined.
        	   if (!ENGLISH_KBD_BACKSPACE){
               if (s.length() > 1) {
                   final String lastChar = Character.toString(s.charAt(s.length() - 1));
                   final String secondLastChar = Character.toString(s.charAt(s.length() - 2));
                   final String twoCombo = secondLastChar.concat(lastChar);
                   if (twoCombo.equalsIgnoreCase("зх")) {
                       final CharSequence replacement_text = "ж";
                       // Same append-then-delete step. Example: "асх" (3) becomes "асхш" (4), then
                       // delete(1, 3) leaves "аш".
                       s.replace(s.length(), s.length(), replacement_text);
                       s.delete(s.length() - 3, s.length() - 1);
                   }else if (twoCombo.equalsIgnoreCase("сх")){
                	// replace last 2 chars with the correct Cyrillic "ш"
                       final CharSequence replacement_text = "ш";
                       s.replace(s.length(), s.length(), replacement_text);
                       s.delete(s.length() - 3, s.length() - 1);
                   }else if (twoCombo.equalsIgnoreCase("цх")){
                	// replace last 2 chars with the correct Cyrillic "ч"
                       final CharSequence replacement_text = "ч";
                       s.replace(s.length(), s.length(), replacement_text);
                       s.delete(s.length() - 3, s.length() - 1);
                   }else if (twoCombo.equalsIgnoreCase("шх")){
                	// replace last 2 chars with the correct Cyrillic "щ"
                       final CharSequence replacement_text = "щ";
                       s.replace(s.length(), s.length(), replacement_text);
                       s.delete(s.length() - 3, s.length() - 1);
                   }else if (twoCombo.equalsIgnoreCase("йа") || twoCombo.equalsIgnoreCase("ыа")){
                	// replace last 2 chars with the correct Cyrillic "я"
                       final CharSequence replacement_text = "я";
                       s.replace(s.length(), s.length(), replacement_text);
                       s.delete(s.length() - 3, s.length() - 1);
                   }else if (twoCombo.equalsIgnoreCase("йе")){
                	// replace last 2 chars with the correct Cyrillic "э"
                       final CharSequence replacement_text = "э";
                       s.replace(s.length(), s.length(), replacement_text);
                       s.delete(s.length() - 3, s.length() - 1);
                   }else if (twoCombo.equalsIgnoreCase("ыу") || twoCombo.equalsIgnoreCase("йу")){
                	// replace last 2 chars with the correct Cyrillic "ю"
                       final CharSequence replacement_text = "ю";
                       s.replace(s.length(), s.length(), replacement_text);
                       s.delete(s.length() - 3, s.length() - 1);
                   }else if (twoCombo.equalsIgnoreCase("ыо") || twoCombo.equalsIgnoreCase("йо")){
                	// replace last 2 chars with the correct Cyrillic "ё"
                       final CharSequence replacement_text = "ё";
                       s.replace(s.length(), s.length(), replacement_text);
                       s.delete(s.length() - 3, s.length() - 1);
                   }
               }
               
               // Runs even when no pair matched, so EDITTEXT_VAL always tracks the hybrid field
               // after each edit.
               EDITTEXT_HYBRID.removeTextChangedListener(this);
               EDITTEXT_VAL = EDITTEXT_HYBRID.getText().toString();
               EDITTEXT_HYBRID.addTextChangedListener(this);
               retainSearch();
        	   }else{
        		   ENGLISH_KBD_BACKSPACE = false;
        	   }
		   }

		   @Override
		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		   @Override
		   public void onTextChanged(CharSequence s, int start, int before, int count) {}
		   
	}

}

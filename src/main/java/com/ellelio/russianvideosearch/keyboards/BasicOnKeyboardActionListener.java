/*
 * Forwards key presses from an on-screen KeyboardView to the target activity as synthesized
 * KeyEvents. On each press it also records certain key codes in a shared static field, and on left
 * shift it toggles the stored HYBRID_TYPE preference; every other callback does nothing.
 */
package com.ellelio.russianvideosearch.keyboards;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.view.KeyEvent;

import com.ellelio.russianvideosearch.ApplicationContext;

public class BasicOnKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
	
	private final Activity mTargetActivity;
	/**
	 * Shared across all instances; holds the last tracked press, which is 591 or a code below 90
	 * that is neither shift-left nor delete.
	 */
	public static int KEY_PRESSED = 0;
	
	public BasicOnKeyboardActionListener(Activity targetActivity){
		mTargetActivity = targetActivity;
	}
	
  public void onKey(int primaryCode, int[] keyCodes) { }

  public void onPress(int primaryCode) {
	    long eventTime = System.currentTimeMillis();
	    KeyEvent event = new KeyEvent(eventTime, 0L, primaryCode, 0, 0, 0, 0, 6);
	    if (primaryCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
	    	final String hybridType;
	    	
	    	// Any stored value other than "English", including an unset key read as "", switches
	    	// to "English", so "Russian" becomes "English" and "English" becomes "Russian".
	    	if (ApplicationContext.getInstance().sharedPreferences.getString("HYBRID_TYPE", "").equals("English")) {
	    		hybridType = "Russian";
	    	} else {
	    		hybridType = "English";
	    	}
	    	
	    	ApplicationContext.getInstance().sharedPreferencesEditor.putString("HYBRID_TYPE", hybridType);
	    	ApplicationContext.getInstance().sharedPreferencesEditor.commit();
	    	
	    	
		    // BackupManager exists only from API 8 (FROYO), so older devices skip the
		    // notification.
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		    {
		    	ApplicationContext.getInstance().backupManager.dataChanged();
		    }
	    } else if (primaryCode == KeyEvent.KEYCODE_DEL) {
	    	// delete key is not tracked
	    } else if (primaryCode == 591) {
			KEY_PRESSED = primaryCode;
	    } else if (primaryCode < 90) {
	    	KEY_PRESSED = primaryCode;
	    }
	    
	    mTargetActivity.dispatchKeyEvent(event);
	  }

  public void onRelease(int primaryCode) { }

  public void onText(CharSequence text) { }

  public void swipeDown() { }

  public void swipeLeft() { }

  public void swipeRight() { }

  public void swipeUp() { }

}

package com.ellelio.russianvideosearch.keyboards;

import android.content.Context;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;

public class RussianKeyboardView extends KeyboardView {

    public RussianKeyboardView(Context context, AttributeSet attrs) {
    	// super calls the KeyboardView method
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        
		//SKIP DRAWING WHILE THE ENGLISH KEYBOARD IS ACTIVE
		if (!ApplicationContext.getInstance().keyboardType.equals("English")){
			// super calls the KeyboardView method
			super.onDraw(canvas);
		}
    }

    // ************************** HANDLE LONG PRESS ************************************
	@Override
	public boolean onLongPress(Keyboard.Key popupKey) {
        boolean ret = false;
	    //FILTER OUT NON-ALPHA KEYS
		// Remove these keys from popupCharacters
		// 1 : left quote 
		// 2 : right quote 
		// 3 : apostrophe 
		
		if ((popupKey.codes[0] != 1) && 
			(popupKey.codes[0] != 2) && (popupKey.codes[0] != 3)){
			//HANDLE BACKSPACE KEY
			if( popupKey.codes[0] == KeyEvent.KEYCODE_DEL){
				SearchFragmentTab.backSpaceLong();
			}
			// This runs for every other long-pressed key as well, not just backspace.
			SearchFragmentTab.backSpace(false);
			//SUPER CALL FOR KEYBOARDVIEW
			ret = super.onLongPress(popupKey);
		} 
		
		return ret;
    }
	
	//consume only the first press of the back key
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Only the first back press is consumed; repeats and all other keys return
					// false and pass on.
					if (event.getRepeatCount() == 0) {
						return true;
					}
			}
			return false;
		}
		
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
					
			return false;
		}
		
		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			return false;	
		}
		
}

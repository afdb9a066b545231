/*
 * Extends the framework KeyboardView so that each key also shows the matching letter from the
 * other alphabet, painted beside the key's own label. The letter is looked up by key code in one
 * of two KeyBindings sparse arrays, chosen by the saved hybrid mode. Text size and offsets are
 * fixed per device type, orientation and screen density, except QVGA, which sizes text from key
 * height. Long press runs SearchFragmentTab's backspace helpers, and the first Back key press is
 * swallowed. The mode, map references and Paint are static, so all instances share them and the
 * most recently constructed one sets them.
 */
package com.ellelio.russianvideosearch.keyboards;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.helpers.Device;
import com.ellelio.russianvideosearch.helpers.Device.DeviceDensity;
import com.ellelio.russianvideosearch.helpers.Device.DeviceType;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;

import java.util.List;

public class HybridKeyboardView extends KeyboardView {

	/**
	 * Read only in the constructor, so a change of mode takes effect when a new view is built. The
	 * empty string behaves like Hybrid_English_To_Russ.
	 */
	private static String mHybridMode; 
    private static SparseArray<String> bindingsMap_EngToRuss;
    private static SparseArray<String> bindingsMap_RussToEng;
    
    private static Paint paint;
    
    public HybridKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPreviewEnabled(false);
        mHybridMode = ApplicationContext.getInstance().getHybridKeyboardMode();
        paint = new Paint();
    }    
    
    //Draw the foreign key letters for each latin letter key
    @Override
    public void onDraw(Canvas canvas) {
    	// When the app's keyboard type is English nothing is drawn at all, not even the normal
    	// keys, because super.onDraw is skipped.
    	if (ApplicationContext.getInstance().keyboardType.equals("English")) {
    		//do nothing
    	} else { 
	    	super.onDraw(canvas);
	        int orient = getContext().getResources().getConfiguration().orientation;

	        // The map references are refreshed from KeyBindings on every draw. A mode other than
	        // the three known values refreshes neither map.
	        if (mHybridMode.equals("") || (mHybridMode.equals("Hybrid_English_To_Russ"))) {
	        		bindingsMap_EngToRuss = KeyBindings.sparseArrHybrid_EngToRuss;
	        } else if (mHybridMode.equals("Hybrid_Russian_To_Eng")) {
	        		bindingsMap_RussToEng = KeyBindings.sparseArrHybrid_RussToEng;
	        }
	       
	    	
	    	paint.setTextAlign(Paint.Align.LEFT);

	    	DeviceType dType = Device.DEVICE_TYPE;
	    	DeviceDensity dDensity = Device.DEVICE_DENSITY;
	    	
	    	// Base text size in pixels: 20 or 22 for FirstGenKindleNook depending on orientation,
	    	// 27 for tablets and 42 for Google TV. Anything else gets 48 at XXHDPI and 26
	    	// otherwise, and QVGA keys override it per key below.
	    	if (dType == DeviceType.FirstGenKindleNook) {
	    		if (orient == Configuration.ORIENTATION_PORTRAIT) {
	    			paint.setTextSize(20);
	    		} else {
	    			paint.setTextSize(22);
	    		}
	    	} else if (dType == DeviceType.Tablet) {
	    			paint.setTextSize(27);	
	    	} else if (dType == DeviceType.Google_TV){
	    			paint.setTextSize(42);
	    	} else {
	    		if (dDensity  == DeviceDensity.XXHDPI) {
	    			paint.setTextSize(48);
	    		} else {
	    			paint.setTextSize(26);
	    		}
	    	}
	    	
	        paint.setColor(ApplicationContext.getInstance().hybridColor);
	        List<Key> keys = getKeyboard().getKeys();
	        for (Key key : keys) {
	            // Only the first code of each key is used for the lookup. Keys without a label,
	            // and keys with codes 0, 1, 2, 4 or 5, get no second letter.
	            int keyCode = key.codes[0];
	            // skip keys without a label and the special keys
	            if (key.label != null && keyCode!=0 &&
	            		keyCode!=1 && keyCode!=2 
	            		&& keyCode!=4 && keyCode!=5 ) {
	            	// Starts empty, so a key with no map entry, or a lookup that throws, draws an
	            	// empty string and shows nothing extra.
	            	String letter="";
	            	
	            	// If the chosen map is still null, get throws. The exception is reported to
	            	// BugSense and Crashlytics, and drawing carries on with the remaining keys.
	            	try {
	                	if (mHybridMode.equals("") || (mHybridMode.equals("Hybrid_English_To_Russ"))) {
	                		if (bindingsMap_EngToRuss.get(keyCode)!=null) {
	                			letter = bindingsMap_EngToRuss.get(keyCode);
	                		}
	                	} else if (mHybridMode.equals("Hybrid_Russian_To_Eng")) {
	                		if (bindingsMap_RussToEng.get(keyCode)!=null) {
	                			letter = bindingsMap_RussToEng.get(keyCode);
	                		}
	                	}
	            	} catch (Exception e) {
	            		BugSenseHandler.sendExceptionMessage( "HybridKeyboardView" , "onDraw" , e);
	            		Crashlytics.setString("HybridKeyboardView","onDraw");
	            		Crashlytics.logException(e);
	            	}
	                	                
	                // Left-aligned text starts just right of the key's horizontal centre, with its
	                // baseline a fixed distance below the key's top edge. Example: a key at x=100
	                // with width 60 on an HDPI phone in portrait is drawn at x=100+30+2=132,
	                // y=key.y+27.
	                if (dType == DeviceType.FirstGenKindleNook) {
	                	if (orient == Configuration.ORIENTATION_PORTRAIT) {
	                		canvas.drawText(letter, key.x + key.width / 2 +8, key.y + 19, paint);        
	                	} else {
	                		canvas.drawText(letter, key.x + key.width / 2 +15, key.y + 22, paint);
	                	}
	                } else if (dType == DeviceType.Tablet) {
	                	if (orient == Configuration.ORIENTATION_PORTRAIT) {
	                		canvas.drawText(letter, key.x + key.width / 2 +17, key.y + 25, paint);        
	                	} else {
	                		canvas.drawText(letter, key.x + key.width / 2 +20, key.y + 26, paint);  
	                	}
	                } else {
	                	if (dType == DeviceType.QVGA) {
	                		if (orient == Configuration.ORIENTATION_PORTRAIT) { 
	    		                // QVGA sizes text from key height with integer division. A 52 px
	    		                // tall key gets 52/4=13 px text in portrait and 52/3=17 px in
	    		                // landscape.
	    		                paint.setTextSize(key.height / 4);
	    		                canvas.drawText(letter, key.x + key.width / 2 +1, key.y + 13, paint); 
	    	              } else {
	    	            	  	paint.setTextSize(key.height / 3);
	    		                canvas.drawText(letter, key.x + key.width / 2 +6, key.y + 11, paint);   
	    	                }
	                	}	else if (dType == DeviceType.Google_TV) {
	                			canvas.drawText(letter, key.x + key.width / 2 + 34, key.y + 43, paint);
	                	}	else {
		                	if (orient == Configuration.ORIENTATION_PORTRAIT) {
		                			if (dDensity  == DeviceDensity.XXHDPI) {
		                				canvas.drawText(letter, key.x + key.width / 2 +2, key.y + 50, paint); 
		                			} else if (dDensity  == DeviceDensity.HDPI) {
		                				canvas.drawText(letter, key.x + key.width / 2 +2, key.y + 27, paint); 
		                			} else if (dDensity  == DeviceDensity.XHDPI) {
		                				canvas.drawText(letter, key.x + key.width / 2 +5, key.y + 33, paint); 
		                			} else {
		                				canvas.drawText(letter, key.x + key.width / 2 +2, key.y + 27, paint);      
		                			}
		                			
		    	            } else {
		    	            		if (dDensity  == DeviceDensity.XXHDPI) {
		    	            			canvas.drawText(letter, key.x + key.width / 2 +40, key.y + 50, paint);
		    	            		} else if (dDensity  == DeviceDensity.HDPI) {
			    	            		canvas.drawText(letter, key.x + key.width / 2 +13, key.y + 30, paint);
			    	            	} else if (dDensity  == DeviceDensity.XHDPI) {
			                				canvas.drawText(letter, key.x + key.width / 2 +20, key.y + 33, paint); 
			                		} else {
			                				canvas.drawText(letter, key.x + key.width / 2 +13, key.y + 30, paint);      
			                		}
		    	            }
	                	}
	                    
	    	        }
	            }
	        }
    	}	//end if   	
    }

    
    
    @Override
    public boolean onLongPress(Keyboard.Key popupKey) {
            boolean result = false;
            // Codes 1, 2 and 3 are left alone and the long press is reported as unhandled. Every
            // other key runs SearchFragmentTab.backSpace(false) before the default long-press
            // handling. KEYCODE_DEL also runs backSpaceLong before that.
            if (popupKey.codes[0] != 1 &&
            		popupKey.codes[0] != 2 && 
                    popupKey.codes[0] != 3){
            	if (popupKey.codes[0] == KeyEvent.KEYCODE_DEL) {
            		SearchFragmentTab.backSpaceLong();
            	}
            	
            	SearchFragmentTab.backSpace(false);
            	result = super.onLongPress(popupKey);
            }
            return result;
    }
    
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

      // The first Back press (repeat count 0) is consumed. Everything else, including repeats from
      // a held Back key, returns false without calling the superclass, so the base key-down
      // handling never runs here.
      if (keyCode == KeyEvent.KEYCODE_BACK
              && event.getRepeatCount() == 0) {
    	  		return true;
      }

      return false;
  }
  
	
	@Override 
	public boolean onKeyPreIme (int keyCode, KeyEvent event) {
		// Returns false without the superclass call, leaving pre-IME key events to normal
		// dispatch.
		return false;
	}
		
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-up events are likewise reported as unhandled, with no superclass call.
		return false;
	}


	
}

/*
 * Switches the search tab's on-screen input from the Russian keyboard to the hybrid keyboard. The
 * one public method looks up views inside SearchFragmentTab.layout_hybrid and stores them back
 * into SearchFragmentTab's static fields. It hides the Russian widgets, picks a Keyboard XML
 * layout from device type, orientation and the saved hybrid mode, and attaches that layout to the
 * HybridKeyboardView. The activity is kept in a static field so the shared touch listener can
 * later reach the input method service and keep the system soft keyboard hidden.
 * SearchFragmentTab.layout_hybrid must be inflated before the call, since nearly every step reads
 * views from it.
 */
package com.ellelio.russianvideosearch.keyboards;

import android.app.Activity;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.helpers.Device;
import com.ellelio.russianvideosearch.helpers.Device.DeviceCapabilities;
import com.ellelio.russianvideosearch.helpers.Device.DeviceType;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;

public class HybridKeyboardActivation {
	
    /**
     * Activity from the latest activateHybridKeyboard call. onTouchListener reads it to get the
     * input method service, so it is assigned at the top of that method, before the listener is
     * installed. Because it is static, it holds that activity until the next activation replaces
     * it.
     */
    private static FragmentActivity mContext;
   
    public static void activateHybridKeyboard(FragmentActivity context) {
        mContext = context;
        // Orientation, device class, capabilities and the saved hybrid mode are read once here.
        // They drive both the small-screen layout tweaks below and the choice of keyboard XML.
        int orient = context.getResources().getConfiguration().orientation;
        DeviceType dType = Device.DEVICE_TYPE;
        DeviceCapabilities dCaps = Device.DEVICE_CAPABILITIES; 
        String hybridType = ApplicationContext.getInstance().getHybridKeyboardMode();
        
        // Every lookup here dereferences SearchFragmentTab.layout_hybrid. kbdHeaderHybrid and
        // mTxtViewHeader_Hybrid further down come from the same view id, so they name the same
        // TextView, and the QVGA header text set below stays on it.
        RelativeLayout kbdHeaderLayout = (RelativeLayout)SearchFragmentTab.layout_hybrid.findViewById(R.id.kbd_header_layout);
        TextView kbdHeaderHybrid = (TextView)SearchFragmentTab.layout_hybrid.findViewById(R.id.kbd_header_hybrid);
        SearchFragmentTab.buttonCombined_Hybrid = (ImageButton) SearchFragmentTab.layout_hybrid.findViewById(R.id.btnCombinedKbd_Hybrid);
        SearchFragmentTab.buttonRussian_Hybrid = (ImageButton) SearchFragmentTab.layout_hybrid.findViewById(R.id.btnRussianKbd_Hybrid);
        SearchFragmentTab.buttonEnglish_Hybrid = (ImageButton) SearchFragmentTab.layout_hybrid.findViewById(R.id.btnEnglishKbd_Hybrid);
        
        SearchFragmentTab.EDITTEXT_HYBRID = (EditText) SearchFragmentTab.layout_hybrid.findViewById(R.id.editTextHybrid);
 
        //Set focus adjustment rules per button
        SearchFragmentTab.buttonCombined_Hybrid.setNextFocusUpId(R.id.editTextHybrid);
        // With D-pad or remote navigation, down from the text field lands on the combined button
        // and up from that button returns. Left and right from the field jump straight to the
        // Russian and English buttons.
        SearchFragmentTab.EDITTEXT_HYBRID.setNextFocusDownId(R.id.btnCombinedKbd_Hybrid);
        
        SearchFragmentTab.EDITTEXT_HYBRID.setNextFocusLeftId(R.id.btnRussianKbd_Hybrid);
        SearchFragmentTab.EDITTEXT_HYBRID.setNextFocusRightId(R.id.btnEnglishKbd_Hybrid);

        // Small-screen tweaks. In landscape, QVGA and WVGA both get a 40 px right header padding
        // and buttons capped at 65 px tall. setMaxHeight only takes effect with adjustViewBounds
        // on, and CENTER_INSIDE shrinks each icon to fit. In portrait the right padding is 10 px
        // for QVGA, which also swaps in the QVGA header string, and -10 px for WVGA.
        if (dType == DeviceType.QVGA) {
        	if (orient == Configuration.ORIENTATION_LANDSCAPE)  {
        		kbdHeaderLayout.setPadding(kbdHeaderLayout.getPaddingLeft(),
        								   kbdHeaderLayout.getPaddingTop(),
        								   40, kbdHeaderLayout.getPaddingBottom() );
        		SearchFragmentTab.buttonRussian_Hybrid.setAdjustViewBounds(true);
        		SearchFragmentTab.buttonRussian_Hybrid.setMaxHeight(65);
        		SearchFragmentTab.buttonCombined_Hybrid.setAdjustViewBounds(true);
        		SearchFragmentTab.buttonCombined_Hybrid.setMaxHeight(65);
        		SearchFragmentTab.buttonEnglish_Hybrid.setAdjustViewBounds(true);
        		SearchFragmentTab.buttonEnglish_Hybrid.setMaxHeight(65);
        		
                SearchFragmentTab.buttonRussian_Hybrid.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                SearchFragmentTab.buttonCombined_Hybrid.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                SearchFragmentTab.buttonEnglish_Hybrid.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    
                
        	} else if (orient == Configuration.ORIENTATION_PORTRAIT) {
        		kbdHeaderLayout.setPadding(kbdHeaderLayout.getPaddingLeft(),
						   kbdHeaderLayout.getPaddingTop(),
						   10, kbdHeaderLayout.getPaddingBottom() );
        		
        		kbdHeaderHybrid.setText(R.string.keyboard_type_qvga);
        	}
		} else if (dType == DeviceType.WVGA) {
			if (orient == Configuration.ORIENTATION_LANDSCAPE)  {
        		kbdHeaderLayout.setPadding(kbdHeaderLayout.getPaddingLeft(),
        								   kbdHeaderLayout.getPaddingTop(),
        								   40, kbdHeaderLayout.getPaddingBottom() );
        		SearchFragmentTab.buttonRussian_Hybrid.setAdjustViewBounds(true);
        		SearchFragmentTab.buttonRussian_Hybrid.setMaxHeight(65);
        		SearchFragmentTab.buttonCombined_Hybrid.setAdjustViewBounds(true);
        		SearchFragmentTab.buttonCombined_Hybrid.setMaxHeight(65);
        		SearchFragmentTab.buttonEnglish_Hybrid.setAdjustViewBounds(true);
        		SearchFragmentTab.buttonEnglish_Hybrid.setMaxHeight(65);
        		
                SearchFragmentTab.buttonRussian_Hybrid.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                SearchFragmentTab.buttonCombined_Hybrid.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                SearchFragmentTab.buttonEnglish_Hybrid.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                
        	} else if (orient == Configuration.ORIENTATION_PORTRAIT) {
        		kbdHeaderLayout.setPadding(kbdHeaderLayout.getPaddingLeft(),
						   kbdHeaderLayout.getPaddingTop(),
						   -10, kbdHeaderLayout.getPaddingBottom() );
        	}
		}

        // The Russian widgets are hidden only when they exist. The null check on the combined
        // button is taken to cover the other two Russian buttons as well.
        if (SearchFragmentTab.buttonCombined_Russian != null) {
        	SearchFragmentTab.buttonCombined_Russian.setVisibility(View.GONE);
        	SearchFragmentTab.buttonRussian_Russian.setVisibility(View.GONE);
        	SearchFragmentTab.buttonEnglish_Russian.setVisibility(View.GONE);
        }
        
        if (SearchFragmentTab.layout_hybrid != null)
        	SearchFragmentTab.layout_hybrid.setVisibility(View.VISIBLE);
        
        SearchFragmentTab.buttonCombined_Hybrid.setVisibility(View.VISIBLE);	
        SearchFragmentTab.buttonRussian_Hybrid.setVisibility(View.VISIBLE);
        SearchFragmentTab.buttonEnglish_Hybrid.setVisibility(View.VISIBLE);
        
        // Set themes for buttons
        if (ApplicationContext.getInstance().sharedPreferences.getString("THEME", "Classic").equals("Modern")) {
        	SearchFragmentTab.buttonCombined_Hybrid.setBackgroundResource(R.drawable.myshape_green);
        } else {
        	SearchFragmentTab.buttonCombined_Hybrid.setBackgroundResource(R.drawable.myshape_white);
        }
        SearchFragmentTab.buttonEnglish_Hybrid.setBackgroundResource(R.drawable.myshape);
        SearchFragmentTab.buttonRussian_Hybrid.setBackgroundResource(R.drawable.myshape);
        
        // disable Russian Keyboard elements
        if (SearchFragmentTab.mTxtView_Russian != null) {
        	SearchFragmentTab.mTxtView_Russian.setVisibility(View.GONE);
        	SearchFragmentTab.mTxtViewHeader_Russian.setVisibility(View.GONE);
        }
        
        SearchFragmentTab.mTxtView_Hybrid = (TextView)SearchFragmentTab.layout_hybrid.findViewById(R.id.kbd_type_hybrid);
        SearchFragmentTab.mTxtView_Hybrid.setVisibility(View.VISIBLE);
        SearchFragmentTab.mTxtViewHeader_Hybrid = (TextView)SearchFragmentTab.layout_hybrid.findViewById(R.id.kbd_header_hybrid);
        SearchFragmentTab.mTxtViewHeader_Hybrid.setVisibility(View.VISIBLE);
        SearchFragmentTab.mTxtView_Hybrid.setText("Hybrid");
        
        // Clearing first drops an animation still running from an earlier activation, so the
        // shared animationSet restarts from its beginning.
        SearchFragmentTab.mTxtView_Hybrid.clearAnimation();
        SearchFragmentTab.mTxtView_Hybrid.startAnimation(SearchFragmentTab.animationSet);
        
        //hide the system keyboard whenever the edittext is touched
        SearchFragmentTab.EDITTEXT_HYBRID.setOnTouchListener(onTouchListener);
        
        //turn off the Russian Keyboard
        if (SearchFragmentTab.rKeyboardView != null) {
        	// Runs only when the Russian keyboard view exists. It repeats some of the hiding done
        	// above and also hides the Russian text field, which the earlier blocks leave alone.
        	SearchFragmentTab.rKeyboardView.setVisibility(View.GONE);
        	SearchFragmentTab.mTxtView_Russian.setVisibility(View.GONE);
        	SearchFragmentTab.mTxtViewHeader_Russian.setVisibility(View.GONE);
        	SearchFragmentTab.buttonRussian_Russian.setVisibility(View.GONE);
        	SearchFragmentTab.buttonCombined_Russian.setVisibility(View.GONE);
        	SearchFragmentTab.buttonEnglish_Russian.setVisibility(View.GONE);
        	SearchFragmentTab.EDITTEXT_RUSSIAN.setVisibility(View.GONE);
        }
                
	// Each branch maps Hybrid_Russian_To_Eng to a russ_to_eng XML, and maps both
	// Hybrid_English_To_Russ and the empty string to the eng_to_russ one, so an unset mode
	// defaults to English-to-Russian. Example: a Regular_Phone in portrait with mode "" loads
	// hybrid_eng_to_russ_port. If the mode string is anything else, or no branch matches the
	// device type and orientation, nothing is assigned and hKeyboard keeps its value from an
	// earlier call.
	if (dType == DeviceType.Regular_Phone && orient == Configuration.ORIENTATION_PORTRAIT)  {
		if (hybridType.equals("Hybrid_Russian_To_Eng")) {
			SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_russ_to_eng_port);
		} else if (hybridType.equals("Hybrid_English_To_Russ") || hybridType.equals("")) {
			SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_eng_to_russ_port);
		}
	} else if (dType == DeviceType.Regular_Phone && orient == Configuration.ORIENTATION_LANDSCAPE)  {
		if (hybridType.equals("Hybrid_Russian_To_Eng")) {
			SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_russ_to_eng_land);
		} else if (hybridType.equals("Hybrid_English_To_Russ") || hybridType.equals("")) {
			SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_eng_to_russ_land);
		}
       
	} else if ( (dType == DeviceType.Google_TV) || (dType == DeviceType.Tablet) || (dType == DeviceType.FirstGenKindleNook)) {
		// Speech-capable large devices use the tablet landscape layouts when sideways and the
		// ordinary phone portrait layouts when upright. Devices without speech recognition use the
		// nookfire set, and every non-portrait orientation counts as landscape there.
		if ( (dCaps == DeviceCapabilities.SPEECH_RECOGNITION)) {// speech capable
			if (orient == Configuration.ORIENTATION_LANDSCAPE)  {
				if (hybridType.equals("Hybrid_Russian_To_Eng")) {
					SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_russ_to_eng_land_tablet);
				} else if (hybridType.equals("Hybrid_English_To_Russ") || hybridType.equals("")) {
					SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_eng_to_russ_land_tablet);
				}
			} else if (orient == Configuration.ORIENTATION_PORTRAIT) {
				if (hybridType.equals("Hybrid_Russian_To_Eng")) {
					SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_russ_to_eng_port);
				} else if (hybridType.equals("Hybrid_English_To_Russ") || hybridType.equals("")) {
					SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_eng_to_russ_port);
				}
			}
		} else { //non-speech capable
			if (orient == Configuration.ORIENTATION_PORTRAIT)  {
				if (hybridType.equals("Hybrid_Russian_To_Eng")) {
					SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_russ_to_eng_port_nookfire);
				} else if (hybridType.equals("Hybrid_English_To_Russ") || hybridType.equals("")) {
					SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_eng_to_russ_port_nookfire);
				}
			} else {
				if (hybridType.equals("Hybrid_Russian_To_Eng")) {
					SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_russ_to_eng_land_nookfire);
				} else if (hybridType.equals("Hybrid_English_To_Russ") || hybridType.equals("")) {
					SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_eng_to_russ_land_nookfire);
				}
			}
		}
	} else if ((dType == DeviceType.QVGA) && orient == Configuration.ORIENTATION_LANDSCAPE)  {
				if (hybridType.equals("Hybrid_Russian_To_Eng")) {
					SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_russ_to_eng_qvga_land);
				} else if (hybridType.equals("Hybrid_English_To_Russ") || hybridType.equals("")) {
					SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_eng_to_russ_qvga_land);
				}	
		
	} else if ((dType == DeviceType.QVGA) || ((dType == DeviceType.WVGA) && orient == Configuration.ORIENTATION_PORTRAIT)) {
				if (hybridType.equals("Hybrid_Russian_To_Eng")) {
						SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_russ_to_eng_qvga_port);
				} else  if (hybridType.equals("Hybrid_English_To_Russ") || hybridType.equals("")) {
						SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_eng_to_russ_qvga_port);
				}
		
    } else if ((dType == DeviceType.WVGA) && orient == Configuration.ORIENTATION_LANDSCAPE)  {
    			if (hybridType.equals("Hybrid_Russian_To_Eng")) {
    				SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_russ_to_eng_wvga_land);
    			} else  if (hybridType.equals("Hybrid_English_To_Russ") || hybridType.equals("")) {
    				SearchFragmentTab.hKeyboard = new Keyboard(context, R.xml.hybrid_eng_to_russ_wvga_land);
    			}	
   }
                
    SearchFragmentTab.hKeyboardView = (HybridKeyboardView) SearchFragmentTab.layout_hybrid.findViewById(R.id.hybrid_keyboard_view);
 

    // A failure to attach the keyboard is reported to BugSense and Crashlytics and then ignored.
    // The listener, visibility and focus steps below still run.
    try {
       	SearchFragmentTab.hKeyboardView.setKeyboard(SearchFragmentTab.hKeyboard);
    	} catch (Exception e) {
    		BugSenseHandler.sendExceptionMessage( "HybridKeyboardActivation" , "activateHybridKeyboard" , e);
    		Crashlytics.setString("HybridKeyboardActivation","activateHybridKeyboard");
    		Crashlytics.logException(e);
    	}
        

    // Each activation builds a new action listener for the view, replacing the one set by an
    // earlier call.
    SearchFragmentTab.hKeyboardView.setOnKeyboardActionListener(new BasicOnKeyboardActionListener(context) );
    SearchFragmentTab.hKeyboardView.setVisibility(View.VISIBLE);
    SearchFragmentTab.EDITTEXT_HYBRID.setVisibility(View.VISIBLE);
    // Plain text with the web-field variation, plus a flag asking the input method not to offer
    // suggestions for the query.
    SearchFragmentTab.EDITTEXT_HYBRID.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    
    // requestFocusFromTouch also puts the view into touch mode, which lets a field that is
    // focusable only in touch mode take focus. The plain requestFocus follows it.
    SearchFragmentTab.EDITTEXT_HYBRID.requestFocusFromTouch();
    SearchFragmentTab.EDITTEXT_HYBRID.requestFocus();
 
    // once the EditText Hybrid has focus again, the virtual keyboard kicks in, so hide it
	InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
	// Hiding needs a window token. The currently focused view's token is used when there is one,
	// otherwise the hybrid field's.
	if (context.getCurrentFocus()!=null) {
			imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
	} else {
		imm.hideSoftInputFromWindow(SearchFragmentTab.EDITTEXT_HYBRID.getWindowToken(), 0);
	}
    
    
    // Runs last, once the keyboard view is in place. HybridKeyboardView reads the KeyBindings
    // sparse arrays while drawing to label each key with its second letter.
    KeyBindings.mapKeyBindings(ApplicationContext.getInstance().getApplicationContext());
    
}

    
	/**
	 * One shared listener on the hybrid field hides the system soft keyboard on every touch event
	 * it sees, not only the first press. It returns false so the touch is not consumed and the
	 * EditText still takes focus and places the cursor as usual. mContext must already be set,
	 * which activateHybridKeyboard does before installing it.
	 */
	private static OnTouchListener onTouchListener = new OnTouchListener() {
	    @Override
	    public boolean onTouch( View view, MotionEvent event)
	    {
	    	//hide the default keyboard
	        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
	        // Same window-token fallback as in activateHybridKeyboard.
	        if (mContext.getCurrentFocus()!=null) {
	        		imm.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), 0);
	        	} else {
	        		imm.hideSoftInputFromWindow(SearchFragmentTab.EDITTEXT_HYBRID.getWindowToken(), 0);
	        	}
	        
	        return false;
	    }
	};
    
}

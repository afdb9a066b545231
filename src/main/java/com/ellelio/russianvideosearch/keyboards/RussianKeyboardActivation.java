/*
 * Switches the search tab to the Russian on-screen keyboard and hides the hybrid set.
 * activateRussianKeyboard reads the orientation and the static Device type and capabilities. It
 * looks up the header buttons and edit text in SearchFragmentTab.layout_russian, sizes them for
 * small screens and hides the hybrid controls if they exist. It then loads a Keyboard XML layout
 * into SearchFragmentTab.rKeyboard, attaches it to the RussianKeyboardView, focuses the Russian
 * field and suppresses the system soft keyboard. All views and keyboards are shared through
 * SearchFragmentTab static fields, and the activity is kept statically for the touch listener.
 */
package com.ellelio.russianvideosearch.keyboards;

import static com.ellelio.russianvideosearch.tabs.SearchFragmentTab.*;

import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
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
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;

/**
 This class handles activating the Russian keyboard
 
 */
public class RussianKeyboardActivation {
	
	/**
	 * Holds the activity from the latest activation. onTouchListener is attached only after this
	 * is assigned, so it is set whenever the listener runs.
	 */
	private static FragmentActivity mContext;
	
	/**
	 * activate the Russian keyboard, based on device and layout
	 * 
	 * @param activity the activity hosting the keyboard
	 */
	public static void activateRussianKeyboard(final FragmentActivity activity) {
		
		// This must happen before the listener is attached further down, because onTouch reaches
		// the input method service through mContext.
		mContext = activity;
        // Only landscape and portrait are handled. Any other value skips every sizing branch and
        // every layout branch, so rKeyboard keeps whatever a previous call left in it.
        final int orient = activity.getResources().getConfiguration().orientation;
        final Device.DeviceType deviceType = Device.DEVICE_TYPE;
        final Device.DeviceCapabilities deviceCapabilities = Device.DEVICE_CAPABILITIES;
		
		/********************** Russian keyboard starts here ****************************/
		// setup the keyboard header buttons for sizing
        SearchFragmentTab.buttonCombined_Russian = (ImageButton) SearchFragmentTab.layout_russian.findViewById(R.id.btnCombinedKbd_Russian);
        // These lookups overwrite SearchFragmentTab's static fields. The unqualified names used
        // later in this method and in onTouchListener read these fields through the static import.
        SearchFragmentTab.buttonRussian_Russian = (ImageButton) SearchFragmentTab.layout_russian.findViewById(R.id.btnRussianKbd_Russian);
        SearchFragmentTab.buttonEnglish_Russian = (ImageButton) SearchFragmentTab.layout_russian.findViewById(R.id.btnEnglishKbd_Russian);
        SearchFragmentTab.EDITTEXT_RUSSIAN = (EditText)SearchFragmentTab.layout_russian.findViewById(R.id.editTextRuss);
        // These two views are looked up locally, only for QVGA/WVGA sizing and header text.
        final RelativeLayout kbdHeaderLayout = (RelativeLayout) SearchFragmentTab.layout_russian.findViewById(R.id.kbd_header_layout);
        final TextView kbdHeaderRussian = (TextView) SearchFragmentTab.layout_russian.findViewById(R.id.kbd_header_russian);
        
        // adjust the keyboard button sizes based on size of display
		if (deviceType == Device.DeviceType.QVGA){

			if (orient == Configuration.ORIENTATION_LANDSCAPE){
					// setPadding takes pixels, so this sets a 40px right inset and keeps the other
					// three sides. The maximum height only applies because adjustViewBounds is set
					// to true just before it on each button.
					kbdHeaderLayout.setPadding(kbdHeaderLayout.getPaddingLeft(), kbdHeaderLayout.getPaddingTop(), 40, kbdHeaderLayout.getPaddingBottom());
					SearchFragmentTab.buttonRussian_Russian.setAdjustViewBounds(true);
					SearchFragmentTab.buttonRussian_Russian.setMaxHeight(65);
					SearchFragmentTab.buttonCombined_Russian.setAdjustViewBounds(true);
					SearchFragmentTab.buttonCombined_Russian.setMaxHeight(65);
					SearchFragmentTab.buttonEnglish_Russian.setAdjustViewBounds(true);
					SearchFragmentTab.buttonEnglish_Russian.setMaxHeight(65);
					// CENTER_INSIDE scales each icon down to fit inside the capped 65px bounds
					// without cropping.
					SearchFragmentTab.buttonRussian_Russian.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					SearchFragmentTab.buttonCombined_Russian.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					SearchFragmentTab.buttonEnglish_Russian.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
			}else if (orient == Configuration.ORIENTATION_PORTRAIT){
					// Portrait QVGA only reduces the right inset to 10px and leaves the button
					// sizes at their layout defaults.
					kbdHeaderLayout.setPadding(kbdHeaderLayout.getPaddingLeft(), kbdHeaderLayout.getPaddingTop(), 10, kbdHeaderLayout.getPaddingBottom());
					// use the QVGA header text
					try {
						// If setting the text fails, the error goes to both BugSense and
						// Crashlytics and is swallowed. The header keeps its previous text and
						// activation continues.
						kbdHeaderRussian.setText(R.string.keyboard_type_qvga);
					}catch (Exception e){
						BugSenseHandler.sendExceptionMessage("RussianKeyboardActivation", "activateRussianKeyboard: QVGA portrait", e);
						Crashlytics.setString("RussianKeyboardActivation", "activateRussianKeyboard: QVGA portrait");
						Crashlytics.logException(e);
					}

			}
		}else if (deviceType == Device.DeviceType.WVGA){
		
			// WVGA landscape gets exactly the same 40px inset and 65px button cap as QVGA
			// landscape.
			if (orient == Configuration.ORIENTATION_LANDSCAPE){
				kbdHeaderLayout.setPadding(kbdHeaderLayout.getPaddingLeft(), kbdHeaderLayout.getPaddingTop(), 40, kbdHeaderLayout.getPaddingBottom());
				SearchFragmentTab.buttonRussian_Russian.setAdjustViewBounds(true);
				SearchFragmentTab.buttonRussian_Russian.setMaxHeight(65);
				SearchFragmentTab.buttonCombined_Russian.setAdjustViewBounds(true);
				SearchFragmentTab.buttonCombined_Russian.setMaxHeight(65);
				SearchFragmentTab.buttonEnglish_Russian.setAdjustViewBounds(true);
				SearchFragmentTab.buttonEnglish_Russian.setMaxHeight(65);
				SearchFragmentTab.buttonRussian_Russian.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				SearchFragmentTab.buttonCombined_Russian.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				SearchFragmentTab.buttonEnglish_Russian.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
			}else if (orient == Configuration.ORIENTATION_PORTRAIT){
				// A negative right padding of -10px is passed as is for WVGA portrait.
				kbdHeaderLayout.setPadding(kbdHeaderLayout.getPaddingLeft(), kbdHeaderLayout.getPaddingTop(), -10, kbdHeaderLayout.getPaddingBottom());
			}
		}
		
        //THERE ARE THREE SETS OF CONTROLS/KEYBOARDS/ETC, ONLY WANT 1 TO SHOW 
        //HIDE HYBRID ALWAYS
        if (buttonCombined_Hybrid != null) {
	        // Only buttonCombined_Hybrid is null-checked. The other two hybrid buttons are assumed
	        // to have been created together with it.
	        buttonCombined_Hybrid.setVisibility(View.GONE);
	        buttonRussian_Hybrid.setVisibility(View.GONE);
	        buttonEnglish_Hybrid.setVisibility(View.GONE);
        }
        //SHOW RUSSIAN ALWAYS
        buttonCombined_Russian.setVisibility(View.VISIBLE);
	    buttonRussian_Russian.setVisibility(View.VISIBLE);
	    buttonEnglish_Russian.setVisibility(View.VISIBLE);
	    
	    // change the background for selected keyboard
        buttonCombined_Russian.setBackgroundResource(R.drawable.myshape);
        buttonEnglish_Russian.setBackgroundResource(R.drawable.myshape);
        // The theme preference defaults to "Classic". Only the exact string "Modern" selects the
        // green highlight for the Russian button; every other value gets white.
        if (ApplicationContext.getInstance().sharedPreferences.getString("THEME", "Classic").equals("Modern")) {
	        buttonRussian_Russian.setBackgroundResource(R.drawable.myshape_green);
        }else {
        	buttonRussian_Russian.setBackgroundResource(R.drawable.myshape_white);
        }
        
        // hide Hybrid text keyboard description, show the Russian one
        if (mTxtView_Hybrid != null){
        	mTxtView_Hybrid.setVisibility(View.GONE);
        	mTxtViewHeader_Hybrid.setVisibility(View.GONE);
        }
        // This is the same view as kbdHeaderRussian, found by the same id, now stored in the
        // shared field.
        mTxtViewHeader_Russian = (TextView)layout_russian.findViewById(R.id.kbd_header_russian);
        mTxtViewHeader_Russian.setVisibility(View.VISIBLE);
        mTxtView_Russian =(TextView)layout_russian.findViewById(R.id.kbd_type_russian);
        mTxtView_Russian.setVisibility(View.VISIBLE);
        mTxtView_Russian.setText("Russian");
        mTxtView_Russian.clearAnimation();
        // Clearing first restarts the shared animationSet on the label even if it is still running
        // from an earlier activation.
        mTxtView_Russian.startAnimation(animationSet);
	        
		//CHANGE KEYBOARDS BASED ON DEVICE
		if( deviceType == Device.DeviceType.QVGA ){
			if (orient == Configuration.ORIENTATION_LANDSCAPE){
				// The layout is chosen by device type, then orientation. For example, a QVGA
				// landscape device gets russian_qvga_land, and an unlisted device type in portrait
				// falls through to russian_port.
				rKeyboard = new Keyboard(activity, R.xml.russian_qvga_land);
			} else if (orient == Configuration.ORIENTATION_PORTRAIT){
                rKeyboard = new Keyboard(activity, R.xml.russian_qvga_port);
			}
		}else if( deviceType == Device.DeviceType.WVGA ){
			if (orient == Configuration.ORIENTATION_LANDSCAPE){
				rKeyboard = new Keyboard(activity, R.xml.russian_wvga_land);
			} else if (orient == Configuration.ORIENTATION_PORTRAIT){
                rKeyboard = new Keyboard(activity, R.xml.russian_qvga_port);
			}	
		}else if( (deviceType == Device.DeviceType.Google_TV )  || (deviceType == Device.DeviceType.Tablet ) || (deviceType == Device.DeviceType.FirstGenKindleNook) ) {
			// check for speech recognition capability
			if ( deviceCapabilities == Device.DeviceCapabilities.SPEECH_RECOGNITION ){
				// For Google TV, tablet and first-gen Kindle/Nook devices, speech recognition
				// capability picks the general portrait or tablet landscape layouts. Without that
				// capability they get the nookfire layouts.
				if (orient == Configuration.ORIENTATION_PORTRAIT){
					rKeyboard = new Keyboard(activity, R.xml.russian_port);
				} else if (orient == Configuration.ORIENTATION_LANDSCAPE){
					rKeyboard = new Keyboard(activity, R.xml.russian_land_tablet);
				}
			}else {
				if (orient == Configuration.ORIENTATION_PORTRAIT){
					rKeyboard = new Keyboard(activity, R.xml.russian_port_nookfire);
				}else if (orient == Configuration.ORIENTATION_LANDSCAPE){
					rKeyboard = new Keyboard(activity, R.xml.russian_land_nookfire);
	
				}
			}
		}else{
			
			if (orient == Configuration.ORIENTATION_LANDSCAPE){
				// This is the fallback for every device type not named above.
				rKeyboard = new Keyboard(activity, R.xml.russian_land);
			}else if (orient == Configuration.ORIENTATION_PORTRAIT){
				rKeyboard = new Keyboard(activity, R.xml.russian_port);
			}
		}
		
        // This second hiding pass also hides the hybrid keyboard view and edit text. It is gated
        // only on hKeyboardView, so the hybrid text views, buttons and EDITTEXT_HYBRID must exist
        // whenever the hybrid keyboard view does.
        if (hKeyboardView != null){
        	hKeyboardView.setVisibility(View.GONE);
        	mTxtView_Hybrid.setVisibility(View.GONE);
			mTxtViewHeader_Hybrid.setVisibility(View.GONE);
			buttonRussian_Hybrid.setVisibility(View.GONE);
			buttonCombined_Hybrid.setVisibility(View.GONE);
			buttonEnglish_Hybrid.setVisibility(View.GONE);
			EDITTEXT_HYBRID.setVisibility(View.GONE);
        }

        // The listener hides the system keyboard again on every touch of the Russian field.
        EDITTEXT_RUSSIAN.setOnTouchListener(onTouchListener);
		
		//INSTANTIATE RUSSIAN KEYBOARD VIEW
		rKeyboardView = (RussianKeyboardView)layout_russian.findViewById(R.id.russian_keyboard_view);
		// If setKeyboard throws, the error is reported and swallowed. The view is still made
		// visible and given a listener below.
		try {
		rKeyboardView.setKeyboard(SearchFragmentTab.rKeyboard);
		} catch (Exception e) {
			BugSenseHandler.sendExceptionMessage("RussianKeyboardActivation", "activateRussianKeyboard", e);
			Crashlytics.setString("RussianKeyboardActivation", "activateRussianKeyboard");
			Crashlytics.logException(e);
		}
		// A new action listener bound to this activity replaces any earlier one on each
		// activation.
		rKeyboardView.setOnKeyboardActionListener(new BasicOnKeyboardActionListener(activity));
		rKeyboardView.setVisibility(View.VISIBLE);
		
		//EDITTEXT RUSSIAN
		EDITTEXT_RUSSIAN.setVisibility(View.VISIBLE);
		// This sets plain text with the filter variation and no suggestions, so the system does
		// not offer corrections while the custom keyboard types.
		EDITTEXT_RUSSIAN.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_FILTER|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// The touch-mode focus request comes first, then a plain focus request, so the field gets
		// focus in either touch mode.
		EDITTEXT_RUSSIAN.requestFocusFromTouch();
		EDITTEXT_RUSSIAN.requestFocus();
        // The window token comes from the currently focused view if there is one, otherwise from
        // the Russian field. Flag 0 hides the soft input unconditionally.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hide the system soft keyboard
        if (activity.getCurrentFocus() != null){
		    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }else{
		    imm.hideSoftInputFromWindow(EDITTEXT_RUSSIAN.getWindowToken(), 0);
        }
        
        //MAP THE KEY BINDINGS
        KeyBindings.mapKeyBindings(ApplicationContext.getInstance().getApplicationContext());
	}
			
	/** OnTouch Listener to hide Keyboard on item selected **/
	private static final View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		// This runs on every touch event of EDITTEXT_RUSSIAN. It uses the same token fallback as
		// the activation method.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	        if (mContext.getCurrentFocus() != null){
	        	imm.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), 0);
	        }else{
	        	imm.hideSoftInputFromWindow(EDITTEXT_RUSSIAN.getWindowToken(), 0);
	        }
			// Returning false leaves the event unconsumed, so the EditText still handles the
			// touch, for example cursor placement.
			return false;
		}
	};

}

package com.ellelio.russianvideosearch.tabs;

import android.app.Service;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.helpers.Device;
import com.ellelio.russianvideosearch.keyboards.EnglishKeyboardActivation;
import com.ellelio.russianvideosearch.keyboards.HybridKeyboardActivation;
import com.ellelio.russianvideosearch.keyboards.HybridKeyboardView;
import com.ellelio.russianvideosearch.keyboards.RussianKeyboardActivation;
import com.ellelio.russianvideosearch.keyboards.RussianKeyboardView;
import com.ellelio.russianvideosearch.keyboards.TextWatchers;

/**
 * Search tab whose layout is one of three keyboards chosen by app.keyboardType. Views and watchers
 * are static so the static typing helpers can reach the current instance's fields; switching
 * keyboards replaces the fragment under the "search" tag.
 */
public class SearchFragmentTab extends Fragment {

	/**
	 * Search text shared by every instance; onActivityCreated appends it to the new field, so
	 * typed text survives a keyboard switch.
	 */
	public static String EDITTEXT_VAL = "";
	
	public static EditText EDITTEXT_RUSSIAN, EDITTEXT_HYBRID, EDITTEXT_ENGLISH;
	public static View layout_russian, 
					   layout_hybrid, 
					   layout_english;
	public static ImageButton  buttonEnglish_Russian,   buttonCombined_Russian,   buttonRussian_Russian,
				   buttonEnglish_Hybrid,    buttonCombined_Hybrid,    buttonRussian_Hybrid,
				   buttonEnglish_English,   buttonCombined_English,   buttonRussian_English;
	
	public static HybridKeyboardView hKeyboardView;
	public static Keyboard hKeyboard;	
	public static TextView mTxtView_Russian, 
						   mTxtView_Hybrid,
						   mTxtView_English,
						   mTxtViewHeader_Russian,
						   mTxtViewHeader_Hybrid,
						   mTxtViewHeader_English;
	public static RussianKeyboardView rKeyboardView;
	public static Keyboard rKeyboard;
	public static boolean PHYSICAL_KEY, ENGLISH_KBD_BACKSPACE;
	public static InputMethodManager imm;
	public static AnimationSet animationSet;
	public static Vibrator myVib;
	private View mView;
	private static Device.DeviceType mDeviceType;
	
	private static TextWatchers tw;
	private static TextWatcher watcherHybrid_EngToRuss, watcherHybrid_RussToEng, watcherRussian, watcherEnglish;
	private static final ApplicationContext app = ApplicationContext.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Keeps this instance across configuration changes; onCreateView still runs again and
			// rebuilds the views.
			setRetainInstance(true);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    
		//Map the device's staged specifications to some local variables...
		mDeviceType = Device.DEVICE_TYPE;
		
		//We are currently on the search page...
		app.currentTab = "search";
		
		//Set our "flashing" animation
	    animationSet = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.flashing);		
		animationSet.setRepeatCount(1);
		
		//Initialize the phone's vibration service...
		myVib = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);	
		
		/*Initialize the phone's IMM Service...
		 * (Used for manual showing/hiding of softKBD...)
		 * 
		 */			
		imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);		
			
		//What keyboard are we using ATM?
		if(ApplicationContext.getInstance().keyboardType.equals("")){
			//None selected...default to Russian keyboard
			ApplicationContext.getInstance().keyboardType = "Russian";					
		}
					
		//Map the resource views programmatically by layout selection...
		
		//Russian (default)
		if(ApplicationContext.getInstance().keyboardType.equals("Russian")){

			// The button fields are not assigned in this class, so they must be non-null by the
			// time listeners are attached below.
			layout_russian = inflater.inflate(R.layout.russian_keyboard, container, false);
			
			//RussianKeyboardActivation handles...
			//		1. Edittext box instantiation specifically for rendering the Russian Keyboard
			//		2. Any caller-requested keys pressed on the keyboard
			RussianKeyboardActivation.activateRussianKeyboard(getActivity());
				
			//Click-Listeners for ImageButton Selectors...
			buttonEnglish_Russian.setOnClickListener(new EnglishButtonClickListener());
			buttonCombined_Russian.setOnClickListener(new HybridButtonClickListener());
			buttonRussian_Russian.setOnClickListener(new RussianButtonClickListener());
			
			mView = layout_russian;
		//Hybrid	
		} else if (ApplicationContext.getInstance().keyboardType.equals("Hybrid")){
			layout_hybrid = inflater.inflate(R.layout.hybrid_keyboard, container, false);
			
			//HybridKeyboardActivation handles...
			//		1. Edittext box instantiation specifically for rendering the Hybrid Keyboard
			//		2. Any caller-requested keys pressed on the keyboard
			HybridKeyboardActivation.activateHybridKeyboard(getActivity());

			//Click-Listeners for ImageButton Selectors...
			buttonEnglish_Hybrid.setOnClickListener(new EnglishButtonClickListener());
			buttonCombined_Hybrid.setOnClickListener(new HybridButtonClickListener());
			buttonRussian_Hybrid.setOnClickListener(new RussianButtonClickListener());
										
			mView = layout_hybrid;
		//English
		} else if (ApplicationContext.getInstance().keyboardType.equals("English")){
			layout_english = inflater.inflate(R.layout.english_keyboard, container, false);
			
			//EnglishKeyboardActivation handles...
			//		1. Edittext box instantiation specifically for rendering the English Keyboard
			//		2. Any caller-requested keys pressed on the keyboard
			EnglishKeyboardActivation.activateEnglishKeyboard(getActivity());	
	
			//Click-Listeners for ImageButton Selectors...
			buttonEnglish_English.setOnClickListener(new EnglishButtonClickListener());
			buttonCombined_English.setOnClickListener(new HybridButtonClickListener());
			buttonRussian_English.setOnClickListener(new RussianButtonClickListener());
			
			mView = layout_english;
		}
		// keyboardType is only defaulted when empty; any value other than the three names leaves
		// mView unset and the fragment shows no layout.
		return mView;
	}	
	
	@Override
	public void onResume() {
		super.onResume();
				
		//Map a text-area to a keyboard...
		if (app.keyboardType.equals("Hybrid")){
			
			EDITTEXT_HYBRID.postDelayed(new Runnable() 
			{
				public void run()  
				{
					//which keyboard mode? English to Russian? Russ to Eng?
					if (app.getHybridKeyboardMode().equals("")
					||  app.getHybridKeyboardMode().equals("Hybrid_English_To_Russ")) {
						
						// The watcher of an earlier resume goes before its field is replaced
						EDITTEXT_HYBRID.removeTextChangedListener(watcherHybrid_EngToRuss);
						tw = new TextWatchers("Hybrid_English_To_Russ");
						watcherHybrid_EngToRuss = tw.new WatcherHybrid_EngToRuss();
						
						// Removing the opposite watcher before adding this one keeps a single
						// conversion direction on the field; removing a watcher that was never
						// added does nothing.
						EDITTEXT_HYBRID.removeTextChangedListener(watcherHybrid_RussToEng);
						EDITTEXT_HYBRID.addTextChangedListener(watcherHybrid_EngToRuss);
					} else if (app.getHybridKeyboardMode().equals("Hybrid_Russian_To_Eng")){
						EDITTEXT_HYBRID.removeTextChangedListener(watcherHybrid_RussToEng);
						tw = new TextWatchers("Hybrid_Russian_To_Eng");
						watcherHybrid_RussToEng = tw.new WatcherHybrid_RussToEng();
						
						EDITTEXT_HYBRID.removeTextChangedListener(watcherHybrid_EngToRuss);
						EDITTEXT_HYBRID.addTextChangedListener(watcherHybrid_RussToEng);
					} 
			    }
			}, 400);
			
			//Keep the soft keyboard hidden, except on first-generation Kindle/Nook devices
			if(!mDeviceType.equals(Device.DeviceType.FirstGenKindleNook))
		    	getActivity().getWindow().setSoftInputMode(
		    			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
		    //Or we're using the Russian (typical default) keyboard?				
		}  else if (app.keyboardType.equals("Russian")){
			
			//Give time to settle on the tab
			EDITTEXT_RUSSIAN.postDelayed(new Runnable() 
			{
				public void run()  
				{
					try
					{
						// The watcher of an earlier resume goes before its field is replaced
						EDITTEXT_RUSSIAN.removeTextChangedListener(watcherRussian);
						// Google TV gets its own Russian watcher.
						if(mDeviceType == Device.DeviceType.Google_TV) {
							tw = new TextWatchers("Russian_GoogTV");
							watcherRussian = tw.new WatcherGoogTV_Russian();
						} else {
							tw = new TextWatchers("Russian");
							watcherRussian = tw.new WatcherRussian();
						}

				        EDITTEXT_RUSSIAN.removeTextChangedListener(watcherHybrid_EngToRuss);
						EDITTEXT_RUSSIAN.removeTextChangedListener(watcherHybrid_RussToEng);						
						EDITTEXT_RUSSIAN.addTextChangedListener(watcherRussian);
					}catch(Exception ex) {
						//Send a standard message to BugSense (no additional vars sent)...
						BugSenseHandler.sendExceptionMessage("SearchFragmentTab", "onResume", ex);
						
						//Send an exception to Crashlytics
						Crashlytics.setString("SearchFragmentTab", "onResume");
						Crashlytics.logException(ex);
						
						//Sends the caught exception to the Bugsense server...
						BugSenseHandler.addCrashExtraData("SearchFragmentTab", "Error activating " + "Russian Keyboard: " + ex.getMessage());					
						BugSenseHandler.leaveBreadcrumb("SearchFragmentTab");
						BugSenseHandler.sendException(ex);
					}	    	
			    }
			}, 100);
			
			//Check to see if we know the device type
			if(mDeviceType != null) {
				//Keep the soft keyboard hidden, except on first-generation Kindle/Nook devices
				if(!mDeviceType.equals(Device.DeviceType.FirstGenKindleNook))
			    	getActivity().getWindow().setSoftInputMode(
			    			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
			
		} else if (app.keyboardType.equals("English")){
			//Otherwise, we're working with "English"...
			
			EDITTEXT_ENGLISH.removeTextChangedListener(watcherEnglish);
			tw = new TextWatchers("English");
			watcherEnglish = tw.new WatcherEnglish();
			
	        EDITTEXT_ENGLISH.removeTextChangedListener(watcherHybrid_EngToRuss);
			EDITTEXT_ENGLISH.removeTextChangedListener(watcherHybrid_RussToEng);
			EDITTEXT_ENGLISH.removeTextChangedListener(watcherRussian);
			
			//Add the English TextWatcher...
			EDITTEXT_ENGLISH.addTextChangedListener(watcherEnglish);
			
			
			//Always show the soft keyboard for English input
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}		
	}
	
	/**
	 * Runs after onCreateView, so the field for the current keyboard exists; append also puts the
	 * cursor at the end of the restored text.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	    //Map the value of a previous search for a user
	    if(app.keyboardType.equals("Hybrid"))
	    	EDITTEXT_HYBRID.append(EDITTEXT_VAL);
	    else if (app.keyboardType.equals("Russian")){
	    	EDITTEXT_RUSSIAN.append(EDITTEXT_VAL);
	    } else if (app.keyboardType.equals("English")) {
	    	EDITTEXT_ENGLISH.append(EDITTEXT_VAL);
	    }
	}	
	
	/**
	 * Stores the position under "index"; the click listeners always pass 1.
	 */
	public static SearchFragmentTab getInstance(int position) {
			SearchFragmentTab f = new SearchFragmentTab();

			Bundle args = new Bundle();
			args.putInt("index", position);
			f.setArguments(args);
			return f;
	}
	
	/**
	 * Vibrates 25 ms per key unless disabled or on Google TV. readyToSearch is set here for Hybrid
	 * and Russian; for English it is set in retainSearch.
	 */
	public static void typeText(String altChar) {
		try {
			if (app.vibrationPref && mDeviceType != Device.DeviceType.Google_TV)
				myVib.vibrate(25);
			
			if (app.keyboardType.equals("Hybrid")){
				// Text goes in at the start of the selection and a selected range is kept, not
				// replaced. getSelectionStart() returns -1 when the field has no cursor; the
				// insert then throws and the catch below reports it instead of crashing the key
				// press.
				EDITTEXT_HYBRID.getText().insert(EDITTEXT_HYBRID.getSelectionStart(), altChar);
				EDITTEXT_VAL = EDITTEXT_HYBRID.getText().toString();	
				app.readyToSearch = true;
			} else if (app.keyboardType.equals("Russian")) {
				
				// Capitalization is one-shot: with the flag set, "а" becomes "А" and the next
				// character is inserted as typed.
				if (ApplicationContext.DO_CAPITALIZE) {
					EDITTEXT_RUSSIAN.getText().insert(EDITTEXT_RUSSIAN.getSelectionStart(), altChar.toUpperCase());
					ApplicationContext.DO_CAPITALIZE = false;
				} else {
					EDITTEXT_RUSSIAN.getText().insert(EDITTEXT_RUSSIAN.getSelectionStart(), altChar);
				}
				
				EDITTEXT_VAL = EDITTEXT_RUSSIAN.getText().toString();			
				app.readyToSearch = true;
			} else if (app.keyboardType.equals("English")){
				EDITTEXT_ENGLISH.getText().insert(EDITTEXT_ENGLISH.getSelectionStart(), altChar);
				EDITTEXT_VAL = EDITTEXT_ENGLISH.getText().toString();
			}
			
			//Save the current search text to the static and app-level state
			retainSearch();
			
		} catch (Exception ex) {	
			//Send a standard message to BugSense (no additional vars sent)...
			BugSenseHandler.sendExceptionMessage("SearchFragmentTab", "typeText", ex);
			
			//Send an exception to Crashlytics
			Crashlytics.setString("SearchFragmentTab", "typeText");
			Crashlytics.logException(ex);
		}
	}
	
	/**
	 * Copies the visible field into EDITTEXT_VAL and app.currentSearch. Only the English branch
	 * marks the search as ready.
	 */
	public static void retainSearch() {
        //Map the current search text to a string
        
        //Make sure we are only mapping to one of the (resumed or initializing) layouts/edittexts
        if(app.keyboardType.equals("Hybrid"))
        	EDITTEXT_VAL = EDITTEXT_HYBRID.getText().toString();
        else if (app.keyboardType.equals("Russian")){
        	EDITTEXT_VAL = EDITTEXT_RUSSIAN.getText().toString();
        } else if (app.keyboardType.equals("English")){
        //we are using the english keyboard
        	EDITTEXT_VAL = EDITTEXT_ENGLISH.getText().toString();
			app.readyToSearch = true;
        }
	        
        //Send to app-level cache
        app.currentSearch = EDITTEXT_VAL;
	}
	
	/*
	 * @param fromEnglishKeyboard - if this was called from the English keyboard's
	 *  backspace button, then we are going to have to let the inner 
	 *  class know of this so that it won't vibrate too 
	 */
	public static void backSpace(boolean fromEnglishKeyboard)
	{
		
		// Each delete runs from one character before the selection start to the selection end. For
		// a cursor at 4 it removes 3..4, one character; for a selection 3..5 it removes 2..5, the
		// selection plus the character before it. At position 0 nothing is removed. This path
		// never vibrates and never calls retainSearch, so app.currentSearch is not updated here.
		if(fromEnglishKeyboard) {
			ENGLISH_KBD_BACKSPACE = true;
			if (app.keyboardType.equals("Hybrid")){
				if (EDITTEXT_HYBRID.getSelectionStart() > 0)
					EDITTEXT_HYBRID.getText().delete(EDITTEXT_HYBRID.getSelectionStart()-1, EDITTEXT_HYBRID.getSelectionEnd());
				
				EDITTEXT_VAL = EDITTEXT_HYBRID.getText().toString();	
				
			} else if (app.keyboardType.equals("Russian")){			
				if (EDITTEXT_RUSSIAN.getSelectionStart() > 0)
					EDITTEXT_RUSSIAN.getText().delete(EDITTEXT_RUSSIAN.getSelectionStart()-1, EDITTEXT_RUSSIAN.getSelectionEnd());
				
				EDITTEXT_VAL = EDITTEXT_RUSSIAN.getText().toString();			
				
			} else if (app.keyboardType.equals("English")){
				
				if (EDITTEXT_ENGLISH.getSelectionStart() > 0)
					EDITTEXT_ENGLISH.getText().delete(EDITTEXT_ENGLISH.getSelectionStart()-1, EDITTEXT_ENGLISH.getSelectionEnd());
				
				EDITTEXT_VAL = EDITTEXT_ENGLISH.getText().toString();							
			}
		} else {
			// Unlike typeText, this vibrates on Google TV too, and there is no English branch in
			// this path.
			ENGLISH_KBD_BACKSPACE = false;
			if (app.vibrationPref)
				myVib.vibrate(25);
			
			if (app.keyboardType.equals("Hybrid")){
				if (EDITTEXT_HYBRID.getSelectionStart() > 0)
					EDITTEXT_HYBRID.getText().delete(EDITTEXT_HYBRID.getSelectionStart()-1, EDITTEXT_HYBRID.getSelectionEnd());
				
				EDITTEXT_VAL = EDITTEXT_HYBRID.getText().toString();	
				
			} else if (app.keyboardType.equals("Russian")){
				
				if (EDITTEXT_RUSSIAN.getSelectionStart() > 0)
					EDITTEXT_RUSSIAN.getText().delete(EDITTEXT_RUSSIAN.getSelectionStart()-1, EDITTEXT_RUSSIAN.getSelectionEnd());
				
				EDITTEXT_VAL = EDITTEXT_RUSSIAN.getText().toString();			
				
			}
			retainSearch();
		}
	}	
	
	public static void backSpaceLong(){
		if (app.keyboardType.equals("Hybrid")){
			 // Deletes until the cursor reaches 0, so everything before the cursor goes and text
			 // after it stays: "abc|de" becomes "|de". The loop ends because every delete moves
			 // the selection start back by at least one. The English keyboard is left untouched.
			 while(EDITTEXT_HYBRID.getSelectionStart() > 0 )
				EDITTEXT_HYBRID.getText().delete(EDITTEXT_HYBRID.getSelectionStart() - 1, EDITTEXT_HYBRID.getSelectionEnd());
		} else if (app.keyboardType.equals("Russian")){
			while(EDITTEXT_RUSSIAN.getSelectionStart() > 0 )
				EDITTEXT_RUSSIAN.getText().delete(EDITTEXT_RUSSIAN.getSelectionStart() - 1, EDITTEXT_RUSSIAN.getSelectionEnd());
		}
		
		retainSearch();
	}
	
	/**
	 * Menu invalidation exists only from API 11, hence the version check.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		 
		//Honeycomb (API 11) and above only...
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			//rebuild the Options menu
			getActivity().invalidateOptionsMenu();
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	class RussianButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			BugSenseHandler.sendEvent("Russian keyboard selected");
			Crashlytics.log("Russian keyboard selected");
			app.keyboardType = "Russian";
			
			// Setting keyboardType before the new instance is created is what makes its
			// onCreateView inflate the chosen layout. Both commits are only queued, so the second
			// lookup by the "search" tag still finds the current fragment and reads its container
			// id. With commitAllowingStateLoss a click after the state is saved does not throw,
			// but the switch can be lost if the activity is restored.
			SearchFragmentTab searchFragment = getInstance(1);	
			getFragmentManager().beginTransaction().detach(getFragmentManager().findFragmentByTag("search")).commitAllowingStateLoss();					
		    getFragmentManager().beginTransaction().replace(getFragmentManager().findFragmentByTag("search").getId(), searchFragment, "search").commitAllowingStateLoss();

			//Honeycomb (API 11) and above only...
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				//rebuild the Options menu
				getActivity().invalidateOptionsMenu();		
		}
	}			
	
	class HybridButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			BugSenseHandler.sendEvent("Hybrid keyboard selected");
			Crashlytics.log("Hybrid keyboard selected");
			app.keyboardType = "Hybrid";
			
			SearchFragmentTab searchFragment = getInstance(1);	
			getFragmentManager().beginTransaction().detach(getFragmentManager().findFragmentByTag("search")).commitAllowingStateLoss();					
		    getFragmentManager().beginTransaction().replace(getFragmentManager().findFragmentByTag("search").getId(), searchFragment, "search").commitAllowingStateLoss();

			//Honeycomb (API 11) and above only...
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				//rebuild the Options menu
				getActivity().invalidateOptionsMenu();					
		}
	}

	class EnglishButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			BugSenseHandler.sendEvent("English keyboard selected");
			Crashlytics.log("English keyboard selected");
			app.keyboardType = "English";
			
			SearchFragmentTab searchFragment = getInstance(1);	
			getFragmentManager().beginTransaction().detach(getFragmentManager().findFragmentByTag("search")).commitAllowingStateLoss();					
		    getFragmentManager().beginTransaction().replace(getFragmentManager().findFragmentByTag("search").getId(), searchFragment, "search").commitAllowingStateLoss();

			// The English layout uses the system keyboard, which onResume keeps visible; this
			// toggles it as the switch happens.
			imm.toggleSoftInput(0, 0);
			
			//Honeycomb (API 11) and above only...
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				//rebuild the Options menu
				getActivity().invalidateOptionsMenu();					
		}
	}	
}

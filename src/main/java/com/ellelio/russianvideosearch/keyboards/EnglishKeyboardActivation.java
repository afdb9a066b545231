/*
 * Switches the search tab into English input mode by working on views held in static fields of
 * SearchFragmentTab. It looks up the English layout's views, then sizes the header and buttons by
 * device type and orientation. It hides the hybrid and Russian views when they have been created,
 * and highlights the English button by theme. Finally it focuses the English text field and forces
 * the system soft keyboard open. SearchFragmentTab.layout_english and animationSet must already be
 * set before the call, because they are used without null checks.
 */
package com.ellelio.russianvideosearch.keyboards;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.helpers.Device;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;

public class EnglishKeyboardActivation
{
	/**
	 * Stores the looked-up English views back into SearchFragmentTab's static fields, so later
	 * code that reads those fields sees this layout's views.
	 */
	public static void activateEnglishKeyboard(final FragmentActivity activity){
		int orient = activity.getResources().getConfiguration().orientation;
		final Device.DeviceType deviceType = Device.DEVICE_TYPE;
		
		final RelativeLayout kbdHeaderLayout = (RelativeLayout)SearchFragmentTab.layout_english.findViewById(R.id.kbd_header_layout);
		final TextView kbdHeaderEnglish = (TextView)SearchFragmentTab.layout_english.findViewById(R.id.kbd_header_english);
		SearchFragmentTab.buttonCombined_English = (ImageButton)SearchFragmentTab.layout_english.findViewById(R.id.btnCombinedKbd_English);
		SearchFragmentTab.buttonRussian_English = (ImageButton)SearchFragmentTab.layout_english.findViewById(R.id.btnRussianKbd_English);
		SearchFragmentTab.buttonEnglish_English = (ImageButton)SearchFragmentTab.layout_english.findViewById(R.id.btnEnglishKbd_English);
		SearchFragmentTab.EDITTEXT_ENGLISH = (EditText)SearchFragmentTab.layout_english.findViewById(R.id.editTextEnglish);
		
		// Only QVGA and WVGA get adjustments; any other device type keeps the layout's own padding
		// and sizes, and so does any orientation other than landscape or portrait.
		if (deviceType.equals(Device.DeviceType.QVGA)) {
			if (orient == Configuration.ORIENTATION_LANDSCAPE) {
				kbdHeaderLayout.setPadding(kbdHeaderLayout.getPaddingLeft(), kbdHeaderLayout.getPaddingTop(), 40, kbdHeaderLayout.getPaddingBottom());
				SearchFragmentTab.buttonRussian_English.setAdjustViewBounds(true);
				// setMaxHeight only takes effect with adjustViewBounds on, so each button is
				// capped at 65 px and its image scaled down with its aspect ratio kept.
				SearchFragmentTab.buttonRussian_English.setMaxHeight(65);
				SearchFragmentTab.buttonCombined_English.setAdjustViewBounds(true);
				SearchFragmentTab.buttonCombined_English.setMaxHeight(65);
				SearchFragmentTab.buttonEnglish_English.setAdjustViewBounds(true);
				SearchFragmentTab.buttonEnglish_English.setMaxHeight(65);
				SearchFragmentTab.buttonRussian_English.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				SearchFragmentTab.buttonCombined_English.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				SearchFragmentTab.buttonEnglish_English.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else if (orient == Configuration.ORIENTATION_PORTRAIT) {
				// Small portrait screens also swap the header text for the QVGA-specific string
				// resource.
				kbdHeaderLayout.setPadding(kbdHeaderLayout.getPaddingLeft(), kbdHeaderLayout.getPaddingTop(), 10, kbdHeaderLayout.getPaddingBottom());
				kbdHeaderEnglish.setText(R.string.keyboard_type_qvga);
			}
		} else if (deviceType.equals(Device.DeviceType.WVGA)) {
			if (orient == Configuration.ORIENTATION_LANDSCAPE) {
				kbdHeaderLayout.setPadding(kbdHeaderLayout.getPaddingLeft(), kbdHeaderLayout.getPaddingTop(), 40, kbdHeaderLayout.getPaddingBottom());
				SearchFragmentTab.buttonRussian_English.setAdjustViewBounds(true);
				SearchFragmentTab.buttonRussian_English.setMaxHeight(65);
				SearchFragmentTab.buttonCombined_English.setAdjustViewBounds(true);
				SearchFragmentTab.buttonCombined_English.setMaxHeight(65);
				SearchFragmentTab.buttonEnglish_English.setAdjustViewBounds(true);
				SearchFragmentTab.buttonEnglish_English.setMaxHeight(65);
				SearchFragmentTab.buttonRussian_English.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				SearchFragmentTab.buttonCombined_English.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				SearchFragmentTab.buttonEnglish_English.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else if (orient == Configuration.ORIENTATION_PORTRAIT) {
				// WVGA portrait uses a negative right padding of -10, pulling the header content
				// toward the right edge.
				kbdHeaderLayout.setPadding(kbdHeaderLayout.getPaddingLeft(), kbdHeaderLayout.getPaddingTop(), -10, kbdHeaderLayout.getPaddingBottom());
			}
		}
		
		// Only the combined button is null-checked; the Russian and English hybrid buttons are
		// assumed to be set whenever it is.
		if (SearchFragmentTab.buttonCombined_Hybrid != null) {
			SearchFragmentTab.buttonCombined_Hybrid.setVisibility(View.GONE);
			SearchFragmentTab.buttonRussian_Hybrid.setVisibility(View.GONE);
			SearchFragmentTab.buttonEnglish_Hybrid.setVisibility(View.GONE);
		}
		
		SearchFragmentTab.buttonCombined_English.setVisibility(View.VISIBLE);
		SearchFragmentTab.buttonRussian_English.setVisibility(View.VISIBLE);
		SearchFragmentTab.buttonEnglish_English.setVisibility(View.VISIBLE);
		// The English button is the highlighted one: green under the "Modern" theme, white
		// otherwise (including when THEME is unset and defaults to "Classic"). The other two keep
		// the plain shape.
		SearchFragmentTab.buttonCombined_English.setBackgroundResource(R.drawable.myshape);
		if(ApplicationContext.getInstance().sharedPreferences.getString("THEME", "Classic").equals("Modern")) {
			SearchFragmentTab.buttonEnglish_English.setBackgroundResource(R.drawable.myshape_green);
		} else {
			SearchFragmentTab.buttonEnglish_English.setBackgroundResource(R.drawable.myshape_white);
		}
		SearchFragmentTab.buttonRussian_English.setBackgroundResource(R.drawable.myshape);
		
		
		if (SearchFragmentTab.mTxtView_Hybrid != null) {
			SearchFragmentTab.mTxtView_Hybrid.setVisibility(View.GONE);
			SearchFragmentTab.mTxtViewHeader_Hybrid.setVisibility(View.GONE);
		}
		
		if (SearchFragmentTab.mTxtView_Russian != null) {
			SearchFragmentTab.mTxtView_Russian.setVisibility(View.GONE);
			SearchFragmentTab.mTxtViewHeader_Russian.setVisibility(View.GONE);
		}
		
		kbdHeaderEnglish.setVisibility(View.VISIBLE);
		SearchFragmentTab.mTxtView_English = (TextView)SearchFragmentTab.layout_english.findViewById(R.id.kbd_type_english);
		SearchFragmentTab.mTxtView_English.setVisibility(View.VISIBLE);
		SearchFragmentTab.mTxtView_English.setText("English");
		// Clearing first makes a repeated activation restart the header animation from its
		// beginning.
		SearchFragmentTab.mTxtView_English.clearAnimation();
		SearchFragmentTab.mTxtView_English.startAnimation(SearchFragmentTab.animationSet);

		
		// A non-null hybrid keyboard view stands in for the whole hybrid view set, so every hybrid
		// field below is used without its own null check; the Russian block below relies on its
		// keyboard view the same way.
		if (SearchFragmentTab.hKeyboardView != null) {
			SearchFragmentTab.hKeyboardView.setVisibility(View.GONE);
			SearchFragmentTab.mTxtView_Hybrid.setVisibility(View.GONE);
			SearchFragmentTab.mTxtViewHeader_Hybrid.setVisibility(View.GONE);
			SearchFragmentTab.buttonRussian_Hybrid.setVisibility(View.GONE);
			SearchFragmentTab.buttonCombined_Hybrid.setVisibility(View.GONE);
			SearchFragmentTab.buttonEnglish_Hybrid.setVisibility(View.GONE);
			SearchFragmentTab.EDITTEXT_HYBRID.setVisibility(View.GONE);
		}
		
		if (SearchFragmentTab.rKeyboardView != null) {
			SearchFragmentTab.rKeyboardView.setVisibility(View.GONE);
			SearchFragmentTab.mTxtView_Russian.setVisibility(View.GONE);
			SearchFragmentTab.mTxtViewHeader_Russian.setVisibility(View.GONE);
			SearchFragmentTab.buttonRussian_Russian.setVisibility(View.GONE);
			SearchFragmentTab.buttonCombined_Russian.setVisibility(View.GONE);
			SearchFragmentTab.buttonEnglish_Russian.setVisibility(View.GONE);
			SearchFragmentTab.EDITTEXT_RUSSIAN.setVisibility(View.GONE);
		}
		
		
		SearchFragmentTab.EDITTEXT_ENGLISH.setVisibility(View.VISIBLE);
		// A plain text input type lets the system soft keyboard, opened below, type into this
		// field.
		SearchFragmentTab.EDITTEXT_ENGLISH.setInputType(InputType.TYPE_CLASS_TEXT);
	    // Both calls are made so that the field takes focus whether or not the device is in touch
	    // mode.
	    SearchFragmentTab.EDITTEXT_ENGLISH.requestFocus();
	    SearchFragmentTab.EDITTEXT_ENGLISH.requestFocusFromTouch();
		// Tapping the field reopens the soft keyboard if the user has dismissed it.
		SearchFragmentTab.EDITTEXT_ENGLISH.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEnglishKeyboard(activity);
			}
		});
		showEnglishKeyboard(activity);
	}
	
	/**
	 * Asks the window to keep the soft input visible, then forces the keyboard open for the
	 * English field after a short delay.
	 */
	private static void showEnglishKeyboard(final FragmentActivity activity){
	    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// Posting 100 ms later on the field's queue lets the focus request take effect first.
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
		SearchFragmentTab.EDITTEXT_ENGLISH.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			    keyboard.showSoftInput(SearchFragmentTab.EDITTEXT_ENGLISH, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
	}
}

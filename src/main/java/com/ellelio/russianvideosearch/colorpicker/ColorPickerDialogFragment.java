/*
 * A dialog that hosts a ColorPickerView for choosing the hybrid keyboard color. The static
 * COLOR_PICKER_DIALOG points at the live dialog so the buttons can dismiss it. The static
 * sTmpColor holds the latest color the view reports. OK copies sTmpColor into
 * ApplicationContext.hybridColor, saves it as HYBRID_COLOR and requests a backup. Cancel reloads
 * the saved color instead. showColorPickerDialog raises the fragment stack level and replaces any
 * dialog already shown under the same tag.
 */
package com.ellelio.russianvideosearch.colorpicker;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.activity.MainFragmentActivity;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;

public class ColorPickerDialogFragment extends DialogFragment implements ColorPickerView.OnColorChangedListener {
	public static DialogFragment COLOR_PICKER_DIALOG;
	/**
	 * Changed only by onColorChanged. Nothing is saved until OK is pressed.
	 */
	private static int sTmpColor;
	
	/**
	 * Only num is stored in the fragment's arguments.
	 */
	public static ColorPickerDialogFragment newInstance(int initialColor, int num) {
		final ColorPickerDialogFragment f = new ColorPickerDialogFragment();
		final Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);
		
		return f;
	}
	
	 /**
	  * Call this to display color picker dialog
	  */
	 public static void showColorPickerDialog() {
		 // The level is raised first, so the new dialog receives the raised value as its num.
		 MainFragmentActivity.FRAGMENT_STACK_LEVEL++;
		 FragmentTransaction fragmentTransaction = MainFragmentActivity.FRAGMENT_MANAGER.beginTransaction();
		 Fragment prev = MainFragmentActivity.FRAGMENT_MANAGER.findFragmentByTag("color_picker_dialog");
		 // Removing the earlier dialog in the same transaction leaves at most one dialog under
		 // this tag.
		 if (prev != null) fragmentTransaction.remove(prev);
		 COLOR_PICKER_DIALOG = ColorPickerDialogFragment.newInstance(ApplicationContext.getInstance().hybridColor, MainFragmentActivity.FRAGMENT_STACK_LEVEL);
		 COLOR_PICKER_DIALOG.show(fragmentTransaction, "color_picker_dialog");
	 }
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // A picker recreated with its screen replaces the one that OK and Cancel dismiss
		 COLOR_PICKER_DIALOG = this;
		 setStyle(STYLE_NO_TITLE, R.style.colorPickerStyle);
	 }
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 // A touch outside cancels the dialog, which lands in onCancel.
		 getDialog().setCanceledOnTouchOutside(true);
		 getDialog().setTitle(R.string.choose_color);
		 
		 View colorPickerLayout = inflater.inflate(R.layout.color_picker_layout, null);
		 ColorPickerView colorPicker = (ColorPickerView) colorPickerLayout.findViewById(R.id.color_picker_view);
		 colorPicker.setOnColorChangedListener(this);
		 // The picker opens on the color currently in use.
		 colorPicker.setColor(ApplicationContext.getInstance().hybridColor, true);
		 
		 Button okButton = (Button) colorPickerLayout.findViewById(R.id.color_panel_ok);
		 Button cancelButton = (Button) colorPickerLayout.findViewById(R.id.color_panel_cancel);
		 
		 okButton.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 ApplicationContext.getInstance().hybridColor = sTmpColor;
				 ApplicationContext.getInstance().sharedPreferencesEditor.putInt("HYBRID_COLOR", sTmpColor);
				 ApplicationContext.getInstance().sharedPreferencesEditor.commit();
				 // Backup is requested only on API 8 or newer.
				 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { ApplicationContext.getInstance().backupManager.dataChanged(); }
				 // Dismisses through the static reference, then clears it so a later show starts
				 // fresh.
				 if (COLOR_PICKER_DIALOG != null) {
					 COLOR_PICKER_DIALOG.getDialog().dismiss();
					 COLOR_PICKER_DIALOG = null;
				 }
				 BugSenseHandler.sendEvent("Color of hybrid keyboard was changed to" + sTmpColor);
				 Crashlytics.log("Color of hybrid keyboard was changed to" + sTmpColor);
			 }
		 });
		 
		 cancelButton.setOnClickListener(new View.OnClickListener() {		
			 @Override public void onClick(View v) {
				 // Cancel restores the saved color, or the color in use if none was ever saved. It then
				 // replays that color to the listener and redraws the keyboard keys.
				 ApplicationContext.getInstance().hybridColor = ApplicationContext.getInstance().sharedPreferences.getInt("HYBRID_COLOR", ApplicationContext.getInstance().hybridColor);
				 ColorPickerView.mListener.onColorChanged(ApplicationContext.getInstance().hybridColor);
				 if (COLOR_PICKER_DIALOG != null) {
					 COLOR_PICKER_DIALOG.getDialog().dismiss();
					 COLOR_PICKER_DIALOG = null;
				 }
				 SearchFragmentTab.hKeyboardView.invalidateAllKeys();
			 }
		 });
		
		 return colorPickerLayout;
	 }
	 
	 @Override
	 public void onDestroyView() {
		 super.onDestroyView();
	 }
	 
	 @Override
	 public void onResume() {
		 super.onResume();
	 }

	 @Override
	 public void onColorChanged(int color) {
		 // Each color the view reports overwrites the last one, so OK saves only the final choice.
		 sTmpColor = color;
	 }
	 
	 @Override
	 public void onCancel(DialogInterface dialog) {   
		 // Cancelling by a touch outside or the back key only clears the reference. hybridColor
		 // keeps the value it had before the picker opened.
		 if (COLOR_PICKER_DIALOG != null) {
			 COLOR_PICKER_DIALOG = null;
		 }
	 }
}

/*
 * Selects each options menu item of the classic theme and checks its effect. Settings, feedback
 * and rate open their screens or intents. The colour picker saves on OK and restores on Cancel,
 * even across a recreate. Help shows a popup that a touch or back dismisses. select feeds a
 * RoboMenu through the window's panel callbacks, touch sends single raw events, and
 * colorsOfTheDrawnLetters records the colours used for the hybrid view's text.
 */
package com.ellelio.russianvideosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.activity.ClassicFragmentActivity;
import com.ellelio.russianvideosearch.activity.PreferenceHelperActivity;
import com.ellelio.russianvideosearch.colorpicker.ColorPickerDialogFragment;
import com.ellelio.russianvideosearch.helpers.AppStore;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The options menu. */
public class OptionsMenuTest extends AppTestBase {

    private ClassicFragmentActivity classic;

    @Before
    public void openTheApp() {
        classic = launchClassic();
        settle();
    }

    /** Opens the options menu as the window does and selects an item of it. */
    private static void select(Activity activity, int item) {
        // The menu is filled by the activity's own panel callback before the item is looked up, so
        // only items the activity adds can be selected.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(item));
        settle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void settingsFeedbackAndRateOpenTheirScreens() {
        select(classic, R.id.settings);
        assertEquals(PreferenceHelperActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        select(classic, R.id.feedback);
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The feedback mail text carries the app name and version.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Russian Video Search version: 1.0"));

        select(classic, R.id.rate_us);
        // With the default store type, the rate link is the store page for this package.
        assertEquals("http://play.google.com/store/apps/details?id=com.ellelio.RussiaMediaSearch",
                shadowOf(app).getNextStartedActivity().getDataString());
        // STORE_TYPE is static, so changing it changes the rate target of the next select. One
        // store type uses its own link scheme; the other uses a custom action with the product
        // number as an extra.
        AppStore.STORE_TYPE = AppStore.StoreType.Amazon;
        select(classic, R.id.rate_us);
        assertEquals("amzn://apps/android?asin=B007ZTKMX4", shadowOf(app).getNextStartedActivity().getDataString());
        AppStore.STORE_TYPE = AppStore.StoreType.Nook;
        select(classic, R.id.rate_us);
        Intent nook = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bn.sdk.shop.details", nook.getAction());
        assertEquals("2940043899040", nook.getStringExtra("product_details_ean"));
    }

    @Test
    public void theColorPickerSavesThePickedColourOnOkAndCancelRestoresIt() {
        classic.findViewById(R.id.btnCombinedKbd_Russian).performClick();
        settle();

        // On a fresh install nothing is saved: Cancel keeps the colour in use, red
        select(classic, R.id.color);
        View picker = ColorPickerDialogFragment.COLOR_PICKER_DIALOG.getDialog().findViewById(R.id.color_picker_view);
        // 4.5/8 of the width is the middle of the fifth of eight equal slots. That pick is then
        // cancelled, and afterwards no drawn letter may be cyan.
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() * 4.5f / 8, 10);
        ColorPickerDialogFragment.COLOR_PICKER_DIALOG.getDialog().findViewById(R.id.color_panel_cancel).performClick();
        settle();
        assertEquals(Color.RED, app.hybridColor);
        assertFalse(colorsOfTheDrawnLetters().contains(Color.CYAN));

        select(classic, R.id.color);
        picker = ColorPickerDialogFragment.COLOR_PICKER_DIALOG.getDialog().findViewById(R.id.color_picker_view);
        // The sixth of its eight colours is blue
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() * 5.5f / 8, 10);
        // Down then up at the same point makes the pick. OK then saves it under HYBRID_COLOR and
        // the letters are drawn in it.
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() * 5.5f / 8, 10);
        ColorPickerDialogFragment.COLOR_PICKER_DIALOG.getDialog().findViewById(R.id.color_panel_ok).performClick();
        settle();
        assertEquals(Color.BLUE, app.hybridColor);
        assertEquals(Color.BLUE, app.sharedPreferences.getInt("HYBRID_COLOR", 0));
        assertTrue(colorsOfTheDrawnLetters().contains(Color.BLUE));

        select(classic, R.id.color);
        picker = ColorPickerDialogFragment.COLOR_PICKER_DIALOG.getDialog().findViewById(R.id.color_picker_view);
        // 3.5/8 is the middle of the fourth slot. Cancelling it keeps the saved blue, not the red
        // from a fresh install.
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() * 3.5f / 8, 10);
        ColorPickerDialogFragment.COLOR_PICKER_DIALOG.getDialog().findViewById(R.id.color_panel_cancel).performClick();
        settle();
        assertEquals(Color.BLUE, app.hybridColor);
        assertEquals(Color.BLUE, app.sharedPreferences.getInt("HYBRID_COLOR", 0));
    }

    @Test
    public void theColorPickerStillClosesWhenTheScreenWasRecreatedUnderIt() {
        classic.findViewById(R.id.btnCombinedKbd_Russian).performClick();
        settle();
        select(classic, R.id.color);

        // The picker stays open while the activity is recreated. Its dialog is then fetched by tag
        // from the new activity's fragment manager.
        classic = classicController.recreate().get();
        settle();
        Dialog picker = ((DialogFragment) classic.getSupportFragmentManager().findFragmentByTag("color_picker_dialog")).getDialog();
        picker.findViewById(R.id.color_panel_ok).performClick();
        settle();
        assertFalse(picker.isShowing());
        // OK without a pick saves the colour already in use, which is red on a fresh install.
        assertEquals(Color.RED, app.sharedPreferences.getInt("HYBRID_COLOR", 0));
    }

    /**
     * Every drawText call adds its paint colour, duplicates included, so contains tells whether
     * any letter used that colour.
     */
    private static List<Integer> colorsOfTheDrawnLetters() {
        final List<Integer> colors = new ArrayList<Integer>();
        SearchFragmentTab.hKeyboardView.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        return colors;
    }

    @Test
    public void helpShowsTheHybridHelpWhichATouchOrBackDismisses() {
        classic.findViewById(R.id.btnCombinedKbd_Russian).performClick();
        settle();

        select(classic, R.id.help);
        // The popup is read from the activity's private field by reflection.
        PopupWindow help = ReflectionHelpers.getField(classic, "mPopupWindow");
        assertTrue(help.isShowing());
        // A down touch at (5, 5) on the popup's root view must dismiss it.
        touch(help.getContentView().getRootView(), MotionEvent.ACTION_DOWN, 5, 5);
        assertFalse(help.isShowing());

        select(classic, R.id.help);
        // The field is read again after the second select, since it may now hold a new popup.
        help = ReflectionHelpers.getField(classic, "mPopupWindow");
        // Back must only close the popup: the activity keeps running and the search fragment
        // stays.
        classic.onBackPressed();
        assertFalse(help.isShowing());
        assertFalse(classic.isFinishing());
        assertNotNull(classic.getSupportFragmentManager().findFragmentByTag("search"));
    }
}

/*
 * Follows the app's start-up chain under Robolectric. It builds the launcher activity, then each
 * activity the last one started, and stops at the first that starts nothing or starts an intent
 * without a component. After the main looper runs its pending work, it prints the last activity's
 * title. It then walks the view tree, printing only visible text views, image buttons and
 * keyboards.
 */
package com.ellelio.russianvideosearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android does, from the manifest's launcher activity, follows
 * the activities it hands off to and prints what the screen shows. Not a test: the README's start
 * command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity activity = null;
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> shown = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(shown, intent).setup().get();
            System.out.println("Started " + shown.getSimpleName() + " in " + application.getClass().getSimpleName());
            intent = shadowOf(application).getNextStartedActivity();
            // Cleared so that an activity started earlier in the chain is never taken for one
            // started by the activity just built.
            shadowOf(application).clearNextStartedActivities();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any of its ancestors is hidden, so a hidden group
        // hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof KeyboardView) {
            StringBuilder keys = new StringBuilder();
            int y = -1;
            for (Keyboard.Key key : ((KeyboardView) view).getKeyboard().getKeys()) {
                // A new line starts whenever a key's y differs from the last one: keys a, b, c at
                // y 0, 0, 60 print as "| a b" and "| c".
                keys.append(key.y != y ? "\n" + indent + "| " : " ").append(key.label);
                y = key.y;
            }
            System.out.println(indent + "Keyboard:" + keys);
        } else if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + (view.isSelected() ? " (selected)" : ""));
        } else if (view instanceof ImageButton) {
            System.out.println(indent + "ImageButton: " + view.getContentDescription());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Only groups that have an id add indentation; children of groups without an id
                // stay at the same depth.
                print(((ViewGroup) view).getChildAt(i), indent + (view.getId() == View.NO_ID ? "" : "  "));
            }
        }
    }
}

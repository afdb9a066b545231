package com.ellelio.russianvideosearch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;

import com.ellelio.russianvideosearch.activity.ClassicFragmentActivity;
import com.ellelio.russianvideosearch.activity.MainFragmentActivity;
import com.ellelio.russianvideosearch.colorpicker.ColorPickerDialogFragment;
import com.ellelio.russianvideosearch.helpers.AppStore;
import com.ellelio.russianvideosearch.helpers.Device;
import com.ellelio.russianvideosearch.keyboards.BasicOnKeyboardActionListener;
import com.ellelio.russianvideosearch.tabs.GoogleFragmentTab;
import com.ellelio.russianvideosearch.tabs.SearchFragmentTab;
import com.ellelio.russianvideosearch.tabs.VKontakteFragmentTab;
import com.ellelio.russianvideosearch.tabs.YandexFragmentTab;
import com.ellelio.russianvideosearch.tabs.YoutubeFragmentTab;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

import sun.misc.Unsafe;

/**
 * Runs each test on a fresh install: Robolectric makes a new ApplicationContext per test, but the
 * app's static state lives as long as the test JVM, so it is set back to that of a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApplicationContext app;
    protected ActivityController<ClassicFragmentActivity> classicController;

    @Before
    public void freshProcess() throws Exception {
        app = ApplicationContext.getInstance();
        setStaticFinal(SearchFragmentTab.class, "app", app);
        SearchFragmentTab.EDITTEXT_VAL = "";
        SearchFragmentTab.ENGLISH_KBD_BACKSPACE = false;
        ApplicationContext.DO_CAPITALIZE = false;
        BasicOnKeyboardActionListener.KEY_PRESSED = 0;
        ColorPickerDialogFragment.COLOR_PICKER_DIALOG = null;
        MainFragmentActivity.EXIT_HANDLER = null;
        Device.DEVICE_TYPE = null;
        Device.DEVICE_DENSITY = null;
        Device.DEVICE_CAPABILITIES = null;
        AppStore.STORE_TYPE = AppStore.StoreType.Play;
        AppStore.VERSION_TYPE = AppStore.VersionType.Free;
        ReflectionHelpers.setStaticField(YoutubeFragmentTab.class, "YOUTUBE_QUERY", "");
        ReflectionHelpers.setStaticField(YandexFragmentTab.class, "YANDEX_QUERY", "");
        ReflectionHelpers.setStaticField(GoogleFragmentTab.class, "GOOGLE_QUERY", "");
        ReflectionHelpers.setStaticField(VKontakteFragmentTab.class, "VKONTAKTE_QUERY", "");
        // The searches are saved at once, so what follows a search sees it
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void closeDatabase() {
        app.dataSource.close();
    }

    /**
     * SearchFragmentTab keeps the application of its first use in a static final field. The JIT
     * would fold it into compiled code, so the pom's argLine keeps that class out of the JIT.
     */
    private static void setStaticFinal(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
    }

    /** Starts the app as the launcher does and follows MainFragmentActivity's hand-off. */
    protected ClassicFragmentActivity launchClassic() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, launch).setup().get();
        Intent handOff = shadowOf(main).getNextStartedActivity();
        classicController = Robolectric.buildActivity(ClassicFragmentActivity.class, handOff).setup();
        return classicController.get();
    }

    /** Starts the app under the Modern theme. */
    protected ActivityController<MainFragmentActivity> launchModern() {
        app.sharedPreferencesEditor.putString("THEME", "Modern").commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainFragmentActivity.class, launch).setup();
    }

    /** Lets the delayed work of the tabs run (their text watchers are added after 100-400 ms). */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Presses a key the way a touch on it reaches the keyboard's action listener. */
    protected static void press(KeyboardView view, int code) {
        KeyboardView.OnKeyboardActionListener listener =
                ReflectionHelpers.callInstanceMethod(view, "getOnKeyboardActionListener");
        listener.onPress(code);
        listener.onKey(code, new int[] {code});
        listener.onRelease(code);
        settle();
    }

    protected static Keyboard.Key key(KeyboardView view, int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        throw new AssertionError("no key " + code);
    }
}

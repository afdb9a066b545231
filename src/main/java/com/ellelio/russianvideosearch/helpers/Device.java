/*
 * Classifies the running device into public static fields that other code reads later.
 * setDeviceType tries a fixed sequence of model and screen-size tests, the size tests taking
 * physical width and height as pixel counts divided by dpi and combining them into a diagonal.
 * setDeviceDensity maps densityDpi to a DeviceDensity, while checkVoiceRecognitionPresence and
 * isGooglePlayInstalled record capabilities through the application's PackageManager. The enum
 * fields stay null until their setter runs, and isGoogleTV also writes DEVICE_TYPE.
 */
package com.ellelio.russianvideosearch.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.Display;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.ellelio.russianvideosearch.ApplicationContext;

import java.util.List;

public class Device {

  public static DeviceType DEVICE_TYPE;
  public static DeviceDensity DEVICE_DENSITY;
  public static DeviceCapabilities DEVICE_CAPABILITIES;

  public static boolean GOOGLE_PLAY_SERVICES;

  /**
   * Writes DEVICE_TYPE as a side effect when the feature is present, so calling it alone can
   * change the stored type.
   */
  @TargetApi(android.os.Build.VERSION_CODES.ECLAIR)
  public static boolean isGoogleTV(final PackageManager pm) {
    boolean isGoogleTV = false;
    if (pm.hasSystemFeature("com.google.android.tv")) {
      isGoogleTV = true;
      DEVICE_TYPE = DeviceType.Google_TV;
    }
    return isGoogleTV;
  }

  /**
   * Needs an Activity context for the cast. Example: 1280x800 at 160 dpi gives 8 by 5 inches, a
   * diagonal of about 9.4, which meets the 7-inch threshold.
   */
  private static boolean isTabletDevice(final Context activityContext) {
    boolean device_large = false;
    DisplayMetrics metrics = new DisplayMetrics();
    Activity activity = (Activity) activityContext;
    Display display = activity.getWindowManager().getDefaultDisplay();
    display.getMetrics(metrics);
    final float yInches = metrics.heightPixels / metrics.ydpi;
    final float xInches = metrics.widthPixels / metrics.xdpi;
    final double diagonalInches = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));
    if (diagonalInches >= 7.0) {
      device_large = true;
    }
    return device_large;
  }

  private static boolean isFirstGenKindleNook(final Context activityContext) {
    boolean firstGenKindle = false;
    // Compares Build.MODEL exactly against a fixed list; the context argument is not read.
    final String model = android.os.Build.MODEL;
    if (model.equals("Kindle Fire") ||
            model.equals("KFOT") ||
            model.equals("BNTV250") ||
            model.equals("BNTV250A") ||
            model.equals("BNRV200 ") ||
            model.equals("NOOKcolor")) {
      firstGenKindle = true;
    }
    return firstGenKindle;
  }

  private static boolean isQVGA(final Context activityContext) {
    boolean device_qvga = false;
    DisplayMetrics metrics = new DisplayMetrics();
    Activity activity = (Activity) activityContext;
    Display display = activity.getWindowManager().getDefaultDisplay();
    display.getMetrics(metrics);
    final float yInches = metrics.heightPixels / metrics.ydpi;
    final float xInches = metrics.widthPixels / metrics.xdpi;
    final double diagonalInches = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));
    // Only diagonals strictly between 2 and 3.5 inches count; 240x320 at 120 dpi gives 2 by 2.67
    // inches, about 3.33.
    if ((diagonalInches > 2.0) && (diagonalInches < 3.5)) {
      device_qvga = true;
    }
    return device_qvga;
  }

  private static boolean isWVGA(final Context activityContext) {
    boolean device_wvga = false;
    DisplayMetrics metrics = new DisplayMetrics();
    Activity activity = (Activity) activityContext;
    Display display = activity.getWindowManager().getDefaultDisplay();
    display.getMetrics(metrics);

    // The pixel test depends on orientation: landscape needs width above 640 and height exactly
    // 480, portrait width exactly 480 and height above 640, so 480x800 in portrait passes.
    Configuration config = activityContext.getResources().getConfiguration();
    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if ((metrics.widthPixels > 640) && (metrics.heightPixels == 480)) {
        device_wvga = true;
      }
    } else {
      if ((metrics.widthPixels == 480) && (metrics.heightPixels > 640)) {
        device_wvga = true;
      }
    }
    final float yInches = metrics.heightPixels / metrics.ydpi;
    final float xInches = metrics.widthPixels / metrics.xdpi;
    final double diagonalInches = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));

    final String model = android.os.Build.MODEL;
    // A diagonal between 3.6 and 3.99 inches, or one of the listed models, makes the result true
    // even when the pixel test failed.
    if (((diagonalInches > 3.6) && (diagonalInches < 3.99)) || model.equals("DROIDX")
            || model.equals("DROID X")
            || model.equals("DROID X2")
            || model.equals("DROID2")
            || model.equals("DROID 2")
            || model.equals("DROID")) {
      device_wvga = true;
    }
    return device_wvga;
  }

  /**
   * The first matching test wins, so a large screen becomes Tablet before the QVGA and WVGA tests
   * run, and Regular_Phone is the fallback; context must be an Activity.
   */
  public static void setDeviceType(final Context context) {
    if (Device.isFirstGenKindleNook(context)) {
      DEVICE_TYPE = DeviceType.FirstGenKindleNook;
    } else if (Device.isTabletDevice(context)) {
      DEVICE_TYPE = DeviceType.Tablet;
    } else if (Device.isQVGA(context)) {
      DEVICE_TYPE = DeviceType.QVGA;
    } else if (Device.isWVGA(context)) {
      DEVICE_TYPE = DeviceType.WVGA;
    } else if (Device.isGoogleTV(ApplicationContext.getInstance().getPackageManager())) {
      DEVICE_TYPE = DeviceType.Google_TV;
    } else {
      DEVICE_TYPE = DeviceType.Regular_Phone;
    }
  }

  public static void setDeviceDensity() {
    final int density = ApplicationContext.getInstance().getResources().getDisplayMetrics().densityDpi;
    // Only the five listed densityDpi values are mapped; any other value leaves DEVICE_DENSITY as
    // it was.
    switch (density) {
      case 120:
        DEVICE_DENSITY = DeviceDensity.LDPI;
        break;

      case 160:
        DEVICE_DENSITY = DeviceDensity.MDPI;
        break;

      case 240:
        DEVICE_DENSITY = DeviceDensity.HDPI;
        break;

      case 320:
        DEVICE_DENSITY = DeviceDensity.XHDPI;
        break;

      case 480:
        DEVICE_DENSITY = DeviceDensity.XXHDPI;
        break;
    }
  }

  public static void checkVoiceRecognitionPresence() {
    PackageManager pm = ApplicationContext.getInstance().getPackageManager();
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
    // Sets the capability only when at least one activity handles speech recognition; otherwise
    // the field is left unchanged.
    if (activities.size() > 0) {
      DEVICE_CAPABILITIES = DeviceCapabilities.SPEECH_RECOGNITION;
    }
  }

  public static void isGooglePlayInstalled() {
    PackageInfo packageInfo;
    PackageManager pm = ApplicationContext.getInstance().getPackageManager();
    try {
      packageInfo = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
      String label = (String) packageInfo.applicationInfo.loadLabel(pm);
      // True when the store package is installed and its label is anything other than Market.
      GOOGLE_PLAY_SERVICES = ((label!=null) && !label.equals("Market"));

    } catch (PackageManager.NameNotFoundException e) {
      BugSenseHandler.sendExceptionMessage("Device", "isGooglePlayInstalled", e);
      Crashlytics.setString("Device", "isGooglePlayInstalled");
      Crashlytics.logException(e);
      // A missing package is logged and recorded as false instead of being thrown.
      GOOGLE_PLAY_SERVICES = false;
    }
  }

  public enum DeviceType {
    FirstGenKindleNook, Tablet, QVGA, WVGA, Google_TV, Regular_Phone
  }

  public enum DeviceDensity {
    LDPI, MDPI, HDPI, XHDPI, XXHDPI
  }

  public enum DeviceCapabilities {
    SPEECH_RECOGNITION
  }

}

/*
 * adUnitId is ignored here; the real AdView uses it to request ads.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the old AdMob banner, which no registry serves: a plain view of the banner's size
 * that shows where the ad would be, and loads nothing.
 */
public class AdView extends TextView {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.width * density));
        setMinimumHeight((int) (adSize.height * density));
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad");
    }
}

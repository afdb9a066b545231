/*
 * Only BANNER is defined here, unlike the real AdSize, which has other sizes as well.
 */
package com.google.ads;

/**
 * Stand-in for the old AdMob banner size, which no registry serves: the size of a banner in dp.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

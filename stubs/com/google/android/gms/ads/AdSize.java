// Stand-in for the ad SDK's banner size (the ad service is not rebuilt here), in dp.
package com.google.android.gms.ads;

public class AdSize {
    /** The standard 320 x 50 banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

// Stand-in for the ad SDK's ad listener (the ad service is not rebuilt here).
package com.google.android.gms.ads;

public abstract class b {
    /** The ad has loaded. */
    public void a() {
    }

    /** The ad failed to load with the given error code. */
    public void a(int errorCode) {
    }
}

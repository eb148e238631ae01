// Stand-in for the ad SDK's ad request and its builder (the ad service is not rebuilt here).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

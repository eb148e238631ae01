/*
 * Places one banner AdView in the activity's ads container and pads the bottom of the view pager
 * so pages are not covered by it. The banner and padding are removed again when a load fails, ads
 * are turned off, or the content area shrinks. The constructor builds the view and a layout
 * listener. loadAd sends a request and attaches a listener whose callbacks call showAdView or
 * hideAdView. Once registered on the content view, the layout listener compares each new content
 * height with the last one it recorded, and hides or re-shows the banner on changes above 100
 * pixels.
 */
package ru.galrivo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import ru.galrivo.medcalc.MainActivity;
import ru.galrivo.medcalc.R;

public class AdBanner {
    /**
     * Kept only in encrypted form and decrypted once in the constructor; CryptoUtil.decrypt yields
     * an empty string on any failure.
     */
    private String encryptedAdUnitId = "UqVlrKxXwDTJjL+8Era0TFrVbg2zu7CItQxpsv/s7CBolY85CMvPmAn+SI03akal";
    private MainActivity activity;
    private AdView adView;
    private KeyboardLayoutListener layoutListener;
    private ViewPager pager;
    /**
     * Public and read directly by the layout listener. Changing it through setAdsEnabled does not
     * hide a banner already shown; loadAd is what acts on the new value.
     */
    public boolean adsEnabled = true;

    class AdLoadListener extends AdListener {
        @Override
        public void onAdLoaded() {
            // An ad that arrives while some view holds focus is not shown here. The layout
            // listener can show it later when the content height rises again.
            if (AdBanner.this.activity.getCurrentFocus() == null) {
                AdBanner.this.showAdView();
            }
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Also removes a banner shown by an earlier successful load, and resets the pager
            // padding to zero.
            AdBanner.this.hideAdView();
            super.onAdFailedToLoad(errorCode);
        }
    }

    class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private Activity activity;
        /**
         * Starts at 0, so the first layout with content taller than 100 px counts as a rise and
         * shows the banner when ads are enabled.
         */
        private int lastHeight = 0;
        private final int threshold = 100;

        public KeyboardLayoutListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onGlobalLayout() {
            int height = this.activity.findViewById(android.R.id.content).getHeight();
            int previousHeight = this.lastHeight;
            // Example: last 1800, now 1000; 1800 > 1100, so the banner hides. A change of 100 or
            // less in either direction leaves lastHeight untouched, so small shifts are measured
            // against the older value.
            if (previousHeight > height + threshold) {
                this.lastHeight = height;
                AdBanner.this.hideAdView();
            } else if (height > previousHeight + threshold) {
                this.lastHeight = height;
                if (AdBanner.this.adsEnabled) {
                    AdBanner.this.showAdView();
                }
            }
        }
    }

    public AdBanner(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.pager = mainActivity.getViewPager();
        this.adView = new AdView(mainActivity);
        this.adView.setId(View.generateViewId());
        this.adView.setAdSize(AdSize.BANNER);
        // An empty string here means decryption failed.
        this.adView.setAdUnitId(CryptoUtil.decrypt(this.encryptedAdUnitId));
        this.layoutListener = new KeyboardLayoutListener(mainActivity);
    }

    /**
     * Takes the height in dp. A non-zero height gets 4 dp extra before conversion to pixels, so 50
     * becomes 54 dp; zero is applied as no padding.
     */
    private void applyPagerPadding(int bannerHeight) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.pager.getLayoutParams();
        if (bannerHeight != 0) {
            bannerHeight = PageListeners.dpToPx(this.activity, bannerHeight + 4);
        }
        this.pager.setPadding(0, 0, 0, bannerHeight);
    }

    public void loadAd() {
        if (this.adsEnabled) {
            // A fresh request is built on every call.
            AdRequest request = new AdRequest.Builder().build();
            this.adView.loadAd(request);
            this.adView.setAdListener(new AdLoadListener());
            return;
        }
        // Clearing the listener means callbacks from an earlier request no longer reach
        // AdLoadListener and cannot re-show the banner.
        this.adView.setAdListener(null);
        hideAdView();
    }

    public void setAdsEnabled(boolean enabled) {
        this.adsEnabled = enabled;
    }

    public void showAdView() {
        RelativeLayout relativeLayout = this.activity.findViewById(R.id.ads_container);
        // Android rejects adding a view that already has a parent, so repeated show calls add it
        // only once.
        if (this.adView.getParent() == null) {
            relativeLayout.addView(this.adView);
        }
        // 50 dp matches the height of the standard BANNER size.
        applyPagerPadding(50);
        this.pager.requestLayout();
    }

    public void hideAdView() {
        ((RelativeLayout) this.activity.findViewById(R.id.ads_container)).removeView(this.adView);
        applyPagerPadding(0);
        this.pager.requestLayout();
    }

    public void registerLayoutListener() {
        // Registration and removal must use this same listener instance, because removal matches
        // by object.
        this.activity.getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    public void unregisterLayoutListener() {
        this.activity.getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
    }
}

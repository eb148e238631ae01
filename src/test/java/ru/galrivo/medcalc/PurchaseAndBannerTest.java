/*
 * Exercises the remove-ads purchase and the ad banner against billing class d, whose paid flag and
 * owned purchases are static and so shared by every activity and client in a test. The banner
 * counts as shown when the ads container holds one child and the pager keeps 54 dp of bottom
 * padding.
 */
package ru.galrivo.medcalc;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.d;
import com.android.billingclient.api.g;
import com.android.billingclient.api.j;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.galrivo.AdBanner;
import ru.galrivo.BillingManager;
import ru.galrivo.PageListeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11: the remove-ads purchase and the ad banner, through their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAndBannerTest {

    @After
    public void unpaid() {
        // Clears the static flag and, with it, every owned purchase, so one test's purchase cannot
        // reach the next.
        d.setPaid(false);
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during start-up before the test looks at the banner.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean bannerShown(MainActivity activity) {
        return ((ViewGroup) activity.findViewById(R.id.ads_container)).getChildCount() == 1
                && activity.getViewPager().getPaddingBottom() == PageListeners.dpToPx(activity, 54);
    }

    private static boolean removeAdsShown(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_remove_ads).isVisible();
    }

    private static void tapRemoveAds(MainActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_remove_ads, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidStartAndPurchaseKeepAds() {
        MainActivity activity = start();
        assertTrue(bannerShown(activity));
        assertTrue(removeAdsShown(activity));
        // Unpaid, d cancels the flow with code 1, so the banner and the menu item stay and no
        // toast appears.
        tapRemoveAds(activity);
        assertTrue(bannerShown(activity));
        assertTrue(removeAdsShown(activity));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void paidPurchaseRemovesAdsNowAndOnNextStart() {
        // Set before start, so that the flow begun from the menu pays.
        d.setPaid(true);
        MainActivity activity = start();
        tapRemoveAds(activity);
        assertFalse(bannerShown(activity));
        assertEquals(0, activity.getViewPager().getPaddingBottom());
        assertFalse(removeAdsShown(activity));
        assertEquals(1, ShadowToast.shownToastCount());

        // A second activity started in the same test, with the purchase still in d's owned list,
        // also shows no ads.
        MainActivity next = start();
        assertFalse(bannerShown(next));
        assertFalse(removeAdsShown(next));
    }

    @Test
    public void acknowledgementAnswersGrantOnceEach() {
        MainActivity activity = start();
        // A separate manager is made so that handlePurchase can be called directly with purchases
        // the test chooses.
        BillingManager manager = new BillingManager(activity, new AdBanner(activity));
        manager.connect();
        d.setPaid(true);
        List<j> bought = new ArrayList<>();
        // A client of the test's own; what it buys goes into d's static owned list.
        d client = d.a(activity).a().a((result, purchases) -> bought.addAll(purchases)).b();
        List<m> products = new ArrayList<>();
        // d answers with one product for each id asked for.
        client.a(n.c().a(Collections.singletonList("remove_ads")).a("inapp").a(), (result, list) -> products.addAll(list));
        client.a(activity, g.k().a(products.get(0)).a());
        assertFalse(bought.get(0).d());

        manager.handlePurchase(bought.get(0)); // acknowledged now: 0
        assertFalse(removeAdsShown(activity));
        assertEquals(1, ShadowToast.shownToastCount());
        // The same copy still reads as unacknowledged, but d now answers 7, and a second toast is
        // shown.
        manager.handlePurchase(bought.get(0)); // acknowledged before: 7
        assertEquals(2, ShadowToast.shownToastCount());
        j owned = client.a("inapp").a().get(0);
        assertTrue(owned.d());
        manager.handlePurchase(owned); // already acknowledged: nothing to do
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void bannerHidesForFocusAndKeyboard() {
        MainActivity activity = start();
        assertTrue(bannerShown(activity));
        View field = activity.findViewById(R.id.editScoreAge);
        field.requestFocus();
        assertFalse(bannerShown(activity));

        AdBanner banner = new AdBanner(activity);
        shadowOf(activity).setCurrentFocus(field);
        // While a view is focused, a load does not bring the banner back, even after the looper
        // runs.
        banner.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bannerShown(activity));
        shadowOf(activity).setCurrentFocus(null);
        banner.loadAd();
        // Without focus the banner returns, but only once the looper has run the posted work.
        assertFalse(bannerShown(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bannerShown(activity));
        banner.hideAdView();

        View content = activity.findViewById(android.R.id.content);
        int height = content.getHeight();
        // A drop of 101 px hides the banner, and coming back to 1 px short does not yet show it.
        // Going 100 px above the start height shows it, and it stays shown back at the start
        // height.
        resize(content, height - 101);
        assertFalse(bannerShown(activity));
        resize(content, height - 1);
        assertFalse(bannerShown(activity));
        resize(content, height + 100);
        assertTrue(bannerShown(activity));
        resize(content, height);
        assertTrue(bannerShown(activity));
    }

    private static void resize(View content, int height) {
        // Fires the global layout listeners after the new layout, as a real resize would.
        content.layout(content.getLeft(), content.getTop(), content.getRight(), content.getTop() + height);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
    }
}

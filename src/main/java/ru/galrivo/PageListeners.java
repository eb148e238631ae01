/*
 * Static helpers used by the pages, plus two listeners that MainActivity can attach to its drawer
 * and pager. Both listeners route to resetFocus, which hides the keyboard through MainActivity and
 * then clears whatever view holds focus.
 */
package ru.galrivo;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import ru.galrivo.medcalc.MainActivity;

/**
 * Helpers shared by the pages, and the drawer and pager listeners that drop the keyboard and focus.
 */
public class PageListeners {

    public static int dpToPx(Context context, int dp) {
        // Scales by the screen density and rounds, so 54 dp at density 2.0 gives 108 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String format(double value, int digits) {
        // Builds a pattern such as %.2f, so format(6.286, 2) gives 6.29. The default locale picks
        // the decimal mark, which is a comma in some locales.
        return String.format(Locale.getDefault(), "%." + digits + "f", value);
    }

    /**
     * One of the two choices, such as male or female, must be picked.
     */
    public static boolean isSelectionValid(boolean first, boolean second) {
        return first || second;
    }

    /**
     * Every id must name an EditText inside the given view, or the cast fails.
     */
    public static void clearFields(View view, int... ids) {
        for (int id : ids) {
            ((EditText) view.findViewById(id)).setText("");
        }
    }

    /**
     * The pages are hosted by MainActivity, which hides the keyboard.
     */
    public static void hideKeyboard(Activity activity) {
        ((MainActivity) activity).hideKeyboard();
    }

    private static void resetFocus(MainActivity activity) {
        activity.hideKeyboard();
        // No view may hold focus, for example before anything has been tapped, so the null check
        // avoids a NullPointerException.
        if (activity.getCurrentFocus() != null) {
            activity.getCurrentFocus().clearFocus();
        }
    }

    public static class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {
        private MainActivity activity;

        public DrawerStateListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            resetFocus(activity);
        }
    }

    public static class PageStateListener extends ViewPager.SimpleOnPageChangeListener {
        private MainActivity activity;

        public PageStateListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            resetFocus(activity);
        }
    }
}

/*
 * Covers the screens opened from MainActivity's drawer and toolbar: the description tab, the
 * options screen, the terms screen and sharing. Each menu pick is followed by the intent it
 * started, and the started activity is built from that intent by Robolectric, since nothing
 * launches it on its own here.
 */
package ru.galrivo.medcalc;

import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import ru.galrivo.StandardScoreFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 to 9: description, options, terms and share, started from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Kept so the description test can pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private Intent selectDrawerItem(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the intent the menu action started, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void descriptionTabLoadsPageOfLanguage() {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertEquals(1, activity.getViewPager().getCurrentItem());
        WebView description = activity.findViewById(R.id.txtDescription);
        // The test runs in the US default locale, which loads the English page.
        assertEquals("file:///android_asset/res_en.html", shadowOf(description).getLastLoadedUrl());

        Locale.setDefault(new Locale("ru"));
        // The page is picked again on resume, so a pause and resume show the page for the new
        // language.
        controller.pause().resume();
        assertEquals("file:///android_asset/res.html", shadowOf(description).getLastLoadedUrl());
        // The default locale is JVM-wide, so it is put back for the tests that follow.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void optionsSaveStartSectionForNextStart() {
        Intent intent = selectDrawerItem(R.id.nav_options);
        assertEquals(OptionsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<OptionsActivity> options = Robolectric.buildActivity(OptionsActivity.class, intent).setup();
        Spinner spinner = options.get().findViewById(R.id.spnOptionsSections);
        // With nothing saved, the first of the two sections is selected.
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        // Home in the action bar finishes the options screen.
        shadowOf(options.get()).clickMenuItem(android.R.id.home);
        assertTrue(options.get().isFinishing());
        // The choice must survive to a fresh options screen and a fresh MainActivity, both built
        // after this one is destroyed.
        options.pause().stop().destroy();
        OptionsActivity again = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
        assertEquals(1, ((Spinner) again.findViewById(R.id.spnOptionsSections)).getSelectedItemPosition());

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(StandardScoreFragment.class,
                ((FragmentPagerAdapter) next.getViewPager().getAdapter()).getItem(0).getClass());
        // The saved position 1 gives the standard calculator, both in the pager and in the checked
        // drawer item.
        assertTrue(((NavigationView) next.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_standart).isChecked());
    }

    @Test
    public void termsShowHtmlText() {
        Intent intent = selectDrawerItem(R.id.nav_terms);
        assertEquals(TermsActivity.class.getName(), intent.getComponent().getClassName());
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
        String text = ((TextView) terms.findViewById(R.id.txtTerms)).getText().toString();
        // Comparing with Html.fromHtml of the string resource shows that the markup is rendered,
        // not shown as tags.
        assertEquals(Html.fromHtml(terms.getString(R.string.terms_text)).toString(), text);
        assertTrue(text.startsWith("Terms of use") && !text.contains("<b>"));
        shadowOf(terms).clickMenuItem(android.R.id.home);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void shareSendsTextThroughChooser() {
        shadowOf(activity).clickMenuItem(R.id.item_shared);
        // Sharing goes through a chooser that wraps a plain-text ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the share text and the link resources joined by one space.
        assertEquals(activity.getString(R.string.share_text) + " " + activity.getString(R.string.share_link),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}

/*
 * Drives MainActivity as a user would. Each test starts a fresh activity, picks a section through
 * the navigation drawer, types into the score fields and presses Calculate. It then reads the
 * result from the WebView's last loaded HTML, the seek bar and the error text. Fields are found by
 * id in the activity, and both sections are filled through the same ids.
 */
package ru.galrivo.medcalc;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.galrivo.AlternateScoreFragment;
import ru.galrivo.StandardScoreFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 5, 12 and 13, run from MainActivity as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorJobsTest {
    /**
     * Kept so that recreationKeepsResultAndGender can recreate the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup runs create, start and resume and makes the window visible, so the views have been
        // laid out.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private Fragment page() {
        // Asks the adapter for the item at position 0, whose class tells which section the pager
        // shows.
        return ((FragmentPagerAdapter) activity.getViewPager().getAdapter()).getItem(0);
    }

    private void fill(String age, String cholesterol, String pressure) {
        ((EditText) view(R.id.editScoreAge)).setText(age);
        ((EditText) view(R.id.editScoreHole)).setText(cholesterol);
        ((EditText) view(R.id.editScorePressure)).setText(pressure);
    }

    private String resultHtml() {
        // The result page is loaded with loadDataWithBaseURL, so the shadow's last such call holds
        // its HTML.
        return shadowOf((WebView) view(R.id.txtResult)).getLastLoadDataWithBaseURL().data;
    }

    private int backgroundOf(int id) {
        // Compares backgrounds by the drawable resource they were created from, since Drawable
        // does not override equals.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    private void selectDrawerItem(int id) {
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Runs work posted to the main looper by the menu action before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOpensSavedSectionWithTabs() {
        // With no saved start section in a fresh test run, the short calculator is shown first.
        assertEquals(AlternateScoreFragment.class, page().getClass());
        assertTrue(((NavigationView) view(R.id.nav_view)).getMenu().findItem(R.id.nav_short).isChecked());
        TabLayout tabs = view(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Calculator", tabs.getTabAt(0).getText().toString());
        assertEquals("Description", tabs.getTabAt(1).getText().toString());
        assertTrue(view(R.id.ads_container) != null && view(R.id.toolbar) != null);
    }

    @Test
    public void standardCalculationShowsFormulaRisk() {
        selectDrawerItem(R.id.nav_standart);
        fill("60", "6", "140");
        view(R.id.btnCalculate).performClick();
        assertTrue(resultHtml().contains("6.29%"));
        assertTrue(resultHtml().contains("High"));
        SeekBar seekBar = view(R.id.seekBarResult);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // The seek bar's progress uses the same hundredths, so 629 is 6.29 %.
        assertEquals(629, seekBar.getProgress());
        assertEquals(View.GONE, view(R.id.txtErrorResult).getVisibility());
    }

    @Test
    public void shortCalculationReadsChart() {
        fill("60", "6", "140");
        ((RadioButton) view(R.id.rbScoreFemale)).setChecked(true);
        ((Switch) view(R.id.swSmokeStandart)).setChecked(true);
        view(R.id.btnCalculate).performClick();
        // women, smoking, 60 years, 140 mm Hg, 6 mmol/l
        assertTrue(resultHtml().contains(">5%<"));
        // 5 % as 500 hundredths, which matches the chart reading in RiskCalculatorTest for these
        // inputs.
        assertEquals(500, ((SeekBar) view(R.id.seekBarResult)).getProgress());
        assertEquals(View.VISIBLE, view(R.id.txtResult).getVisibility());
    }

    @Test
    public void emptyInputsShowMessageAndWarningsUntilFocused() {
        // Each round fills all three fields and then empties one, so the message can only come
        // from that field.
        for (int id : new int[]{R.id.editScoreAge, R.id.editScoreHole, R.id.editScorePressure}) {
            fill("60", "6", "140");
            ((EditText) view(id)).setText("");
            view(R.id.btnCalculate).performClick();
            assertEquals(View.VISIBLE, view(R.id.txtErrorResult).getVisibility());
            assertEquals("Fill in all the fields", ((TextView) view(R.id.txtErrorResult)).getText().toString());
            assertEquals(View.GONE, view(R.id.txtResult).getVisibility());
            assertEquals(R.drawable.edittext_bottom_border_warning, backgroundOf(id));
            view(id).requestFocus();
            // Focusing the field puts back the plain border.
            assertEquals(R.drawable.edittext_bottom_border, backgroundOf(id));
        }
        fill("60", "6", "140");
        ((RadioGroup) view(R.id.radioGroupGenderStandart)).clearCheck();
        view(R.id.btnCalculate).performClick();
        assertEquals(View.VISIBLE, view(R.id.txtErrorResult).getVisibility());
        assertEquals(R.drawable.border_warning, backgroundOf(R.id.radioGroupGenderStandart));
        view(R.id.rbScoreMale).performClick();
        // Picking a gender puts the normal border back at once, without another Calculate.
        assertEquals(R.drawable.border_norm, backgroundOf(R.id.radioGroupGenderStandart));
    }

    @Test
    public void clearResetsInputsAndHidesResult() {
        fill("60", "6", "140");
        ((Switch) view(R.id.swSmokeStandart)).setChecked(true);
        view(R.id.btnCalculate).performClick();
        // Clear runs after a result is shown, so it must hide the result views as well as empty
        // the inputs.
        view(R.id.btnClear).performClick();
        assertEquals("", ((EditText) view(R.id.editScoreAge)).getText().toString());
        assertEquals("", ((EditText) view(R.id.editScoreHole)).getText().toString());
        assertEquals("", ((EditText) view(R.id.editScorePressure)).getText().toString());
        assertFalse(((Switch) view(R.id.swSmokeStandart)).isChecked());
        assertEquals(R.drawable.border_norm, backgroundOf(R.id.radioGroupGenderStandart));
        for (int id : new int[]{R.id.txtResult, R.id.seekBarResult, R.id.txtErrorResult, R.id.dvdResult}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
    }

    @Test
    public void drawerSwitchesSectionAndCloses() {
        DrawerLayout drawer = view(R.id.drawer_layout);
        // The drawer opens without animation, but the close that follows the menu pick animates,
        // which the loop below drives by hand.
        drawer.openDrawer(Gravity.START, false);
        selectDrawerItem(R.id.nav_standart);
        assertEquals(StandardScoreFragment.class, page().getClass());
        // About one second of 16 ms frames, each advancing the drawer's scroll through
        // computeScroll, so the closing slide can finish under Robolectric.
        for (int frame = 0; frame < 60; frame++) {
            SystemClock.sleep(16);
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        fill("60", "6", "140");
        view(R.id.btnCalculate).performClick();
        assertTrue(resultHtml().contains("6.29%"));

        selectDrawerItem(R.id.nav_short);
        assertEquals(AlternateScoreFragment.class, page().getClass());
        fill("60", "6", "140");
        view(R.id.btnCalculate).performClick();
        // The chart cell for a non-smoking man of 60 at 140 mm Hg and 6 mmol/l is 6 %, shown as a
        // whole number.
        assertTrue(resultHtml().contains(">6%<"));
    }

    @Test
    public void tapsDrawerAndPageChangeDropKeyboardAndFocus() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each of these actions must hide the keyboard and take focus from the field. They are a
        // touch on a label, a touch on the scroll view, a tap on a gender, a tap on the smoking
        // switch, opening the drawer, and moving to the description tab.
        Runnable[] actions = {
                () -> touch(view(R.id.txtScoreHole)),
                () -> touch(view(R.id.nestedCalcStandart)),
                () -> view(R.id.rbScoreFemale).performClick(),
                () -> view(R.id.swSmokeStandart).performClick(),
                () -> ((DrawerLayout) view(R.id.drawer_layout)).openDrawer(Gravity.START, false),
                () -> activity.getViewPager().setCurrentItem(1),
        };
        for (int i = 0; i < actions.length; i++) {
            Runnable action = actions[i];
            // Every round starts from the calculator tab with the drawer shut, so the drawer and
            // page listeners see a real change.
            activity.getViewPager().setCurrentItem(0);
            ((DrawerLayout) view(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
            EditText field = view(R.id.editScoreAge);
            field.requestFocus();
            // The shadow is told which view has focus, so that activity.getCurrentFocus returns
            // the field.
            shadowOf(activity).setCurrentFocus(field);
            imm.showSoftInput(field, 0);
            assertTrue(shadowOf(imm).isSoftInputVisible());
            action.run();
            assertFalse("kb " + i, shadowOf(imm).isSoftInputVisible());
            // The message names the round and the view holding focus, to show which action failed.
            assertFalse("focus " + i + " " + activity.getCurrentFocus(), field.hasFocus());
        }
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Sends only a down event at (1, 1) inside the view, with no matching up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void recreationKeepsResultAndGender() {
        selectDrawerItem(R.id.nav_standart);
        fill("60", "6", "140");
        view(R.id.rbScoreFemale).performClick();
        view(R.id.btnCalculate).performClick();
        String html = resultHtml();
        // Recreation builds a new activity from saved state, so the field is reassigned and view()
        // looks in the new one.
        activity = controller.recreate().get();
        assertTrue(((RadioButton) view(R.id.rbScoreFemale)).isChecked());
        assertEquals(View.VISIBLE, view(R.id.txtResult).getVisibility());
        // The reloaded HTML must match the HTML shown before recreation.
        assertEquals(html, resultHtml());
        assertEquals(StandardScoreFragment.class, page().getClass());
    }
}

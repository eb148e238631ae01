/*
 * Hosts the calculator screen. A navigation drawer picks a section by code, 117 for standard or
 * 119 for short, and ModelFactory.create returns a ModelHolder whose model and description
 * fragments fill a two-page ViewPager. Calculate and Clear clicks reach onProgress as codes 111
 * and 113. There the model, cast to ScoreFragmentContract, computes or resets, and the
 * ResultCalculatorFragment found by the model's result view id in its child fragment manager shows
 * the outcome. The start section comes from the "mysettings" preference written by
 * OptionsActivity, and both section values survive recreation through saved state.
 */
package ru.galrivo.medcalc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import ru.galrivo.AdBanner;
import ru.galrivo.BaseFragment;
import ru.galrivo.BillingManager;
import ru.galrivo.GenericPair;
import ru.galrivo.ModelFactory;
import ru.galrivo.PageListeners;
import ru.galrivo.ProgressListener;
import ru.galrivo.ScoreFragmentContract;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        ProgressListener {

    private NavigationView navigationView;
    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;
    private ModelFactory.ModelHolder fragments;
    private int currentSection;
    private int startSection;
    private AdBanner adManager;
    private BillingManager billingHelper;

    /**
     * Requires onCreate to have run, since navigationView is only assigned there.
     */
    public void setRemoveAdsVisible(boolean isVisible) {
        navigationView.getMenu().findItem(R.id.nav_remove_ads).setVisible(isVisible);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent = null;
        // Handle navigation view item clicks here.
        // section codes: 117 - standard calculators, 119 - short calculators
        int id = item.getItemId();
        // Section items rebuild the holder and set a fresh adapter. Options and Terms only prepare
        // an intent that is started after the switch, and Remove ads starts a purchase. The drawer
        // closes in every case.
        switch (id) {
            case R.id.nav_standart:
                // currentSection must change before the new adapter is set, because getItemId
                // reads it. The new id for page 0 makes FragmentPagerAdapter call getItem instead
                // of reattaching the fragment it had tagged for the previous section.
                currentSection = 117;
                fragments = ModelFactory.create(this, 117);
                pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);
                viewPager.setAdapter(pagerAdapter);
                break;
            case R.id.nav_short:
                currentSection = 119;
                fragments = ModelFactory.create(this, 119);
                pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);
                viewPager.setAdapter(pagerAdapter);
                break;
            case R.id.nav_options:
                intent = new Intent(this, OptionsActivity.class);
                break;
            case R.id.nav_terms:
                intent = new Intent(this, TermsActivity.class);
                break;
            case R.id.nav_remove_ads:
                billingHelper.purchase();
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onProgress(int msg) {
        // 111 means calculate, 113 means reset and 115 means hide the ad. Any other code is
        // ignored.
        if (msg == 111) {
            // calculate selected calculator and show the result
            GenericPair<Integer, String> result = ((ScoreFragmentContract) fragments.getModel()).calculate();
            int id = ((ScoreFragmentContract) fragments.getModel()).getResultViewId();
            ResultCalculatorFragment resultCalculatorFragment = (ResultCalculatorFragment)
                    fragments.getModel().getChildFragmentManager().findFragmentById(id);
            // showResult takes the pair's Integer as the seek bar value and its String as the HTML
            // text.
            resultCalculatorFragment.showResult(result);
            // hide keyboard
            hideKeyboard();
            // Focus is cleared after hiding the keyboard so the edited field no longer holds the
            // cursor.
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
        } else if (msg == 113) {
            // reset selected calculator
            hideKeyboard();
            ((ScoreFragmentContract) fragments.getModel()).reset();
            int id = ((ScoreFragmentContract) fragments.getModel()).getResultViewId();
            ResultCalculatorFragment resultCalculatorFragment = (ResultCalculatorFragment)
                    fragments.getModel().getChildFragmentManager().findFragmentById(id);
            // An empty message makes the result fragment hide every result view, which blanks the
            // display after a reset.
            resultCalculatorFragment.showMessage("");
        } else if (msg == 115) {
            adManager.hideAdView();
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With nothing focused, a new View stands in so getWindowToken is never called on null.
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.nav_open_drawer, R.string.nav_close_drawer);
        drawer.addDrawerListener(toggle);
        drawer.addDrawerListener(new PageListeners.DrawerStateListener(this));
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.menu_item)));

        // On a fresh start the spinner position stored by OptionsActivity decides the section.
        // Position 0, also the default, maps to 119, and any other position maps to 117, so
        // position 1 gives 117.
        if (savedInstanceState == null) {
            SharedPreferences prefs = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
            startSection = prefs.getInt("section_start", 0);
            currentSection = (startSection == 0) ? 119 : 117;

            // The drawer item at the same index as the stored position is shown as checked, so 0
            // checks the first item.
            MenuItem menuItem = navigationView.getMenu().getItem(startSection);
            menuItem.setChecked(true);
        } else {
            // On recreation both values come from the keys written in onSaveInstanceState, so the
            // stored preference is not read again.
            startSection = savedInstanceState.getInt("status");
            currentSection = savedInstanceState.getInt("section");
        }

        // prepare to work with tab pages (viewpager)
        fragments = ModelFactory.create(this, currentSection);

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);
        // The adapter is set before the TabLayout is bound to the pager, so the tabs take their
        // titles from getPageTitle.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageListeners.PageStateListener(this));

        adManager = new AdBanner(this);
        adManager.loadAd();
        // The BillingManager receives the AdBanner, so the banner must be created first.
        billingHelper = new BillingManager(this, adManager);
        billingHelper.connect();

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // Registered last and paired with unregisterLayoutListener in onDestroy.
        adManager.registerLayoutListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_calc_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adManager.unregisterLayoutListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.item_shared:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the two strings joined by one space and is offered through
                // the system chooser. Other items go to the superclass.
                String text = getString(R.string.share_text) + " " + getString(R.string.share_link);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.menu_shared)));
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate when savedInstanceState is not null.
        outState.putInt("status", startSection);
        outState.putInt("section", currentSection);
    }

    @Override
    protected void onStop() {
        // The keyboard is hidden and focus cleared before the activity stops, while the focused
        // view is still reachable.
        hideKeyboard();
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
        super.onStop();
    }

    /**
     * Maps pager positions 0 and 1 to the holder's model and description fragments.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        FragmentManager fragmentManager;
        ModelFactory.ModelHolder fragments;

        SectionsPagerAdapter(FragmentManager fm, ModelFactory.ModelHolder holder) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = holder;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the superclass may return a fragment the FragmentManager restored
            // instead of one from getItem. Storing the returned instance back in the holder lets
            // onProgress work with the fragment actually on screen. The description page is cast
            // to DescriptionFragment.
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    fragments.setModel(fragment);
                    break;
                case 1:
                    fragments.setDescription((DescriptionFragment) fragment);
                    break;
            }
            return fragment;
        }

        @Override
        public BaseFragment getItem(int position) {
            // Called only when no fragment with the page's item id is attached yet. Positions
            // outside 0 and 1 would return null, but getCount limits the pager to two pages.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = fragments.getModel();
                    break;
                case 1:
                    fragment = fragments.getDescription();
                    break;
            }
            return fragment;
        }

        /**
         * Page 1 always has id 1, so it is reattached across section switches and instantiateItem
         * puts that reused fragment into the new holder. Page 0 gets 117 or 119.
         */
        @Override
        public long getItemId(int position) {
            // The calculator page is kept under its section code, so a section switch gets its own
            // page instead of reattaching the one shown before.
            return position == 0 ? currentSection : position;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 get an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = MainActivity.this.getString(R.string.viewpager_item1);
                    break;
                case 1:
                    title = MainActivity.this.getString(R.string.viewpager_item2);
                    break;
            }
            return title;
        }

    }
}

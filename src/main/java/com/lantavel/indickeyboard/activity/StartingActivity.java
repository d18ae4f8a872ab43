/*
 * A theme-browsing screen with a ViewPager of four theme fragments linked both ways to a
 * MaterialTabHost. A tab tap moves the pager, and a page change selects the tab and refreshes that
 * page's fragment. The fragments live in static fields that onCreate replaces and the adapter
 * updates to the pages it actually shows, and getItem returns them by position. onCreate also
 * publishes the screen width to ApiCompat and the preferences to a static field. Buttons open
 * settings, open CustomActivity or toggle the soft keyboard, and back returns to MainActivity.
 */
package com.lantavel.indickeyboard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.example.material_lib.MaterialTab;
import com.example.material_lib.MaterialTabHost;
import com.example.material_lib.MaterialTabListener;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.fragment.HotThemesFragment;
import com.lantavel.indickeyboard.fragment.ImageThemesFragment;
import com.lantavel.indickeyboard.fragment.OnlineThemesFragment;
import com.lantavel.indickeyboard.fragment.ThemeFragment;
import com.lantavel.indickeyboard.utils.ApiCompat;
import com.lantavel.indickeyboard.utils.ThemeStorage;

public class StartingActivity extends AppCompatActivity implements MaterialTabListener {

    /**
     * Static fragment instances, replaced on each onCreate and by the pages the pager shows. The
     * adapter returns exactly these, and onPageSelected compares pages to them by identity.
     */
    public static SharedPreferences prefs;
    public static ThemeFragment themesFragment;
    public static ImageThemesFragment photoFragment;
    public static HotThemesFragment fancyFragment;
    public static OnlineThemesFragment onlineFragment;
    MaterialTabHost tabHost;
    ViewPager pager;
    ImageView themesButton, settingsButton, customButton, showKeyboardButton;
    SectionsPagerAdapter sectionsAdapter;
    /**
     * The length of this array sets the page count and the tab count. The four positions must stay
     * in the same order as the switches in getItem and instantiateItem.
     */
    String[] tabTitles = {"COLOR THEMES", "PHOTO THEMES", "FANCY THEMES", "ONLINE THEMES"};

    /**
     * Hide the software keyboard
     *
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        // If no view has focus, a new unattached view stands in so that getWindowToken is called
        // on a non-null object.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Show tab host containing themes
     */
    public void showTabHost() {
        // Called at the end of onCreate and again from the themes button, so the pager and tabs
        // are visible from the start.
        themesButton.setSelected(true);
        tabHost.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        // Tab positions match pager positions one to one because the tabs are added in tabTitles
        // order.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    /**
     * Fragment pagger adapter
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this only for pages it has no saved state for.
            // Out-of-range positions fall back to the colour themes fragment.
            switch (position) {
                case 0:
                    return themesFragment;
                case 1:
                    return photoFragment;
                case 2:
                    return fancyFragment;
                case 3:
                    return onlineFragment;
            }
            return themesFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab text comes from tabTitles in onCreate, not from this method.
            return "Sezione " + position;
        }

        /**
         * After a recreation the pager shows the fragments restored from its saved state, not
         * the ones getItem returns, so the static fields are pointed at the page it shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The casts rely on each position holding the fragment type given in getItem.
            Fragment page = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    themesFragment = (ThemeFragment) page;
                    break;
                case 1:
                    photoFragment = (ImageThemesFragment) page;
                    break;
                case 2:
                    fancyFragment = (HotThemesFragment) page;
                    break;
                case 3:
                    onlineFragment = (OnlineThemesFragment) page;
                    break;
            }
            return page;
        }
    }

    @Override
    public void onBackPressed() {
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
        // activities above it are closed. This one is then finished.
        Intent intent = new Intent(StartingActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Stores the screen width in pixels in a static field for other code to read.
        ApiCompat.screenWidth = displayMetrics.widthPixels;
        prefs = getSharedPreferences(ThemeStorage.prefsName, Context.MODE_PRIVATE);
        // Fresh instances are created on each create. After a recreation, instantiateItem replaces
        // them with the restored pages.
        themesFragment = new ThemeFragment();
        photoFragment = new ImageThemesFragment();
        fancyFragment = new HotThemesFragment();
        onlineFragment = new OnlineThemesFragment();

        tabHost = findViewById(R.id.tabHost);
        pager = findViewById(R.id.pager);
        themesButton = findViewById(R.id.ivthemes);
        settingsButton = findViewById(R.id.ivsettings);
        customButton = findViewById(R.id.ivcustom);
        showKeyboardButton = findViewById(R.id.ivshowkb);

        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(sectionsAdapter);

        // This is where the pager-to-tab direction of the link is made, and where the selected
        // page is refreshed.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);

                // getItem returns the static field for each position, so the identity checks pick
                // the branch by position. For example, position 2 returns fancyFragment, matches
                // the third test and calls refreshAdapter.
                if(sectionsAdapter.getItem(position) == themesFragment){
                    (((ThemeFragment) sectionsAdapter.getItem(position))).refresh();
                } else if(sectionsAdapter.getItem(position) == photoFragment){
                    (((ImageThemesFragment) sectionsAdapter.getItem(position))).refreshAdapter();
                } else if(sectionsAdapter.getItem(position) == fancyFragment){
                    (((HotThemesFragment) sectionsAdapter.getItem(position))).refreshAdapter();
                }else if(sectionsAdapter.getItem(position) == onlineFragment){
                    (((OnlineThemesFragment) sectionsAdapter.getItem(position))).refreshList();
                }
            }
        });

        // Adds four tabs in tabTitles order, each reporting to this activity's onTabSelected.
        for (int i = 0; i < sectionsAdapter.getCount(); i++) {
            tabHost.addTab(tabHost.newTab().setText(tabTitles[i]).setTabListener(this));
        }
        themesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTabHost();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartingActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartingActivity.this, CustomActivity.class);
                startActivity(intent);
            }
        });
        showKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // With SHOW_FORCED the call shows the keyboard if it is hidden and hides it if it
                // is shown.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        showTabHost();
    }

}

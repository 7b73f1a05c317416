/*
 * Hosts two swipeable pages and, on each resume, reads new launches from the usage events into the
 * statistics store. When usage access is missing, onCreate sends the user to the system grant
 * screen. The grant is checked again on every resume, so counting starts on the first resume after
 * the user allows it.
 */
package com.pm.app.android.pal.messenger;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pm.app.android.pal.messenger.fragment.AddWatchedAppFragment;
import com.pm.app.android.pal.messenger.fragment.StatisticFragment;
import com.pm.app.android.pal.messenger.util.UsageAccessHelper;

/**
 * Shows the statistics list and the web-apps grid as two pages.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the statistics list. Any other position, which with a count of 2
                // can only be 1, is the web-apps grid.
                return position == 0 ? StatisticFragment.newInstance() : AddWatchedAppFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.title_statistic : R.string.title_web_apps);
            }
        });
        // Launches are read from the usage events, which need the user's grant
        if (!UsageAccessHelper.isUsageAccessGranted(this)) {
            // Opened without waiting for a result. Coming back from it resumes this activity, and
            // onResume then reads the events if access was granted.
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
    }

    @Override
    protected void onResume() {
        // Records launches before the statistics page reloads in its own onResume.
        AppInitializer.initialize(this);
        super.onResume();
    }
}

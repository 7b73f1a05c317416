/*
 * Robolectric test that starts MainActivity the way the launcher would and checks the pager. It
 * expects two pages with their titles, the statistics fragment first and the web-apps fragment
 * second, and each page's main view already built. The launch intent comes from the package
 * manager, so the test also shows that MainActivity is the launcher entry.
 */
package com.pm.app.android.pal.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.pm.app.android.pal.messenger.fragment.AddWatchedAppFragment;
import com.pm.app.android.pal.messenger.fragment.StatisticFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentShowsStatisticsAndWebAppsPages() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup runs create, start and resume. The pager keeps one neighbouring page alive by
        // default, so both fragments exist when the checks run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Statistics", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Web apps", pager.getAdapter().getPageTitle(1).toString());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof StatisticFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof AddWatchedAppFragment);
        assertNotNull((RecyclerView) activity.findViewById(R.id.recycle_view));
        // The web-apps fragment's root view is the grid itself.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1).getView() instanceof GridView);
    }
}

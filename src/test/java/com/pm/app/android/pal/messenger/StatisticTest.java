/*
 * Robolectric tests of the statistics flow, from installed packages to list rows. Each test
 * installs fake launchable packages, sometimes seeds usage events or stored records, then starts
 * MainActivity and reads the RecyclerView rows by label. Together they cover which packages get
 * records, how usage events become counts, the percent and time shown in each row, what a tap
 * starts, and how the usage-access grant gates counting. setUp clears the static watchedPackages
 * collection so nothing carries over from an earlier test.
 */
package com.pm.app.android.pal.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pm.app.android.pal.messenger.util.WatchedPackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StatisticTest {
    private Application context;
    private ShadowPackageManager packageManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        packageManager = shadowOf(context.getPackageManager());
        WatchedPackages.watchedPackages.clear();
    }

    /**
     * Registers the package with a label and a MAIN/LAUNCHER activity named pkg plus ".Main", so
     * it resolves as launchable. The tap test expects exactly that component.
     */
    private void install(String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    private ActivityController<MainActivity> start() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Uses the real launch intent and runs the activity to resumed, which reads usage events
        // once.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    private RecyclerView list(ActivityController<MainActivity> controller) {
        // Runs pending main-looper work first, so the rows reflect the latest load.
        shadowOf(context.getMainLooper()).idle();
        return controller.get().findViewById(R.id.recycle_view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // Finds the row by its label and checks its count, percent and time
    private static View assertRow(RecyclerView list, String label, String count, String percent, String time) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(text(row, R.id.app_name))) {
                assertEquals(count, text(row, R.id.launch_count));
                assertEquals(percent, text(row, R.id.launch_percent));
                assertEquals(time, text(row, R.id.launch_time));
                return row;
            }
        }
        throw new AssertionError("no row for " + label);
    }

    private static String format(long time) {
        // Expected text of the time column: minute precision in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    @Test
    public void listsInstalledWatchedAppsOnceWithTheirLaunches() throws Exception {
        install("com.whatsapp", "Chat A");
        install("org.telegram.messenger", "Chat B");
        install("com.kakao.talk", "Chat C");
        // Creates a zero record for each installed watched package. The later count of 3 shows
        // that all three got one.
        WatchedPackages.initRecords(context);
        StatisticStore store = new StatisticStore(context);
        AppStatistic launched = store.findByPackageName("com.whatsapp");
        launched.setLaunchCount(1);
        launched.setLastLaunchTime(1500000000000L);
        store.update(launched);
        AppStatistic other = store.findByPackageName("org.telegram.messenger");
        other.setLaunchCount(2);
        other.setLastLaunchTime(1600000000000L);
        store.update(other);

        ActivityController<MainActivity> controller = start();
        // The pause and resume run the initializer again. With no usage events it must leave the
        // seeded counts alone and add no rows.
        controller.pause().resume();
        RecyclerView list = list(controller);
        assertEquals(3, list.getAdapter().getItemCount());
        // Percent is the count over the total of all counts, cut down to an integer. So 1 of 3
        // shows 33%, and 2 of 3 shows 66%, not 67%.
        assertRow(list, "Chat A", "1", "33%", format(1500000000000L));
        assertRow(list, "Chat B", "2", "66%", format(1600000000000L));
        // A never-launched app shows 0, 0% and an empty time.
        assertRow(list, "Chat C", "0", "0%", "");
        assertEquals(3, store.getAll().size());
    }

    @Test
    public void storedWatchedSetReplacesTheBuiltInList() throws Exception {
        // A set stored under this key makes only its packages watched, so the installed
        // com.whatsapp gets no row.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet("key_watching_pkg", Collections.singleton("com.example.chat")).apply();
        install("com.example.chat", "Own chat");
        install("com.whatsapp", "Chat A");

        RecyclerView list = list(start());
        assertEquals(1, list.getAdapter().getItemCount());
        assertRow(list, "Own chat", "0", "0%", "");
    }

    @Test
    public void tapOpensTheAppAndAGoneAppStartsNothing() throws Exception {
        install("com.whatsapp", "Chat A");
        install("com.kakao.talk", "Chat B");
        ActivityController<MainActivity> controller = start();
        RecyclerView list = list(controller);

        // Tapping a row starts that package's launcher activity.
        assertRow(list, "Chat A", "0", "0%", "").performClick();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.Main"), started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());

        View gone = assertRow(list, "Chat B", "0", "0%", "");
        // The row stays on screen but its package is gone, so a tap starts nothing.
        packageManager.deletePackage("com.kakao.talk");
        gone.performClick();
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void countsEachMoveToTheForegroundOfAWatchedAppOnce() throws Exception {
        install("com.whatsapp", "Chat A");
        install("org.telegram.messenger", "Chat B");
        install("com.example.other", "Other");
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE));
        // Traced through recordLaunches: 1000 counts because there is no previous package, and
        // 2000 is the same package, so it is skipped. 3000 is not counted but becomes the previous
        // package, so 4000 counts again. 5000 counts for the other app, and 6000 is not a
        // foreground move. The result is counts 2 and 1 with last times 4000 and 5000.
        usage.addEvent("com.whatsapp", 1000L, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent("com.whatsapp", 2000L, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent("com.example.other", 3000L, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent("com.whatsapp", 4000L, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent("org.telegram.messenger", 5000L, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent("org.telegram.messenger", 6000L, UsageEvents.Event.MOVE_TO_BACKGROUND);

        ActivityController<MainActivity> controller = start();
        // No settings screen starts, so usage access counts as granted here without any app-op
        // setup.
        assertNull(shadowOf(context).getNextStartedActivity());
        assertRow(list(controller), "Chat A", "2", "66%", format(4000L));
        assertRow(list(controller), "Chat B", "1", "33%", format(5000L));

        // The second read begins at the end time stored by the first, which is past every event,
        // so nothing is counted twice.
        controller.pause().resume();
        assertRow(list(controller), "Chat A", "2", "66%", format(4000L));
        // Only the two watched packages have records. The third installed package gets none.
        assertEquals(2, new StatisticStore(context).getAll().size());
    }

    @Test
    public void withAUsageAccessScreenOnlyAnAllowedOpCounts() throws Exception {
        install("com.whatsapp", "Chat A");
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        packageManager.addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_DEFAULT with a usage-access screen present counts as not granted. onCreate
        // therefore opens that screen and reads no events.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_DEFAULT);
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent("com.whatsapp", 1000L, UsageEvents.Event.MOVE_TO_FOREGROUND);

        ActivityController<MainActivity> controller = start();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(context).getNextStartedActivity().getAction());
        assertRow(list(controller), "Chat A", "0", "0%", "");

        // No read time was stored while access was denied, so the next resume reads from 0. The
        // event at 1000 then counts, and 1 of 1 shows 100%.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
        assertRow(list(controller), "Chat A", "1", "100%", format(1000L));
    }
}

package com.pm.app.android.pal.messenger;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pm.app.android.pal.messenger.util.UsageAccessHelper;
import com.pm.app.android.pal.messenger.util.WatchedPackages;

/**
 * Makes the records of installed watched packages and counts their launches from the system's
 * usage events since the last read.
 */
public class AppInitializer {
    private static final String KEY_LAST_READ_TIME = "key_last_read_time";

    public static void initialize(Context context) {
        WatchedPackages.initRecords(context);
        if (UsageAccessHelper.isUsageAccessGranted(context)) {
            recordLaunches(context);
        }
    }

    /**
     * A move to the foreground counts as a launch only when the previous foreground event of this
     * read was another package, so switching between activities of one app counts once.
     */
    private static void recordLaunches(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long begin = preferences.getLong(KEY_LAST_READ_TIME, 0L);
        long end = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = usageStatsManager.queryEvents(begin, end);

        StatisticStore store = new StatisticStore(context);
        UsageEvents.Event event = new UsageEvents.Event();
        String previousPackage = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND) {
                continue;
            }
            String pkg = event.getPackageName();
            if (!pkg.equals(previousPackage) && WatchedPackages.isWatched(context, pkg)) {
                AppStatistic statistic = store.findByPackageName(pkg);
                if (statistic != null) {
                    statistic.setLaunchCount(statistic.getLaunchCount() + 1);
                    statistic.setLastLaunchTime(event.getTimeStamp());
                    store.update(statistic);
                }
            }
            previousPackage = pkg;
        }
        preferences.edit().putLong(KEY_LAST_READ_TIME, end).apply();
    }
}

/*
 * Plain mutable holder that StatisticStore fills from one table row and writes back whole.
 * AppInitializer adds one to its count and sets its time from a usage event's timestamp, in
 * milliseconds since the epoch.
 */
package com.pm.app.android.pal.messenger;

/**
 * Launch statistic of one watched package. A last launch time of 0 means never launched.
 */
public class AppStatistic {
    private String packageName;
    private long lastLaunchTime;
    private int launchCount;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    public void setLastLaunchTime(long lastLaunchTime) {
        this.lastLaunchTime = lastLaunchTime;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }
}

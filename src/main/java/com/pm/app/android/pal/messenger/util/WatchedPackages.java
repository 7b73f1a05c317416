/*
 * Keeps the set of package names whose launches are tracked, in a static set stored in default
 * shared preferences under "key_watching_pkg". initRecords and isWatched fill the set lazily. They
 * load stored names if the set is empty, and if nothing is stored they use the built-in defaults
 * and save them. initRecords also gives each installed watched package a zero record in
 * StatisticStore, so it is listed before its first launch. Prefs are read only while the in-memory
 * set is empty, so later changes to the stored set are not picked up once it holds names.
 */
package com.pm.app.android.pal.messenger.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.pm.app.android.pal.messenger.AppStatistic;
import com.pm.app.android.pal.messenger.StatisticStore;

import java.util.HashSet;
import java.util.Set;

public class WatchedPackages {
    /**
     * Public, mutable and shared process-wide; every method here reads or fills this one set.
     */
    public static Set<String> watchedPackages = new HashSet<>();

    // Adds an empty statistic record for each installed watched package that has none yet
    public static void initRecords(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Load only when nothing is in memory yet, so a filled set is never merged with prefs
        // again.
        if (watchedPackages.isEmpty()) {
            // The stored set is null when the key was never written.
            if (loadWatchedPackages(context) != null) {
                watchedPackages.addAll(loadWatchedPackages(context));
            }
            // A missing or empty stored set falls back to defaults. Saving them means later loads
            // find names in prefs.
            if (watchedPackages.isEmpty()) {
                addDefaultPackages();
                saveWatchedPackages(context, watchedPackages);
            }
        }

        StatisticStore store = new StatisticStore(context);
        for (String pkg : watchedPackages) {
            try {
                // Packages that already have a record are skipped, so existing counts and times
                // are not reset.
                if (packageManager.getPackageInfo(pkg, PackageManager.GET_META_DATA) != null && store.findByPackageName(pkg) == null) {
                    AppStatistic statistic = new AppStatistic();
                    // Zero time and count mark a package as never launched.
                    statistic.setLastLaunchTime(0L);
                    statistic.setLaunchCount(0);
                    statistic.setPackageName(pkg);
                    store.insert(statistic);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // getPackageInfo throws for a package that is not installed, so no record is made
                // for it and the loop goes on.
                e.printStackTrace();
            }
        }
    }

    public static boolean isWatched(Context context, String packageName) {
        if (watchedPackages.isEmpty()) {
            if (loadWatchedPackages(context) != null) {
                watchedPackages.addAll(loadWatchedPackages(context));
            }
            // Same fallback as in initRecords, so either method can run first.
            if (watchedPackages.isEmpty()) {
                addDefaultPackages();
                saveWatchedPackages(context, watchedPackages);
            }
        }
        // An exact string match on the package name.
        return watchedPackages.contains(packageName);
    }

    private static void saveWatchedPackages(Context context, Set<String> watchedPackages) {
        // apply() writes in the background, so the call returns before the data reaches disk.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putStringSet("key_watching_pkg", watchedPackages).apply();
    }

    private static Set<String> loadWatchedPackages(Context context) {
        // Returns null when the key is absent, which is why callers check for null before adding.
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("key_watching_pkg", null);
    }

    /**
     * Adds to the shared set in place. It is called only after loading left the set empty.
     */
    private static void addDefaultPackages() {
        watchedPackages.add("com.facebook.katana");
        watchedPackages.add("com.facebook.orca");
        watchedPackages.add("sk.shortcut.messenger");
        watchedPackages.add("com.google.android.talk");
        watchedPackages.add("com.sec.chaton");
        watchedPackages.add("com.twitter.android");
        watchedPackages.add("com.anoac.litemess");
        watchedPackages.add("com.textfun.text.free.call");
        watchedPackages.add("com.skype.android.qik");
        watchedPackages.add("org.telegram.messenger");
        watchedPackages.add("com.facechat.android");
        watchedPackages.add("com.facebook.lite");
        watchedPackages.add("com.link.messages.sms");
        watchedPackages.add("com.google.android.apps.messaging");
        watchedPackages.add("caller.id.phone.number.block");
        watchedPackages.add("com.textmeinc.textme");
        watchedPackages.add("com.palringo.android");
        watchedPackages.add("com.appredeem.smugchat");
        watchedPackages.add("hoahong.facebook.messenger");
        watchedPackages.add("com.futurebits.instamessage.free");
        watchedPackages.add("com.auratechie.freemessengerfacebookguide");
        watchedPackages.add("com.whatsapp");
        watchedPackages.add("org.solovyev.android.messenger");
        watchedPackages.add("net.daum.android.air");
        watchedPackages.add("cordproject.cord");
        watchedPackages.add("com.minus.android");
        watchedPackages.add("kik.android");
        watchedPackages.add("com.sgiggle.production");
        watchedPackages.add("com.tencent.mm");
        watchedPackages.add("de.shapeservices.impluslite");
        watchedPackages.add("com.inbox.boro.lite");
        watchedPackages.add("com.icq.mobile.client");
        watchedPackages.add("com.rounds.android");
        watchedPackages.add("com.snapchat.android");
        watchedPackages.add("com.imo.android.imoim");
        watchedPackages.add("com.chopchat.mobile");
        watchedPackages.add("com.outfit7.tomsmessengerfree");
        watchedPackages.add("com.nimbuzz");
        watchedPackages.add("com.aleskovacic.messenger");
        watchedPackages.add("com.skype.raider");
        watchedPackages.add("com.yahoo.mobile.client.android.im");
        watchedPackages.add("com.bbm");
        watchedPackages.add("com.bsb.hike");
        watchedPackages.add("jp.naver.line.android");
        watchedPackages.add("com.viber.voip");
        watchedPackages.add("com.kakao.talk");
        watchedPackages.add("com.tenthbit.juliet");
        watchedPackages.add("ch.threema.app");
    }
}

/*
 * Decides whether this app may read usage statistics. The device must first offer a usage access
 * settings screen; if it does, the app-op mode for this app's uid and package decides. A device
 * without that screen is treated as granting access.
 */
package com.pm.app.android.pal.messenger.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

public class UsageAccessHelper {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageAccessSettings(Context context) {
        // Stays false when the query throws, so an error counts as no settings screen.
        boolean hasUsageAccessSettings = false;

        try {
            final Intent usageAccessIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            final PackageManager pm = context.getPackageManager();
            // Only activities that handle the intent with the default category count.
            final List<ResolveInfo> list = pm.queryIntentActivities(usageAccessIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                hasUsageAccessSettings = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasUsageAccessSettings;
    }

    // Without a usage access settings screen, access is treated as granted
    public static boolean isUsageAccessGranted(Context context) {
        if (hasUsageAccessSettings(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        android.os.Process.myUid(), context.getPackageName());
                // Only MODE_ALLOWED counts. Default, ignored or errored modes all return false.
                return mode == AppOpsManager.MODE_ALLOWED;
            }
            // The settings screen exists but the SDK is below KitKat, so access is reported as not
            // granted.
            return false;
        } else {
            return true;
        }
    }
}

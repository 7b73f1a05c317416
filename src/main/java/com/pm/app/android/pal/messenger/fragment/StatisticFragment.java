/*
 * Lists launch statistics for each package from StatisticStore in a vertical RecyclerView. Each
 * row shows the installed app's label and icon, last launch time, launch count and integer share
 * of all launches. onCreateView builds the list with an empty adapter. onResume reloads all
 * records from the store, so the counts are current each time the fragment returns. Tapping a row
 * calls AppInitializer.initialize, then starts the package's first launcher activity, either after
 * an ad closes or at once. The ad is released in onDestroy.
 */
package com.pm.app.android.pal.messenger.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pm.app.android.pal.messenger.AppInitializer;
import com.pm.app.android.pal.messenger.AppStatistic;
import com.pm.app.android.pal.messenger.R;
import com.pm.app.android.pal.messenger.StatisticStore;
import com.zastra.dc.internal.ads.callback.listener.AdClosedListener;
import com.zastra.dc.internal.service.AdCacheService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatisticFragment extends Fragment {

    /**
     * Null until onCreateView runs, which is why refreshStatistics checks it.
     */
    private StatisticAdapter adapter;
    private RecyclerView recyclerView;
    private View rootView;

    public StatisticFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the inflater does not apply the root's layout_ parameters from XML.
        rootView = inflater.inflate(R.layout.fragment_statistic, null);
        AdCacheService.preload(8);

        initRecyclerView();
        return rootView;
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        adapter = new StatisticAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * This is the only path that fills the list, so rows appear only from onResume on.
     */
    private void refreshStatistics() {
        if (null != adapter) {
            // Clear first: addStatistics appends and sums over the whole list, so without it rows
            // would double and totals would be inflated on every resume.
            adapter.clearStatistics();
            adapter.addStatistics(loadStatistics());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshStatistics();
    }

    @Override
    public void onDestroy() {
        AdCacheService.release(8);
        super.onDestroy();
    }

    /**
     * A new store is made per call, and the records are read fresh each time.
     */
    private List<AppStatistic> loadStatistics() {
        return new StatisticStore(getContext()).getAll();
    }

    private static class StatisticViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView appNameView;
        TextView launchPercentView;
        TextView launchTimeView;
        TextView launchCountView;
        View itemRoot;

        /**
         * Looked up once per holder and reused on every bind of that holder.
         */
        private final PackageManager packageManager;
        private final SimpleDateFormat dateFormat;

        public StatisticViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;
            packageManager = itemView.getContext().getPackageManager();
            logoView = itemView.findViewById(R.id.logo);
            appNameView = itemView.findViewById(R.id.app_name);
            launchPercentView = itemView.findViewById(R.id.launch_percent);
            launchTimeView = itemView.findViewById(R.id.launch_time);
            launchCountView = itemView.findViewById(R.id.launch_count);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        /**
         * Label and icon come from the installed package. If it is no longer installed, the error
         * is printed, the package name stands for the label and the icon is cleared.
         */
        void bind(AppStatistic statistic, int totalLaunches) {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(statistic.getPackageName(), PackageManager.GET_META_DATA);
                appNameView.setText(packageManager.getApplicationLabel(applicationInfo));
                logoView.setImageDrawable(packageManager.getApplicationIcon(applicationInfo));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appNameView.setText(statistic.getPackageName());
                logoView.setImageDrawable(null);
            }
            // Zero marks a package that was never launched, as in records inserted by
            // WatchedPackages.initRecords, so the time is left blank.
            if (0L == statistic.getLastLaunchTime()){
                launchTimeView.setText("");
            } else {
                launchTimeView.setText(dateFormat.format(new Date(statistic.getLastLaunchTime())));
            }
            if (totalLaunches != 0){
                // Integer math truncates: 3 launches out of 8 gives 300 / 8 = 37, shown as "37%".
                // So the shares can sum below 100.
                launchPercentView.setText(statistic.getLaunchCount() * 100 / totalLaunches + "%");
            } else {
                // With no launches at all, division is skipped and every row shows 0%.
                launchPercentView.setText("0%");
            }
            // Appending "" passes a String. setText(int) would treat the count as a string
            // resource id.
            launchCountView.setText(statistic.getLaunchCount() + "");
        }

    }

    private static class StatisticAdapter extends RecyclerView.Adapter<StatisticViewHolder> {
        /**
         * Rows in store order; it holds only what the last refresh added.
         */
        List<AppStatistic> statistics;
        /**
         * Sum of launch counts over the list. Each row's percentage is taken against it.
         */
        int totalLaunches;

        public StatisticAdapter() {
            statistics = new ArrayList<>();
        }

        @Override
        public StatisticViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(StatisticViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return statistics.size();
        }

        public void addStatistics(List<AppStatistic> list) {
            statistics.addAll(list);
            // Reset before summing so the total matches the current list, not the previous
            // refresh.
            totalLaunches = 0;
            for (AppStatistic statistic : statistics) {
                totalLaunches += statistic.getLaunchCount();
            }
        }

        public void clearStatistics() {
            statistics.clear();
        }

        public StatisticViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // The inflater attaches no parent, as in onCreateView.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistic, null);
            return new StatisticViewHolder(itemView);
        }

        public void bindItemViewHolder(StatisticViewHolder holder, final int position) {
            holder.bind(statistics.get(position), totalLaunches);
            // A fresh listener per bind keeps a recycled row tied to its new position.
            holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The package is read from the list when the tap happens, using the position
                    // captured at bind.
                    final String packageName = statistics.get(position).getPackageName();
                    // Initialization runs before either launch path below.
                    AppInitializer.initialize(view.getContext());

                    // Launch the app after the ad closes, or right away when no ad is shown
                    if (!AdCacheService.show(8, view.getContext(), new AdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            launchApp(view.getContext(), packageName);
                            AdCacheService.release(8);
                            AdCacheService.preload(8);
                        }
                    })) {

                        // This runs when show returns false, so the app still starts without an
                        // ad.
                        launchApp(view.getContext(), packageName);
                    }
                }
            });
        }
    }

    public static Fragment newInstance() {
        return new StatisticFragment();
    }

    /**
     * Starts a package's launcher activity. If the package is not installed, it has no launcher
     * activity or the start fails, the error is printed and nothing opens.
     */
    public static void launchApp(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // packageInfo stays null here, so the launch below is skipped.
            e.printStackTrace();
        }
        if (packageInfo != null) {
            // This query lists only launcher entry points within this one package.
            final Intent queryIntent = new Intent(Intent.ACTION_MAIN, null);

            queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            queryIntent.setPackage(packageInfo.packageName);

            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(queryIntent, 0);
            try {
                // Only the first launcher activity is used; an empty list ends up in the catch
                ResolveInfo resolveInfo = resolveInfos.iterator().next();
                if (null != resolveInfo) {
                    String activityPackageName = resolveInfo.activityInfo.packageName;
                    String className = resolveInfo.activityInfo.name;
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(new ComponentName(activityPackageName, className));
                    // NEW_TASK lets the start work from any Context, not only an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}

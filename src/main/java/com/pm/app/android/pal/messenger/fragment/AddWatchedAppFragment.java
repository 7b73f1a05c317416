/*
 * Shows a three-column grid of apps taken from resources, and a tap opens the chosen entry in
 * MmAppActivity with its URL, label and logo. onCreate fills three static arrays from resources,
 * and the grid adapter reads them by the same position. So app_urls and app_logos must have at
 * least as many entries as app_labels, or a tap or bind goes out of bounds. Ads are preloaded with
 * argument 8 on create and again after each shown ad closes.
 */
package com.pm.app.android.pal.messenger.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pm.app.android.pal.messenger.MmAppActivity;
import com.pm.app.android.pal.messenger.R;
import com.zastra.dc.internal.ads.callback.listener.AdClosedListener;
import com.zastra.dc.internal.service.AdCacheService;

public class AddWatchedAppFragment extends Fragment {
    /**
     * Static arrays are shared by every instance and rewritten on each onCreate; the adapter and
     * click listeners read them at bind and click time.
     */
    public static int[] logoResIds;
    public static String[] appLabels;
    public static String[] appUrls;

    public static Fragment newInstance() {
        return new AddWatchedAppFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdCacheService.preload(8);
        appLabels = getContext().getResources().getStringArray(R.array.app_labels);
        appUrls = getContext().getResources().getStringArray(R.array.app_urls);
        // A TypedArray is needed because the logos are drawable references, not plain strings or
        // ints.
        TypedArray array = getContext().getResources().obtainTypedArray(R.array.app_logos);
        logoResIds = new int[array.length()];
        for (int index = 0; index < array.length(); ++index){
            // An entry that is not a resource reference falls back to a fixed mipmap.
            logoResIds[index] = array.getResourceId(index, R.mipmap.fp_facebook);
        }
        // Recycle only after every id has been copied out, since the TypedArray cannot be read
        // afterwards.
        array.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid is built in code, so the passed inflater is not used for the root view.
        GridView gridView = new GridView(container.getContext());
        gridView.setNumColumns(3);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return appLabels.length;
            }

            @Override
            public Object getItem(int position) {
                return appLabels[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused, and only a new one is inflated.
                if (null == convertView){
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_watched_app, parent, false);
                }
                ImageView logo = convertView.findViewById(R.id.logo);
                TextView name = convertView.findViewById(R.id.app_name);

                logo.setImageResource(logoResIds[position]);
                name.setText(appLabels[position]);
                // The listener is set again on every bind, so a reused cell opens the entry for
                // its current position, not an earlier one.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Open the app after the ad closes, or right away when no ad is shown
                        if (!AdCacheService.show(8, view.getContext(), new AdClosedListener() {
                            @Override
                            public void onAdClosed() {
                                // The tapped app opens only once the ad closes; releasing and
                                // preloading again readies an ad for the next tap.
                                MmAppActivity.start(view.getContext(), appUrls[position], appLabels[position], logoResIds[position]);
                                AdCacheService.release(8);
                                AdCacheService.preload(8);
                            }
                        })) {
                            // This runs when show returns false, so the app still opens without an
                            // ad.
                            MmAppActivity.start(view.getContext(), appUrls[position], appLabels[position], logoResIds[position]);
                        }
                    }
                });
                return convertView;
            }
        });
        return gridView;
    }
}

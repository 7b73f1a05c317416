/*
 * Robolectric test that follows a web-app tile from MainActivity's second page into MmAppActivity.
 * It checks the grid's column count and tile order. A tap must start MmAppActivity with the tile's
 * url, label and logo extras. The started activity must load that URL with JavaScript on, a
 * WebViewClient set, the label as its title and an action bar present.
 */
package com.pm.app.android.pal.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebAppTest {

    @Test
    public void tappingATileOpensThatWebAppInTheApp() {
        Application context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Lets the grid finish laying out its tiles before its children are counted.
        shadowOf(context.getMainLooper()).idle();
        GridView grid = (GridView) main.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(3, grid.getNumColumns());
        String[] labels = {"Facebook", "Messenger", "WhatsApp", "Telegram", "Twitter", "Skype"};
        assertEquals(labels.length, grid.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) grid.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }

        // Index 3 is the fourth tile, Telegram in the order above.
        grid.getChildAt(3).performClick();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(MmAppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://web.telegram.org", started.getStringExtra("url"));
        assertEquals("Telegram", started.getStringExtra("label"));
        assertEquals(R.mipmap.fp_telegram, started.getIntExtra("logo", 0));

        // The captured intent is replayed as it is, so onCreate receives the same extras the tap
        // put in.
        Activity web = Robolectric.buildActivity(MmAppActivity.class, started).setup().get();
        // MmAppActivity sets the WebView itself as its content, so it is the first child of the
        // content frame.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://web.telegram.org", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(webView).getWebViewClient());
        assertEquals("Telegram", web.getTitle().toString());
        assertNotNull(web.getActionBar());
    }
}

/*
 * Stand-in for the ad SDK's listener, which can't be had here: called when a shown ad closes.
 */
package com.zastra.dc.internal.ads.callback.listener;

public interface AdClosedListener {
    void onAdClosed();
}

/*
 * Stand-in for the ad SDK's ad cache, which can't be had here. It remembers which slots are
 * preloaded; showing a preloaded slot shows nothing and reports the ad closed at once.
 */
package com.zastra.dc.internal.service;

import android.content.Context;

import com.zastra.dc.internal.ads.callback.listener.AdClosedListener;

import java.util.HashSet;
import java.util.Set;

public class AdCacheService {
    private static final Set<Integer> preloadedSlots = new HashSet<>();

    public static void preload(int slot) {
        preloadedSlots.add(slot);
    }

    // Returns false when the slot holds no ad, so the caller goes on without one
    public static boolean show(int slot, Context context, AdClosedListener listener) {
        if (!preloadedSlots.contains(slot)) {
            return false;
        }
        listener.onAdClosed();
        return true;
    }

    public static void release(int slot) {
        preloadedSlots.remove(slot);
    }
}

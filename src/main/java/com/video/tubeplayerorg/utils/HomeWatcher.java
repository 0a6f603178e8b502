/*
 * Registers one receiver for ACTION_CLOSE_SYSTEM_DIALOGS on the given context and maps the
 * broadcast's reason extra to the two listener calls; any other reason is ignored. The listener
 * has to be set before startWatch. stopWatch belongs only after startWatch, since unregistering a
 * receiver that isn't registered throws.
 */
package com.video.tubeplayerorg.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener of the home key (onHomePressed) and the recent apps key (onHomeLongPressed),
 * which the system announces by closing its dialogs.
 */
public class HomeWatcher {

    /**
     * Key of the extra in which the system names why its dialogs closed.
     */
    static final String REASON = "reason";
    static final String REASON_HOME_KEY = "homekey";
    static final String REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private OnHomePressedListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(REASON);
            // The string is compared first, so a missing extra, a null reason, matches neither
            // branch.
            if (REASON_HOME_KEY.equals(reason)) {
                listener.onHomePressed();
            } else if (REASON_RECENT_APPS.equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // Registered at runtime, so broadcasts arrive only between startWatch and stopWatch.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        context.unregisterReceiver(receiver);
    }
}

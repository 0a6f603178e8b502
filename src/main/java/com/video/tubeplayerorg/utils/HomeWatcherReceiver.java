package com.video.tubeplayerorg.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relays the home key, announced by the system closing its dialogs, as the local "home_pressed"
 * broadcast.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the home key is relayed. Recent apps and other reasons are ignored.
        if (HomeWatcher.REASON_HOME_KEY.equals(intent.getStringExtra(HomeWatcher.REASON))) {
            context.sendBroadcast(new Intent("home_pressed"));
        }
    }
}

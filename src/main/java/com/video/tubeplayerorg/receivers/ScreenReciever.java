/*
 * Listens for screen on and off system broadcasts and, on screen off, sends the app-defined
 * "screen_off" broadcast so other receivers can react; screen on is only logged.
 */
package com.video.tubeplayerorg.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("MyDebug16", "ACTION_SCREEN onReceive");

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.d("MyDebug16", "ACTION_SCREEN_OFF");

            // The intent carries no extras, so listeners get only the action string.
            Intent localIntent = new Intent("screen_off");
            context.sendBroadcast(localIntent);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Log.d("MyDebug16", "ACTION_SCREEN_ON");
        }
    }
}

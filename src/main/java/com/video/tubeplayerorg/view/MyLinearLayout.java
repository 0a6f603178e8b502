/*
 * A LinearLayout that logs every key event it dispatches and turns each back-key release into a
 * broadcast with action "back_pressed", sent through the context it was built with. All keys, back
 * included, then go to LinearLayout's own dispatch, and its result is returned.
 */
package com.video.tubeplayerorg.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout{

    /**
     * The context this instance was built with.
     */
    public Context c;

    public MyLinearLayout(Context context) {
        super(context);
        // Kept so dispatchKeyEvent can send its broadcast.
        c = context;
        Log.d("MyDebug14","MyLinearLayout");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("MyDebug14","dispatchKeyEvent - "+event.getKeyCode());
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("MyDebug14","KEYCODE_BACK");
            // Broadcasts once a press, on the key's release; the key still goes on to normal
            // dispatch.
            Intent i=new Intent("back_pressed");
            if (event.getAction() == KeyEvent.ACTION_UP) c.sendBroadcast(i);
            return super.dispatchKeyEvent(event);
        } else if(event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            // Home and menu are only logged; otherwise they take the same path as any other key.
            Log.d("MyDebug14","KEYCODE_HOME");

            return super.dispatchKeyEvent(event);
        }
        else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            Log.d("MyDebug14","KEYCODE_MENU");

            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

}

package com.video.tubeplayerorg.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout{

    /**
     * Holds the context of the most recently built instance, shared by every instance; each
     * constructor call overwrites it.
     */
    public static Context c;

    public MyLinearLayout(Context context) {
        super(context);
        c = context;
        Log.d("MyDebug14","MyLinearLayout");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("MyDebug14","dispatchKeyEvent - "+event.getKeyCode());
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("MyDebug14","KEYCODE_BACK");
            // No key-action check here, so one press broadcasts twice, on down and on up; the key
            // still goes on to normal dispatch.
            Intent i=new Intent("back_pressed");
            c.sendBroadcast(i);
            return super.dispatchKeyEvent(event);
        } else if(event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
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

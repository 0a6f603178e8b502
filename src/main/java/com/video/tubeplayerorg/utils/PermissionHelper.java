package com.video.tubeplayerorg.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks the storage write permission and requests it when missing.
 */
public class PermissionHelper {

    /**
     * Request code that the activity's onRequestPermissionsResult receives with the user's answer.
     */
    public static final int PERMISSION_WRITE_STORAGE = 778;

    /**
     * True when writing to storage is granted; otherwise asks the user for it and returns false.
     */
    public static boolean checkStoragePermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous. False means the answer isn't known yet and arrives later
        // under PERMISSION_WRITE_STORAGE.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_STORAGE);
        return false;
    }
}

/*
 * Builds a list with one row per name in the public Downloads directory, without sorting or
 * filtering.
 */
package com.video.tubeplayerorg.download;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;

/**
 * Lists the names of the files in the public Downloads folder.
 */
public class DownloadActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list();
        // list() returns null when the folder is missing or can't be read; an empty array then
        // gives an empty list instead of a failing adapter.
        if (files == null) {
            files = new String[0];
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files));
    }
}

/*
 * Extends ArrayAdapter over the platform's two-line row. The base class creates or reuses each
 * row, and getView then overwrites both text lines from the item.
 */
package com.video.tubeplayerorg.info_list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.video.tubeplayerorg.extractor.stream_info.StreamPreviewInfo;

/**
 * One row a video: its title, and its uploader below.
 */
public class InfoListAdapter extends ArrayAdapter<StreamPreviewInfo> {

    public InfoListAdapter(Context context) {
        // text1 is the field the base class fills from the item's toString; getView replaces that
        // text with the title.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates simple_list_item_2 or reuses convertView, so only the two texts
        // need setting.
        View view = super.getView(position, convertView, parent);
        StreamPreviewInfo item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.title);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.uploader);
        return view;
    }
}

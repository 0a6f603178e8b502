/*
 * Reads the default playlist from Playlist into an InfoListAdapter and rebuilds the rows after
 * each removal. The static active flag tracks whether this screen is in the foreground.
 */
package com.video.tubeplayerorg;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.video.tubeplayerorg.extractor.stream_info.StreamPreviewInfo;
import com.video.tubeplayerorg.info_list.InfoListAdapter;
import com.video.tubeplayerorg.playlist.Playlist;
import com.video.tubeplayerorg.search_fragment.SearchInfoItemFragment;

import java.util.List;

/**
 * Lists the favourites playlist. A tap plays the list in the floating player from that video; a
 * long press removes the video.
 */
public class ActivityFavorites extends ListActivity {

    /**
     * True only between onResume and onPause; it is static, so isActive can report it without a
     * reference to the activity.
     */
    public static boolean active = false;

    private final Playlist pl = new Playlist();
    private InfoListAdapter infoListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoListAdapter = new InfoListAdapter(this);
        setListAdapter(infoListAdapter);
        show_favorites();
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Deletes by the video's id, then reloads the whole list so row positions match
                // the stored playlist again.
                pl.delete_from(infoListAdapter.getItem(position).id, Playlist.default_pl);
                show_favorites();
                return true;
            }
        });
    }

    public static boolean isActive() {
        return active;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Passes the default playlist's name, so the floating player is started from the
        // favourites list rather than from a search page.
        SearchInfoItemFragment.startFloater(this, infoListAdapter.getItem(position), Playlist.default_pl);
    }

    private void show_favorites() {
        // Cleared first so that a reload doesn't append to the old rows.
        infoListAdapter.clear();
        List<StreamPreviewInfo> favorites = pl.playlist(Playlist.default_pl);
        // A null playlist leaves the list empty.
        if (favorites != null) {
            infoListAdapter.addAll(favorites);
        }
    }
}

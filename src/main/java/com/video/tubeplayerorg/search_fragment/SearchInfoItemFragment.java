/*
 * Registers itself as the one SearchWorker listener. Each search's results replace the list and
 * hide MainActivity's no-connection background, while a failure shows it. A tap takes one of two
 * routes, chosen by SharedPreferencesUtils.isFloat. The first stores the current results as a
 * playlist and starts the floating player service. The second asks StreamInfoWorker for the
 * video's streams and starts FloaterService with the first stream's URL. The search box lives in
 * MainActivity's toolbar menu and saves each submitted query in the last_query preferences before
 * it searches from page 0.
 */
package com.video.tubeplayerorg.search_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.video.tubeplayerorg.FloaterService;
import com.video.tubeplayerorg.MainActivity;
import com.video.tubeplayerorg.R;
import com.video.tubeplayerorg.detail.StreamInfoWorker;
import com.video.tubeplayerorg.extractor.TubeMate;
import com.video.tubeplayerorg.extractor.stream_info.StreamInfo;
import com.video.tubeplayerorg.extractor.stream_info.StreamPreviewInfo;
import com.video.tubeplayerorg.floater.FolaterService;
import com.video.tubeplayerorg.info_list.InfoListAdapter;
import com.video.tubeplayerorg.playlist.Playlist;
import com.video.tubeplayerorg.utils.SharedPreferencesUtils;

import java.util.List;

/**
 * The search results of MainActivity. A tap plays the video in the floating or the classic
 * player, as use_floating_window says; a long press adds it to the favourites.
 */
public class SearchInfoItemFragment extends ListFragment implements SearchWorker.SearchWorkerResultListener {

    /**
     * Name of the private preferences file that holds the last query and the float flag.
     */
    static final String PREFS_NAME = "last_query";

    private InfoListAdapter infoListAdapter;
    /**
     * The latest result page as delivered, kept so a tap can store it as a playlist; null until
     * the first result.
     */
    private List<StreamPreviewInfo> results = null;

    /**
     * Plays the video in the floating player, from the stored playlist it belongs to.
     */
    public static void startFloater(Context context, StreamPreviewInfo item, String playlist_name) {
        // Stores float=true in the last_query file; commit writes it synchronously, before the
        // service is started.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("float", true).commit();
        Intent intent = new Intent(context, FolaterService.class);
        intent.putExtra("VIDEO_URL", item.webpage_url);
        intent.putExtra("VIDEO_ID", item.id);
        // The id is the index of the service named Youtube in TubeMate, 0 with its single entry.
        intent.putExtra("ServiceId", TubeMate.getIdOfService("Youtube"));
        // The playlist is passed by name, and its contents are whatever was stored under that name
        // before this call.
        intent.putExtra("playlist_name", playlist_name);
        context.startService(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoListAdapter = new InfoListAdapter(getActivity());
        setListAdapter(infoListAdapter);
        // Replaces any earlier listener on the shared SearchWorker, so the most recently created
        // fragment takes every later result.
        SearchWorker.getInstance().setSearchWorkerResultListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Adds to the default playlist, the one ActivityFavorites lists.
                new Playlist().add_to(infoListAdapter.getItem(position), Playlist.default_pl);
                return true;
            }
        });
    }

    @Override
    public void onResult(List<StreamPreviewInfo> result) {
        results = result;
        infoListAdapter.clear();
        // The adapter gets the same items in the same order as results, so the playlist stored on
        // a tap matches the rows shown.
        infoListAdapter.addAll(result);
        // bgView is a static view of MainActivity; hiding it leaves the list in view.
        MainActivity.bgView.setVisibility(View.GONE);
    }

    @Override
    public void onError(Exception e) {
        // Only the background changes, and the previous results stay in the list.
        MainActivity.bgView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        StreamPreviewInfo item = infoListAdapter.getItem(position);
        // A positive isFloat picks the floating player; zero or less falls through to the stream
        // lookup below.
        if (SharedPreferencesUtils.isFloat(getActivity()) > 0) {
            // Saves the whole current result page under playlist_video_result, so the floating
            // player has the list the tapped video came from.
            new Playlist().new_playlist(results, Playlist.playlist_video_result);
            startFloater(getActivity(), item, Playlist.playlist_video_result);
            return;
        }
        // Kept in a final local so the listener, which runs later on the main thread, can start
        // the service.
        final Context context = getActivity();
        StreamInfoWorker siw = StreamInfoWorker.getInstance();
        // The listener is set again on every tap; if a second tap comes before the first answer,
        // both lookups report to the newer listener.
        siw.setOnStreamInfoReceivedListener(new StreamInfoWorker.OnStreamInfoReceivedListener() {
            @Override
            public void onReceive(StreamInfo info) {
                Intent intent = new Intent(context, FloaterService.class);
                // Takes the first stream in the list, in whatever order the streams JSON gave
                // them.
                intent.putExtra(FloaterService.STREAM_URL, info.video_streams.get(0).url);
                context.startService(intent);
            }

            @Override
            public void onError(int messageId) {
            }

            @Override
            public void onReCaptchaException() {
            }

            @Override
            public void onBlockedByGemaError() {
            }

            @Override
            public void onContentErrorWithMessage(int messageId) {
            }

            @Override
            public void onContentError() {
            }
        });
        siw.search(TubeMate.getIdOfService("Youtube"), item.webpage_url, getActivity());
    }

    /**
     * MainActivity calls this from its own onCreateOptionsMenu, so the fragment asks for no menu
     * of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Added at runtime with no id, so callers reach it by its position in the menu.
        MenuItem item = menu.add(R.string.search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        SearchView searchView = new SearchView(getActivity());
        item.setActionView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Saved before the search starts, so the query is stored even when the search
                // fails.
                getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("query", query).commit();
                // Every submitted query fetches page 0, and its result comes back through
                // onResult.
                SearchWorker.getInstance().search(TubeMate.getIdOfService("Youtube"), query, 0, getActivity());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling; a search
                // runs only on submit.
                return false;
            }
        });
    }
}

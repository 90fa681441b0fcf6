package com.fenvalor.pro.portasound;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fenvalor.pro.pager.adapter.SearchListAdapter;
import com.fenvalor.pro.util.MediaItem;

import java.util.ArrayList;

/**
 * Searches a Portasound source for songs. Executed with the query, the page (from 1) and the page
 * size; appends that page's songs to the list.
 */
public class PortasoundSearchProvider extends AsyncTask<String, Void, ArrayList<MediaItem>> {
    private final ArrayList<MediaItem> _mediaList;
    private final SearchListAdapter _listAdapter;
    private final ProgressBar _progressBar;
    private final String _source;

    public PortasoundSearchProvider(ArrayList<MediaItem> mediaList, SearchListAdapter listAdapter,
                                    ProgressBar progressBar, String source, Context context) {
        _mediaList = mediaList;
        _listAdapter = listAdapter;
        _progressBar = progressBar;
        _source = source;
    }

    @Override
    protected ArrayList<MediaItem> doInBackground(String... params) {
        return PortasoundClient.getJson(new ArrayList<MediaItem>(), new TypeReference<ArrayList<MediaItem>>() {},
                "search", "source", _source, "query", params[0], "page", params[1], "size", params[2]);
    }

    @Override
    protected void onPostExecute(ArrayList<MediaItem> songs) {
        // An empty page adds nothing, so the list is not laid out again to ask for the next one.
        if (!songs.isEmpty()) {
            _mediaList.addAll(songs);
            _listAdapter.notifyDataSetChanged();
        }
        _progressBar.setVisibility(View.INVISIBLE);
    }
}

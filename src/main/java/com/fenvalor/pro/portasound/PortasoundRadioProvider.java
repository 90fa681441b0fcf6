/*
 * Runs one radio query against a chosen Portasound source off the main thread and merges the
 * result into a list the caller owns. onPostExecute, on the main thread, appends the stations
 * before it calls the callback, so the callback always sees the list already extended.
 */
package com.fenvalor.pro.portasound;

import android.os.AsyncTask;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fenvalor.pro.contract.IOnCompleteAsyncAction;
import com.fenvalor.pro.util.MediaItem;

import java.util.ArrayList;

/**
 * Searches a Portasound source for radio stations. Executed with the query; appends the stations
 * to the list and then reports completion.
 */
public class PortasoundRadioProvider extends AsyncTask<String, Void, ArrayList<MediaItem>> {
    private final ArrayList<MediaItem> _mediaList;
    private final IOnCompleteAsyncAction _onComplete;
    private final String _source;

    public PortasoundRadioProvider(ArrayList<MediaItem> mediaList, IOnCompleteAsyncAction onComplete, String source) {
        _mediaList = mediaList;
        _onComplete = onComplete;
        _source = source;
    }

    @Override
    protected ArrayList<MediaItem> doInBackground(String... params) {
        // A failed request or an unreadable answer gives the empty fallback, so completion is
        // still reported, with nothing added.
        return PortasoundClient.getJson(new ArrayList<MediaItem>(), new TypeReference<ArrayList<MediaItem>>() {},
                "radio", "source", _source, "query", params[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<MediaItem> stations) {
        _mediaList.addAll(stations);
        _onComplete.OnCompleteAsyncAction();
    }
}

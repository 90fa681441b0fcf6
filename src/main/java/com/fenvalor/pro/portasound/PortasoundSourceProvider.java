package com.fenvalor.pro.portasound;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fenvalor.pro.pager.ISourceListUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the names of the sources that the Portasound server serves, adds them to the given list
 * and hands that list to its user.
 */
public class PortasoundSourceProvider extends AsyncTask<Void, Void, List<String>> {
    private final List<String> _sourceList;
    private final ProgressBar _progressBar;
    private final ISourceListUser _sourceListUser;

    public PortasoundSourceProvider(List<String> sourceList, ProgressBar progressBar, ISourceListUser sourceListUser) {
        _sourceList = sourceList;
        _progressBar = progressBar;
        _sourceListUser = sourceListUser;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        return PortasoundClient.getJson(new ArrayList<String>(), new TypeReference<List<String>>() {}, "sources");
    }

    @Override
    protected void onPostExecute(List<String> sources) {
        _sourceList.addAll(sources);
        _sourceListUser.setSourceList(_sourceList);
        _progressBar.setVisibility(View.INVISIBLE);
    }
}

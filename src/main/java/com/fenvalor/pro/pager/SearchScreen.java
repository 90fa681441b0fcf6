/*
 * Searches media through Portasound providers for a logged-on user, shows results in a paged list
 * and starts playback of a tapped item. doSearch resets the page, replaces the result list and
 * adapter, then calls getResultFromPortaSound, which passes the list, adapter and progress bar to
 * PortasoundSearchProvider. Scrolling to the end of a full page calls getResultFromPortaSound
 * again for the next page. _flag_loading is shared by the scroll listener, which sets it, and the
 * adapter's data observer, which clears it.
 */
package com.fenvalor.pro.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenvalor.pro.Activity.AnalyticsApplication;
import com.fenvalor.pro.Activity.MainActivity;
import com.fenvalor.pro.R;
import com.fenvalor.pro.pager.adapter.SearchListAdapter;
import com.fenvalor.pro.portasound.PortasoundSearchProvider;
import com.fenvalor.pro.portasound.PortasoundSourceProvider;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;

import java.util.ArrayList;
import java.util.List;

public class SearchScreen extends Fragment implements ISourceListUser {
    private Button _btnDoSearch;
    private AutoCompleteTextView _searchTextBox;
    private ListView _mediaListView;
    private SearchListAdapter _listAdapter;
    private ArrayList<MediaItem> _mediaList;
    private ProgressBar _progressBar;
    /**
     * Set while a next-page request is pending, so the scroll listener requests each page once.
     */
    private boolean _flag_loading;
    private Tracker _tracker;
    private String _searchText;
    private View _android;
    /**
     * The page number of the next request, starting at 1; getResultFromPortaSound advances it
     * after each request.
     */
    private int _currentPage = 1;
    /**
     * Also the scroll threshold: a list with fewer than 50 items never loads another page.
     */
    private final int sizeOfPage = 50;
    private List<String> _sourceList = new ArrayList<>();

    public SearchScreen() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _android = inflater.inflate(R.layout.fragment_searchlist, container, false);
        _mediaListView = (ListView) _android.findViewById(R.id.listSearch);
        _progressBar = (ProgressBar) _android.findViewById(R.id.progressBar);
        _searchTextBox = (AutoCompleteTextView) _android.findViewById(R.id.textSearch);
        _btnDoSearch = (Button) _android.findViewById(R.id.btnDoSearch);
        _mediaListView.bringToFront();
        // Keeps the instance, so a retained fragment already has its results when the view is
        // rebuilt.
        this.setRetainInstance(true);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        // Assumes the application object is an AnalyticsApplication.
        _tracker = application.getDefaultTracker();
        if (savedInstanceState != null) {
            // A retained instance keeps its results, page and query.
            if (_mediaList == null)
                _mediaList = new ArrayList<>();
            updateSources();
        } else {
            _mediaList = new ArrayList<>();
            updateSources();
        }
        setListeners();
        // An adapter must exist before any search, because the provider receives _listAdapter.
        setListItems();
        return _android;
    }

    public void updateListView() {
        _listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Searching requires a logged-on user; otherwise only a toast is shown. A new search sends the
     * query text as the analytics action, resets to page 1 and shows a new empty list before
     * fetching, so the list that the player holds stays as it was.
     */
    public void doSearch(String text) {
        boolean isLogged = MainActivity.IsUserLoggedOn();
        if (isLogged) {
            _progressBar.setVisibility(View.VISIBLE);
            _searchTextBox.clearFocus();
            _tracker
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("Search")
                            .setAction(text)
                            .build());
            _currentPage = 1;
            _searchText = text;
            _mediaList = new ArrayList<>();
            // Builds the new adapter before the request, so the provider is given the adapter
            // bound to the new list.
            setListItems();
            getResultFromPortaSound();
            hideKeyboard();
        } else {
            Toast toast = Toast.makeText(getContext(), R.string.register_or_sign_in, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    private void updateSources() {
        new PortasoundSourceProvider(_sourceList, _progressBar, this).execute();
    }

    /**
     * Arguments are passed as strings in the order text, page, page size. After the request
     * starts, the page advances. For example, the first search requests page 1 and leaves
     * _currentPage at 2 for the next scroll load.
     */
    private void getResultFromPortaSound() {
        // Uses the same source selection as the radio screen: every listed source, stopping once a
        // fixed source is set, or only the fixed one.
        if (PlayerConstants.SOURCE.isEmpty()) {
            for (String src : _sourceList) {
                new PortasoundSearchProvider(_mediaList, _listAdapter, _progressBar, src, getContext()).execute(_searchText, String.valueOf(_currentPage), String.valueOf(sizeOfPage));
                if (!PlayerConstants.SOURCE.isEmpty()) {
                    break;
                }
            }
        } else {
            new PortasoundSearchProvider(_mediaList, _listAdapter, _progressBar, PlayerConstants.SOURCE, getContext()).execute(_searchText, String.valueOf(_currentPage), String.valueOf(sizeOfPage));
        }
        _currentPage++;
    }

    public void hideKeyboard() {

        // getContext is null once the fragment is detached, so nothing is done then.
        if (getContext() != null) {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the fragment's root view window to close the soft keyboard.
            inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    private void setListeners() {
        _mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View item,
                                    int position, long id) {
                // Hands the player the result list by reference, with the tapped position as the
                // track index, before posting the message the handler reacts to.
                PlayerConstants.SONGS_LIST = _mediaList;
                PlayerConstants.SONG_PAUSED = false;
                PlayerConstants.SONG_NUMBER = position;
                PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER
                        .obtainMessage());
                MainActivity.updateUI();
                MainActivity.changeButton();
                // Redraws the rows after the track change; this also fires the data observer,
                // which clears _flag_loading.
                _listAdapter.notifyDataSetChanged();
            }
        });

        _mediaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of a full list is reached
                if (totalItemCount >= sizeOfPage && (firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0) {
                    // Guards against onScroll firing repeatedly at the bottom. The flag is
                    // cleared when the list changes, as when the page arrives.
                    if (!_flag_loading) {
                        _flag_loading = true;
                        // For example, with 50 items, first visible 42 and 8 visible, 42 + 8 = 50
                        // reaches the end, so page 2 is requested once.
                        getResultFromPortaSound();

                    }
                }
            }
        });

        // The button and the Enter key both run doSearch with the box's current text.
        _btnDoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch(_searchTextBox.getText().toString());
            }
        });

        _searchTextBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // Enter is consumed on both down and up, but only key down searches.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            doSearch(_searchTextBox.getText().toString());
                        }
                        return true;
                }
                return false;
            }
        });
        _searchTextBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Menu bars are hidden while typing and shown again when the box loses focus.
                if (hasFocus)
                    MainActivity.hideMenuBars();
                else
                    MainActivity.showMenuBars();
            }
        });

    }

    private void setListItems() {
        // A new adapter is bound to the current _mediaList, since doSearch replaces the list
        // object.
        _listAdapter = new SearchListAdapter(_android.getContext(),
                R.layout.radio_list, _mediaList);
        // Any data change on this adapter, such as the provider adding a page, clears the loading
        // flag so the next page can be requested.
        _listAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                _flag_loading = false;
            }
        });
        _mediaListView.setAdapter(_listAdapter);
        _mediaListView.setFastScrollEnabled(false);
        try {
            // Scrolls to the player's current index, which either screen may have set for its own
            // list; any exception from this is ignored.
            _mediaListView.setSelection(PlayerConstants.SONG_NUMBER);
        } catch (Exception ex) {

        }
    }

    @Override
    public void setSourceList(List<String> sourcelist) {
        // Replaces the reference, so later requests iterate over the list given here.
        _sourceList = sourcelist;
    }


}

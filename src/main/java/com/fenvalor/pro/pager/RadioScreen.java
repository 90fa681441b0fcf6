/*
 * Shows internet radio stations for a country or search text in a list, lets the user start one,
 * and caches station artwork. onCreateView builds the view, asks PortasoundSourceProvider for the
 * sources, and either restores the saved stations or runs getRadio with an empty query. getRadio
 * replaces the shared _mediaList and starts one PortasoundRadioProvider per source, or only the
 * fixed PlayerConstants.SOURCE. OnCompleteAsyncAction then rebinds the adapter and fetches images,
 * and OnImageDownloadCompleteHandler redraws the rows. The fields below are static so that the
 * static helpers can reach them, and each call to onCreateView overwrites them.
 */
package com.fenvalor.pro.pager;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.fenvalor.pro.Activity.MainActivity;
import com.fenvalor.pro.R;
import com.fenvalor.pro.contract.IOnCompleteAsyncAction;
import com.fenvalor.pro.contract.IOnMediaItemUpdateAction;
import com.fenvalor.pro.pager.adapter.RadioListAdapter;
import com.fenvalor.pro.portasound.PortasoundRadioProvider;
import com.fenvalor.pro.portasound.PortasoundSourceProvider;
import com.fenvalor.pro.tasks.DownloadImageTask;
import com.fenvalor.pro.tasks.MediaListWriterTask;
import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;
import com.fenvalor.pro.util.UtilFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RadioScreen extends Fragment implements IOnCompleteAsyncAction, IOnMediaItemUpdateAction, ISourceListUser {
    /**
     * Holds the latest list view; setListItems rebinds it whenever _mediaList is replaced.
     */
    private static ListView _mediaListView;
    private static RadioListAdapter _listAdapter;
    /**
     * Holds the stations on screen; getRadio replaces this list object instead of clearing it, so
     * a list already handed to the player is left unchanged.
     */
    private static ArrayList<MediaItem> _mediaList;
    private static View _android;
    private static AutoCompleteTextView _textSearch;
    private Spinner _spinnerCountry;
    private Spinner _spinnerGenre;
    private ProgressBar _progressBar;
    /**
     * Source names for the radio providers; setSourceList can replace this reference with the
     * provider's list.
     */
    private List<String> _sourceList = new ArrayList<>();

    public RadioScreen() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        _android = inflater.inflate(R.layout.fragment_radiolist, container, false);
        _mediaListView = (ListView) _android.findViewById(R.id.listRadio);
        _progressBar = (ProgressBar) _android.findViewById(R.id.progressBar);
        _mediaListView.bringToFront();
        _mediaList = new ArrayList<>();
        // Keeps this fragment instance, and its non-static fields such as _sourceList, across
        // configuration changes.
        this.setRetainInstance(true);

        _textSearch = (AutoCompleteTextView) _android.findViewById(R.id.textSearch);
        // The spinner must exist before any search, because getRadioBySpinnerSelect reads its
        // selected item.
        initSpinner();
        if (savedInstanceState != null) {
            updateSources();
            try {
                // Reads back the list stored under "radioList" by onSaveInstanceState.
                _mediaList = (ArrayList<MediaItem>) savedInstanceState.getSerializable("radioList");
                // An empty saved list starts a new device-country load, while a non-empty one is
                // shown as it is, with no network call.
                if (_mediaList != null && _mediaList.size() == 0)
                    getRadio("");
                else {
                    setListItems();
                }
            } catch (Exception e) {
            }
        } else {
            updateSources();
            getRadio("");
        }
        // Listeners are attached after the list view and search box have been looked up, since
        // both are used here.
        setListeners();
        return _android;
    }

    public void updateListView() {
        // Redraws rows from the current adapter; it needs setListItems to have run at least once.
        _listAdapter.notifyDataSetChanged();
    }

    private void updateSources() {
        // Passes the list and this fragment to the provider, which runs asynchronously, so
        // _sourceList may still be empty when getRadio reads it right after.
        new PortasoundSourceProvider(_sourceList, _progressBar, this).execute();
    }

    private static void writeFavorites() {
        // Writes the stations on screen to the radios JSON file on external storage in the
        // background.
        new MediaListWriterTask(ExternalStorage.RADIOS_JSON_FILEPATH).execute(_mediaList);
    }

    /**
     * Shows a new empty list before any provider starts appending, so old and new stations never
     * mix and the list that the player holds stays as it was. An empty query falls back to the
     * device country's English name, e.g. "France" for an fr_FR locale, which matches the
     * spinner's English names.
     */
    private void getRadio(String query) {
        _progressBar.setVisibility(View.VISIBLE);
        _mediaList = new ArrayList<>();
        if (_listAdapter != null) {
            // Rebinds only when an adapter already exists, so the first load does not bind before
            // the view is ready.
            setListItems();
        }
        String currentLocale;
        if (query.length() == 0) {
            // Default to the country of the device locale
            Resources res = _android.getContext().getResources();
            Configuration conf = res.getConfiguration();
            currentLocale = conf.locale.getDisplayCountry(Locale.ENGLISH);
            query = currentLocale;
        }
        // Every provider appends into the shared _mediaList and reports back through
        // OnCompleteAsyncAction. The loop ends as soon as PlayerConstants.SOURCE is set.
        if (PlayerConstants.SOURCE.isEmpty()) {
            for (String src : _sourceList) {
                new PortasoundRadioProvider(_mediaList, this, src).execute(query);
                if (!PlayerConstants.SOURCE.isEmpty()) {
                    break;
                }
            }
        } else {
            // With a fixed source set, only that source is queried.
            new PortasoundRadioProvider(_mediaList, this, PlayerConstants.SOURCE).execute(query);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the list under "radioList", which is the key onCreateView restores from.
        outState.putSerializable("radioList", _mediaList);
        // Each save also writes the current stations to the favorites file.
        writeFavorites();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setListeners() {
        _mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View item,
                                    int position, long id) {
                // Hands the player this list by reference, and the clicked position becomes the
                // track index.
                PlayerConstants.SONGS_LIST = _mediaList;
                PlayerConstants.SONG_PAUSED = false;
                PlayerConstants.SONG_NUMBER = position;
                // Posts an empty message; the handler reads SONGS_LIST and SONG_NUMBER, so both
                // must be set before this.
                PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER
                        .obtainMessage());
                RadioScreen.getMainActivity().updateUI();
                RadioScreen.getMainActivity().changeButton();
                // Dropping focus fires the focus listener, which shows the menu bars again.
                _textSearch.clearFocus();
            }
        });

        _textSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // Enter is consumed on both key down and key up, but only the down event
                        // searches, so one press runs one search.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            getRadioBySpinnerSelect();
                        }
                        return true;
                }
                return false;
            }
        });
    }


    private static void setListItems() {
        // A new adapter is built over the current _mediaList because getRadio replaces the list
        // object, and the old adapter would keep showing the old list.
        _listAdapter = new RadioListAdapter(_android.getContext(),
                R.layout.radio_list, _mediaList);
        _mediaListView.setAdapter(_listAdapter);
        _mediaListView.setFastScrollEnabled(false);
        // Menu bars are hidden while the search box is focused and restored when it loses focus.
        _textSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    RadioScreen.getMainActivity().hideMenuBars();
                } else {
                    RadioScreen.getMainActivity().showMenuBars();
                }
            }
        });
    }

    private void initSpinner() {
        _spinnerCountry = (Spinner) _android.findViewById(R.id.countrySpinner);
        // The first entry, "Country", is the placeholder that getRadioBySpinnerSelect treats as no
        // country chosen.
        String[] countries = new String[]{"Country", "United States",
                "Germany", "Canada", "Finland", "France", "Mexico",
                "United Kingdom", "Italy", "Poland", "Portugal", "Romania",
                "Spain", "Slovenia", "Slovakia", "Sweden", "Serbia", "Japan",
                "Russia", "Ukraine", "Armenia", "Azerbaijan", "Georgia",
                "Kyrgyzstan", "Uzbekistan", "Lesser Antilles", "Anguilla",
                "Antigua and Barbuda", "Aruba", "Bahamas", "Barbados",
                "Belize", "Bermuda", "Cayman Islands", "Costa Rica", "Cuba",
                "Dominica", "Dominican Republic", "El Salvador", "Grenada",
                "Guadeloupe", "Guatemala", "Haiti", "Honduras", "Jamaica",
                "Montserrat", "Netherlands Antilles", "Nicaragua", "Panama",
                "Puerto Rico", "Saint Kitts and Nevis", "Saint Lucia",
                "Trinidad and Tobago", "Virgin Islands (US)", "Argentina",
                "Bolivia", "Brazil", "Chile", "Colombia", "Ecuador",
                "Falkland Islands", "Guyana", "Paraguay", "Peru", "Suriname",
                "Uruguay", "Venezuela", "Albania", "Andorra", "Austria",
                "Belarus", "Belgium", "Bosnia and Herzegovina", "Bulgaria",
                "Croatia", "Czech Republic", "Denmark", "Estonia",
                "Faroe Islands", "Greece", "Hungary", "Iceland", "Ireland",
                "Isle of Man", "Kosovo", "Latvia", "Liechtenstein",
                "Lithuania", "Luxembourg", "Macedonia", "Malta", "Moldova",
                "Monaco", "Montenegro", "Netherlands", "Norway", "San Marino",
                "Switzerland", "Vatican", "Algeria", "Angola", "Benin",
                "Botswana", "Burkina Faso", "Burundi", "Cameroon",
                "Cape Verde", "Central African Rep...", "Chad", "Congo",
                "Djibouti", "DR Congo", "Egypt", "Eritrea", "Ethiopia",
                "Gabon", "Gambia (The)", "Ghana", "Guinea", "Ivory Coast",
                "Kenya", "Lesotho", "Liberia", "Libya", "Madagascar",
                "Malawi", "Mali", "Mauritania", "Mauritius", "Mayotte",
                "Morocco", "Mozambique", "Namibia", "Nigeria", "Reunion Island",
                "Rwanda", "Senegal", "Seychelles", "Sierra Leone", "Somalia",
                "South Africa", "Sudan", "Swaziland", "Tanzania", "Togo",
                "Tunisia", "Uganda", "Western Sahara", "Zambia", "Zimbabwe",
                "Afghanistan", "Bahrain", "Bangladesh", "Bhutan", "Brunei",
                "Cambodia", "China", "Cyprus", "Hong Kong", "India",
                "Indonesia", "Iran", "Iraq", "Israel", "Jordan",
                "Kazakhstan", "Kuwait", "Laos", "Lebanon", "Malaysia",
                "Maldives", "Mongolia", "Myanmar", "Nepal", "North Korea",
                "Oman", "Pakistan", "Palau", "Palestine", "Papua New Guinea",
                "Philippines", "Qatar", "Saudi Arabia", "Singapore",
                "South Korea", "Sri Lanka", "Syria", "Taiwan", "Tajikistan",
                "Thailand", "Turkey", "United Arab Emirates", "Vietnam",
                "Yemen", "American Samoa", "Australia", "Fiji",
                "French West Indies", "Guam", "Kiribati", "Micronesia",
                "Nauru", "New Zealand", "Northern Mariana Is...", "Tonga",
                "Tuvalu", "Vanuatu"};

        ArrayAdapter<String> countriesAdapter = new ArrayAdapter<>(_android.getContext(), R.layout.spinner, countries);
        // Every selection runs a search that combines the typed text and the chosen country.
        _spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getRadioBySpinnerSelect();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        _spinnerCountry.setAdapter(countriesAdapter);
    }

    private void getRadioBySpinnerSelect() {
        String selectedCountry = _spinnerCountry.getSelectedItem().toString();
        String query;
        // The placeholder sends only the typed text; otherwise text and country are joined by a
        // space, e.g. "jazz" and "France" give "jazz France". Empty text with the placeholder
        // gives "", which getRadio turns into the device country.
        if (selectedCountry == "Country") {
            query = _textSearch.getText().toString();
        } else {
            query = _textSearch.getText() + " " + selectedCountry;
        }
        getRadio(query);
    }

    private static MainActivity getMainActivity() {
        // Relies on the view having been inflated with a MainActivity context.
        return ((MainActivity) _android.getContext());
    }

    @Override
    public void OnCompleteAsyncAction() {
        // Runs when a provider reports completion; the adapter is rebuilt over _mediaList, which
        // the providers appended to.
        _progressBar.setVisibility(View.INVISIBLE);
        setListItems();
        for (MediaItem item :
                _mediaList) {
            // Cached images are named after the artist plus ".png", passed through
            // normalizeFileName.
            String fileName = UtilFunctions.normalizeFileName(item.getArtist() + ".png");
            File file = new File(ExternalStorage.FAVORITE_IMAGE_PATH + fileName);
            // A cached file wins: the item is pointed at the local path, so the download branch
            // skips it on later passes, since its URL then contains FAVORITE_IMAGE_PATH.
            if (file.exists()) {
                item.setImageUrl(ExternalStorage.FAVORITE_IMAGE_PATH + fileName);
                OnImageDownloadCompleteHandler(item);
            } else if (item.getImageUrl() != null && !item.getImageUrl().contains(ExternalStorage.FAVORITE_IMAGE_PATH)) {
                // Downloads the remote image under the cache file name, with this fragment as the
                // completion callback.
                new DownloadImageTask(item, this).execute(item.getImageUrl(), fileName);
            }
        }
    }

    @Override
    public void OnImageDownloadCompleteHandler(MediaItem mItem) {
        _progressBar.setVisibility(View.INVISIBLE);
        // Redraws every row so the new image appears, whichever item finished.
        _listAdapter.notifyDataSetChanged();
    }

    @Override
    public void setSourceList(List<String> sourcelist) {
        // Replaces the reference, so later getRadio calls iterate over the list given here.
        _sourceList = sourcelist;
    }
}

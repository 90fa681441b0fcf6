/*
 * Lists the songs returned by UtilFunctions.listOfSongs, filters them by title or artist as the
 * user types, and plays the tapped song through PlayerConstants. Static _mediaList holds every
 * song, and _currentMediaList holds the subset on screen. updateUI builds a new adapter over that
 * subset after each change. Artist images are taken from the favourite image folder or requested
 * from an ImageDownloadCoordinator. While the search field has focus, the activity's menu bars are
 * hidden.
 */
package com.fenvalor.pro.pager;

import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.fenvalor.pro.Activity.MainActivity;
import com.fenvalor.pro.R;
import com.fenvalor.pro.contract.IOnMediaItemUpdateAction;
import com.fenvalor.pro.pager.adapter.LocalFilesListAdapter;
import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.ImageDownloadCoordinator;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;
import com.fenvalor.pro.util.SettingsProvider;
import com.fenvalor.pro.util.UtilFunctions;

import java.io.File;
import java.util.ArrayList;

public class LocalFilesScreen extends Fragment implements IOnMediaItemUpdateAction
{
    private static View _android;
    private static LocalFilesListAdapter _listAdapter;
    private AutoCompleteTextView textSearch;
    /**
     * Created with the fragment itself as the target for image-ready callbacks, before any view
     * exists.
     */
    private ImageDownloadCoordinator _imageDownloadCoordinator = new ImageDownloadCoordinator(this);
    private static ArrayList<MediaItem> _mediaList;
    private static ArrayList<MediaItem> _currentMediaList;
    private static ListView _mediaListView;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        _android = inflater.inflate( R.layout.fragment_localfileslist, container, false );
        _mediaListView = (ListView) _android.findViewById( R.id.listLocalFiles );
        setRetainInstance(true);
        textSearch = (AutoCompleteTextView) _android.findViewById(R.id.textSearch);
        _mediaListView.bringToFront();
        // The song list is rebuilt from the device on every view creation and is never saved.
        _mediaList = UtilFunctions.listOfSongs( getContext() );
        _currentMediaList = _mediaList;

        prepareImagesForMediaList();
        setListeners();
        setListItems();
        return _android;
    }

    public void updateListView()
    {
        _listAdapter.notifyDataSetChanged();
    }

    private void setListeners()
    {
        _mediaListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View item, int position, long id )
            {
                // The player gets the visible list, so the tapped position matches even while a
                // filter is active.
                PlayerConstants.SONGS_LIST = _currentMediaList;

                PlayerConstants.SONG_PAUSED = false;
                PlayerConstants.SONG_NUMBER = position;
                // Send message to mainactivity
                PlayerConstants.SONG_CHANGE_HANDLER.sendMessage( PlayerConstants.SONG_CHANGE_HANDLER
                        .obtainMessage() );
                getMainActivity().updateUI();
                getMainActivity().changeButton();

                // Clearing focus fires the focus listener, which shows the menu bars again.
                textSearch.clearFocus();
            }
        } );
    }

    /**
     * Binds the adapter to the current list, then installs the search and focus listeners; fast
     * scroll ends up enabled.
     */
    private void setListItems()
    {
        updateUI();

        _mediaListView.setFastScrollEnabled( false );
        textSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Same filter as the favourites screen. Items whose title and artist both lack the
                // query are dropped, ignoring case, and items with a null title or artist are
                // kept.
                _currentMediaList = new ArrayList<MediaItem>();
                _currentMediaList.addAll(_mediaList);

                if(s.length() != 0)
                    for (MediaItem p: _mediaList)
                    {
                        String title = p.getTitle();
                        if (title != null && textSearch.getText() != null && p.getArtist() != null)
                            if(title.toLowerCase().contains(textSearch.getText().toString().toLowerCase())
                                    || p.getArtist().toLowerCase().contains(textSearch.getText().toString().toLowerCase()))
                            {}
                            else
                                _currentMediaList.remove(p);
                    }

                updateUI();
            }

            @Override
            public void afterTextChanged(Editable s)
            {}

        });

        textSearch.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange( View v, boolean hasFocus )
            {
                if ( hasFocus )
                    getMainActivity().hideMenuBars();
                else
                    getMainActivity().showMenuBars();
            }
        } );

        _mediaListView.setFastScrollEnabled( true );
    }

    /**
     * A new adapter is built over the current subset each time, so filter results appear without
     * changing an existing adapter.
     */
    private static void updateUI()
    {
        _listAdapter = new LocalFilesListAdapter( _android.getContext(), R.layout.local_files_list, _currentMediaList );
        _mediaListView.setAdapter( _listAdapter );
    }

    /**
     * Removes the song at a visible-list position from both lists, its MediaStore row and its
     * file. Exceptions are swallowed before the adapter is redrawn.
     */
    public static void deleteFromFavorites(int position)
    {
        try
        {
            MediaItem item = _currentMediaList.get(position);
            if (item != null)
            {
                // Doubling single quotes keeps the path inside the quoted _data literal of the
                // selection.
                String path = item.getPath().replace("'", "''");
                if(_mediaList.indexOf( item ) >= 0)
                    _mediaList.remove( _mediaList.indexOf(item) );
                if(_currentMediaList.indexOf(item) >= 0)
                    _currentMediaList.remove(_currentMediaList.indexOf(item));
                _android.getContext().getContentResolver().delete( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data='" + path + "'", null);
                new File(item.getPath()).delete();
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        _listAdapter.notifyDataSetChanged();
    }

    /**
     * Uses an artist image already stored under FAVORITE_IMAGE_PATH. Otherwise it requests a
     * download only when the settings allow it and the item's image is not the default one.
     */
    private void prepareImagesForMediaList()
    {
        for(MediaItem item : _mediaList)
        {
            String imageName = UtilFunctions.normalizeFileName(item.getArtist() + ".png") ;
            String imageUrl = ExternalStorage.FAVORITE_IMAGE_PATH + imageName;
            if ( new File( imageUrl ).exists() )
                item.setImageUrl( imageUrl );
            else
                if ( SettingsProvider.isImageDownloadAllowed() && !ExternalStorage.DEFAULT_IMAGE.equals(item.getImageUrl()))
                {
                    _imageDownloadCoordinator.provideImageForMediaItem(item);
                }
        }
    }

    private MainActivity getMainActivity()
    {
        return (MainActivity)_android.getContext();
    }

    /**
     * Redraws the rows when an artist image becomes available.
     */
    @Override
    public void OnImageDownloadCompleteHandler(MediaItem item)
    {
        _listAdapter.notifyDataSetChanged();
    }
}

/*
 * Shows the favourites list, filters it by title or artist as the user types, lets rows be
 * reordered by drag and drop, and downloads new favourites into the download directory. All state
 * is static: _mediaList holds the full list read from the favourites JSON file, and
 * _currentMediaList is either that same object or a filtered copy. Changes go through updateUI,
 * which refreshes the adapter and rewrites the JSON file with writeFavorites.
 * provideMediaToFavorite puts an item at the top, streams its file on a background thread with
 * progress updates, then rewrites its ID3 tags, starts a media scan and shows a toast. Most static
 * methods use _android, _mediaListView or _listAdapter, which are first set when onCreateView
 * runs.
 */
package com.fenvalor.pro.pager;

import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvalor.pro.Activity.MainActivity;
import com.fenvalor.pro.R;
import com.fenvalor.pro.contract.IOnMediaItemUpdateAction;
import com.fenvalor.pro.pager.adapter.FavoriteListAdapter;
import com.fenvalor.pro.pager.adapter.SearchListAdapter;
import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.ImageDownloadCoordinator;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;
import com.fenvalor.pro.util.SettingsProvider;
import com.fenvalor.pro.util.UtilFunctions;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import needle.Needle;
import needle.UiRelatedProgressTask;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class FavoriteScreen extends Fragment implements IOnMediaItemUpdateAction
{
	/**
	 * Root view from onCreateView; its context is used for toasts, adapters and the content
	 * resolver, and is cast to MainActivity.
	 */
	private static View _android;
	private static FavoriteListAdapter _listAdapter;
	private static ImageDownloadCoordinator _imageDownloadCoordinator;
	private static DynamicListView _mediaListView;
	/**
	 * Full favourites list in saved order. readMediaItemsFromJson replaces this object rather than
	 * clearing it.
	 */
	private static ArrayList<MediaItem> _mediaList = new ArrayList<>();
	/**
	 * Either the same object as _mediaList or a filtered copy from the search watcher; row
	 * positions from clicks, drags and deletes index into this list.
	 */
	private static ArrayList<MediaItem> _currentMediaList;
	private static AutoCompleteTextView _textSearch;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		_android = inflater.inflate( R.layout.fragment_favoriteslist, container, false );
		_imageDownloadCoordinator = new ImageDownloadCoordinator( this );
		_textSearch = (AutoCompleteTextView) _android.findViewById( R.id.textSearch );
		initMediaListView();
        setRetainInstance(true);

		// Both branches reload from JSON; only a fresh start without saved state also looks up
		// artist images.
		if ( savedInstanceState != null )
			readMediaItemsFromJson();
		else
		{
			readMediaItemsFromJson();
			prepareImagesForMediaList();
		}

		_currentMediaList = _mediaList;
		registerForContextMenu( _mediaListView );
		setListeners();
		setListItems();
		return _android;
	}

	public void updateListView()
	{
		_listAdapter.notifyDataSetChanged();
	}

	private void initMediaListView()
	{
		_mediaListView = (DynamicListView) _android.findViewById( R.id.listFavorites );
		_mediaListView.bringToFront();
		_mediaListView.enableDragAndDrop();
		_mediaListView.setChoiceMode( DynamicListView.CHOICE_MODE_SINGLE );
		// A long press darkens the row and starts a drag; an IllegalStateException from
		// startDragging is swallowed, so the press is still reported as handled.
		_mediaListView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id )
			{
				try
				{
					view.setBackgroundColor( Color.DKGRAY );
					_mediaListView.startDragging( position );
				}
				catch ( IllegalStateException ignored )
				{}

				return true;
			}
		} );

		_mediaListView.setDrawingCacheBackgroundColor( Color.DKGRAY );
		// Each reorder rewrites the JSON file at once, so the saved order follows the list. A
		// filtered list is a copy, so the moved item is put after its new predecessor in _mediaList.
		_mediaListView.setOnItemMovedListener( new OnItemMovedListener()
		{
			@Override
			public void onItemMoved( int originalPosition, int newPosition )
			{
				if ( _currentMediaList != _mediaList )
				{
					MediaItem moved = _currentMediaList.get( newPosition );
					_mediaList.remove( moved );
					// Example: the filtered list becomes [D, A, C] after D is dragged to the top.
					// Position 0 has no predecessor, so D is inserted at A's index in _mediaList,
					// just before A.
					if ( newPosition == 0 )
						_mediaList.add( _mediaList.indexOf( _currentMediaList.get( 1 ) ), moved );
					else
						_mediaList.add( _mediaList.indexOf( _currentMediaList.get( newPosition - 1 ) ) + 1, moved );
				}
				writeFavorites();
			}
		} );


		// Only tints the list while a drag is over it; returning true keeps drag events coming.
		_mediaListView.setOnDragListener( new View.OnDragListener()
		{
			@Override
			public boolean onDrag( View v, DragEvent event )
			{
				switch ( event.getAction() )
				{
					case DragEvent.ACTION_DRAG_ENTERED:
						v.setBackgroundColor( Color.DKGRAY );
						break;
					case DragEvent.ACTION_DRAG_EXITED:
						v.setBackgroundColor( Color.TRANSPARENT );
						break;
				}

				return true;
			}
		} );
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * The lock is taken on whichever list object _mediaList refers to on entry.
	 */
	private static void prepareImagesForMediaList()
	{
		synchronized ( _mediaList )
		{
			for ( MediaItem item : _mediaList )
			{
				prepareImageForMediaItem( item );
			}
		}
	}

	/**
	 * Uses an artist image already stored under FAVORITE_IMAGE_PATH. Otherwise it asks the
	 * coordinator to fetch one, but only when the settings allow downloads and onCreateView has
	 * created the coordinator. Errors are logged and do not stop the caller's loop.
	 */
	private static void prepareImageForMediaItem( MediaItem item )
	{
		try
		{
			String imageName = UtilFunctions.normalizeFileName( item.getArtist() + ".png" );
			String imageUrl = ExternalStorage.FAVORITE_IMAGE_PATH + imageName;
			if ( new File( imageUrl ).exists() )
			{
				item.setImageUrl( imageUrl );
			}
			else
			{
				if ( SettingsProvider.isImageDownloadAllowed() )
				{
					if ( _imageDownloadCoordinator != null )
						_imageDownloadCoordinator.provideImageForMediaItem( item );
				}
			}
		}
		catch ( Exception e )
		{
			Log.e( "FavoriteScreen: ", e.getMessage() );
		}
	}

	private void setListeners()
	{
		_mediaListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View item, final int position, long id )
			{
				// Only fully downloaded items (progress 100) are played; rows still downloading
				// show a wait toast instead.
				if ( _currentMediaList.get( position ).getDownloadProgress() == 100 )
				{
					// The player gets the visible list, so SONG_NUMBER = position points at the
					// tapped row even while a filter is active.
					PlayerConstants.SONGS_LIST = _currentMediaList;
					PlayerConstants.SONG_PAUSED = false;
					PlayerConstants.SONG_NUMBER = position;
					// Send message to mainactivity
					PlayerConstants.SONG_CHANGE_HANDLER.sendMessage( PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage() );
					getMainActivity().updateUI();
					getMainActivity().changeButton();

					_listAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast toast = Toast.makeText( getContext(), R.string.downloading_wait, Toast.LENGTH_SHORT );
					toast.setGravity( Gravity.CENTER_VERTICAL, 0, 0 );
					toast.show();
				}
			}
		} );

		_textSearch.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{
			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				// Starts from a full copy and removes each item whose title and artist both lack
				// the query, ignoring case. Items with a null title or artist are kept. An empty
				// query still yields a copy, so later drags take the copy branch of onItemMoved.
				_currentMediaList = new ArrayList<>();
				_currentMediaList.addAll( _mediaList );

				if ( s.length() != 0 )
					for ( MediaItem p : _mediaList )
					{
						String title = p.getTitle();
						if ( title != null && _textSearch.getText() != null && p.getArtist() != null )
							if ( p.getTitle().toLowerCase().contains( _textSearch.getText().toString().toLowerCase() ) || p.getArtist().toLowerCase().contains( _textSearch.getText().toString().toLowerCase() ) ) ;
							else
								_currentMediaList.remove( p );
					}

				// The filtered list is shown with the local_files_list row layout; setListItems
				// uses favorites_list.
				_listAdapter = new FavoriteListAdapter( _android.getContext(), R.layout.local_files_list, _currentMediaList );
				_mediaListView.setAdapter( _listAdapter );
			}

			@Override
			public void afterTextChanged( Editable s )
			{
			}
		} );
	}

	/**
	 * Removes the row at a visible-list position from both lists, deletes the matching MediaStore
	 * row and the downloaded file. An item without a favourite path is removed from _mediaList
	 * only. Exceptions are swallowed, and updateUI runs in every case, which also rewrites the
	 * JSON file.
	 */
	public static void deleteFromFavorites( int position )
	{
		try
		{
			MediaItem item = _currentMediaList.get( position );
			if(item != null && item.getFavoritePath() != null)
			{
				// Doubling single quotes keeps the path inside the quoted _data literal of the
				// selection.
				String path = item.getFavoritePath().replace( "'", "''" );
				if(_mediaList.indexOf( item ) >= 0)
					_mediaList.remove( _mediaList.indexOf(item) );
				if(_currentMediaList.indexOf(item) >= 0)
					_currentMediaList.remove(_currentMediaList.indexOf(item));
				_android.getContext().getContentResolver().delete( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data='" + path + "'", null );
				new File( item.getFavoritePath() ).delete();
			}
			else
				if(item != null && _mediaList.indexOf( item ) >= 0)
    				_mediaList.remove( _mediaList.indexOf( item ) );
		}
		catch ( Exception ex )
		{
			ex.getMessage();
		}

		updateUI();
	}

	/**
	 * Binds an adapter to the full list, which drops any filter. It does nothing until
	 * onCreateView has set _android.
	 */
	private static void setListItems()
	{
		if ( _android != null )
		{
			_listAdapter = new FavoriteListAdapter( _android.getContext(), R.layout.favorites_list, _mediaList );
			_mediaListView.setAdapter( _listAdapter );
			_mediaListView.setFastScrollEnabled( false );
		}
	}

	private static MainActivity getMainActivity()
	{
		return (MainActivity) _android.getContext();
	}

	/**
	 * Falls back to the audio files in the download directory when the JSON file yields no items.
	 * Saved items without a favourite path are handed to provideMediaToFavorite with no search
	 * adapter. That skips the duplicate check, and since the item is already listed it is not
	 * added again; only its download restarts.
	 */
	public static void readMediaItemsFromJson()
	{
		_mediaList = UtilFunctions.readMediaItemsFromJson( ExternalStorage.FAVORITES_JSON_FILEPATH );

		if ( _mediaList.size() == 0 )
		{
			_mediaList = UtilFunctions.getFilesFromDirectory( SettingsProvider.getDownloadDirectory() );
		}
		else
		{
			for ( MediaItem item : _mediaList )
			{
				if ( item.getFavoritePath() == null )
					provideMediaToFavorite( item, null );
			}
		}

		_currentMediaList = _mediaList;
		setListItems();
	}

	/**
	 * Serialises the whole _mediaList with Jackson, replacing the file's contents, after creating
	 * CACHE_DIR if it is missing. An IOException is only printed.
	 */
	private static void writeFavorites()
	{
		ObjectMapper mapper = new ObjectMapper();
		File favoriteFile = new File( ExternalStorage.FAVORITES_JSON_FILEPATH );
		try
		{
			if ( !new File( ExternalStorage.CACHE_DIR ).exists() )
				new File( ExternalStorage.CACHE_DIR ).mkdirs();

			FileOutputStream output = new FileOutputStream( favoriteFile );
			mapper.writeValue( output, _mediaList );
			output.flush();
			output.close();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}

	public static void provideMediaToFavorite( final MediaItem item, final SearchListAdapter searchAdapter )
	{
		// Duplicates are detected with MediaItem equality, not by path. A call without the search
		// row's adapter downloads a favourite that is already listed.
		if ( searchAdapter != null && _mediaList.contains( item ) )
		{
			Toast toast = Toast.makeText( _android.getContext(), "Already in favorites!", Toast.LENGTH_LONG );
			toast.setGravity( Gravity.CENTER_VERTICAL, 0, 0 );
			toast.show();
		}
		else
		{
			// Progress 1 marks the item as downloading, so a tap on its row shows the wait toast.
			item.setDownloadProgress( 1 );

			// The image is looked up only when the current image URL is not already a stored
			// favourite image.
			if ( !item.getImageUrl().contains( ExternalStorage.FAVORITE_IMAGE_PATH ) )
				prepareImageForMediaItem( item );

			if ( !_mediaList.contains( item ) )
			{
				// New favourites go to the top of the full list, are registered in the adapter's
				// id map, and clear any filter.
				_mediaList.add( 0, item );
				_listAdapter.addMediaItemToIdMap( item );
				_currentMediaList = _mediaList;
			}

			setListItems();

			// The copy runs on Needle's background pool of five threads under the "FileDownload"
			// task type.
			Needle.onBackgroundThread().withThreadPoolSize( 5 ).withTaskType( "FileDownload" ).execute( new UiRelatedProgressTask<MediaItem, Integer>()
			{
				@Override
				protected MediaItem doWork()
				{
					// The target is "<artist>_<title>.mp3", passed through normalizeFileName,
					// inside the current download directory.
					String fileName = item.getArtist() + "_" + item.getTitle() + ".mp3";
					fileName = UtilFunctions.normalizeFileName( fileName );
					String filePath = SettingsProvider.getDownloadDirectory() + fileName;

					try
					{
						URL url = new URL( item.getPath() );
						// This connection is used only for the content length; the bytes are read
						// from a second stream opened with openStream.
						URLConnection conection = url.openConnection();
						conection.connect();
						// getting file length
						int lenghtOfFile = conection.getContentLength();
						// input stream to read file - with 8k buffer
						InputStream input = new BufferedInputStream( url.openStream(), 8192 );
						File dstDir = new File( SettingsProvider.getDownloadDirectory() );
						if ( !dstDir.exists() )
							dstDir.mkdirs();

						File file = new File( filePath );
						// Output stream to write file
						OutputStream output = new FileOutputStream( file );

						// Percent example: with a length of 512000 bytes, a total of 128000 gives
						// (128000 * 100) / 512000 = 25. total is a long, so the product does not
						// overflow int. With an unknown length (0 or less), no progress is
						// published during the copy.
						byte data[] = new byte[1024];
						long total = 0;
						int count;
						while ( ( count = input.read( data ) ) != -1 )
						{
							total += count;
							// publishing the progress....
							// After this onProgressUpdate will be called
							if ( lenghtOfFile > 0 )
								publishProgress( (int) ( ( total * 100 ) / lenghtOfFile ) );
							output.write( data, 0, count );
						}

						// flushing output
						output.flush();
						output.close();
						input.close();
						// These are set only after the whole copy succeeds. Any exception leaves
						// progress below 100, which thenDoUiRelatedWork reports as a failed
						// download.
						item.setFavoritePath( filePath );
						item.setDownloadProgress( 100 );
						item.setIsFavorite( true );
					}
					catch ( Exception ignored )
					{

					}

					return item;
				}

				@Override
				protected void onProgressUpdate( Integer progress )
				{
					// The item's progress is updated on each callback. The favourites adapter
					// redraws every time, but the search adapter only at exactly 1, 25, 50 or 75.
					item.setDownloadProgress( progress );
					if ( searchAdapter != null )
					{
						if ( progress == 1 || progress == 25 || progress == 50 || progress == 75 )
							searchAdapter.notifyDataSetChanged();
					}

					if ( _listAdapter != null )
						_listAdapter.notifyDataSetChanged();
				}

				@Override
				protected void thenDoUiRelatedWork( MediaItem item )
				{
					try
					{
						// On success: the ID3 tags are rewritten, the favourites highlight is set,
						// the list with its new path is saved by updateUI, and a media scan is
						// started for the file.
						if ( item.getDownloadProgress() == 100 )
						{
							editMetadata( item );
							MainActivity.setFavoritesHighlight();
							updateUI();
							MediaScannerConnection.scanFile( _android.getContext(), new String[]{item.getFavoritePath()}, null, new MediaScannerConnection.OnScanCompletedListener()
							{
								public void onScanCompleted( String path, Uri uri )
								{
								}
							} );

							if ( _android != null )
							{
								Toast toast = Toast.makeText( _android.getContext(), R.string.download_complete, Toast.LENGTH_LONG );
								toast.setGravity( Gravity.CENTER_VERTICAL, 0, 0 );
								toast.show();

								searchAdapter.notifyDataSetChanged();
							}
						}
						else
						{
							if ( _android != null )
							{
								Toast toast = Toast.makeText( _android.getContext(), R.string.download_failed, Toast.LENGTH_LONG );
								toast.setGravity( Gravity.CENTER_VERTICAL, 0, 0 );
								toast.show();
							}
						}
					}
					catch ( Exception ignored )
					{}
				}
			} );
		}
	}

	/**
	 * Reads the ID3 tags of the downloaded file and writes back the item's album, artist, title
	 * and composer. If the read fails, metadataSet stays null and nothing is written.
	 */
	private static void editMetadata( MediaItem item )
	{
		File src = new File( item.getFavoritePath() );
		MusicMetadataSet metadataSet = null;
		try
		{
			metadataSet = new MyID3().read( src ); // read metadata
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		if ( metadataSet == null )
			Log.i( "NULL", "NULL" );
		else
		{ // edit and save metadata
			// The merged view of the tags is both edited and passed back to update.
			MusicMetadata metadata = metadataSet.merged;
			try
			{
				metadata.setAlbum( item.getAlbum() );
				metadata.setArtist( item.getArtist() );
				metadata.setSongTitle( item.getTitle() );
				metadata.setComposer( item.getComposer() );
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}

			try
			{
				new MyID3().update( src, metadataSet, metadata );
			}
			catch ( UnsupportedEncodingException e )
			{
				e.printStackTrace();
			}
			catch ( ID3WriteException e )
			{
				e.printStackTrace();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the adapter only if none exists, otherwise redraws it. It always rewrites the JSON
	 * file, so every refresh through here also saves the list.
	 */
	public static void updateUI()
	{
		if ( _listAdapter == null )
			setListItems();
		else
			_listAdapter.notifyDataSetChanged();

		writeFavorites();
	}

	/**
	 * Called with an item when its image is ready; the list is redrawn and saved.
	 */
	@Override
	public void OnImageDownloadCompleteHandler( MediaItem item )
	{
		updateUI();
	}

	/**
	 * Reloads the list, then moves each favourite file into the current download directory under
	 * the same name. The stored path changes only when renameTo succeeds. An exception, such as a
	 * null favourite path, ends the loop and shows a toast. The JSON file is written in every
	 * case, keeping any moves made before the error.
	 */
	public static void MoveFavoritesToDownloadDir()
	{
		readMediaItemsFromJson();
		try
		{
			for ( MediaItem item : _mediaList )
			{
				File from = new File( item.getFavoritePath() );
				File to = new File( SettingsProvider.getDownloadDirectory() + from.getName() );
				if ( from.renameTo( to ) )
					item.setFavoritePath( to.getPath() );
			}
		}
		catch ( Exception ex )
		{
			if ( _android != null )
			{
				Toast toast = Toast.makeText( _android.getContext(), R.string.move_files_to_dowload_directory_failed, Toast.LENGTH_LONG );
				toast.setGravity( Gravity.CENTER_VERTICAL, 0, 0 );
				toast.show();
			}
		}

		writeFavorites();
	}
}

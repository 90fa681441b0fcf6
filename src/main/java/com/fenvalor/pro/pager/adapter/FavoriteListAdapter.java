/*
 * Binds the favorites list rows: each MediaItem in the shared list becomes a row with title,
 * artist, duration, artwork, a download progress bar and a popup menu whose delete entry hands the
 * row position to FavoriteScreen. Rows can be reordered through swapItems. Because hasStableIds is
 * true, the ids come from _idMap, which fixes each item's id when the item is registered, not by
 * where it currently sits. New items must be registered with addMediaItemToIdMap before they are
 * appended to the list. The row equal to PlayerConstants.CURRENT_ITEM gets a grey background.
 */
package com.fenvalor.pro.pager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvalor.pro.R;
import com.fenvalor.pro.pager.FavoriteScreen;
import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;
import com.fenvalor.pro.util.UtilFunctions;
import com.nhaarman.listviewanimations.util.Swappable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FavoriteListAdapter extends ArrayAdapter<MediaItem> implements Swappable {
	
	Context context;
	LayoutInflater inflator;
	/**
	 * Shared by all getView calls and reassigned on each one, so it only describes the row
	 * currently being bound.
	 */
	ViewHolder holder;
	ArrayList<MediaItem> _mediaList;
	/**
	 * Maps each item to its id: its index at construction time, or the list size when it was
	 * registered. Items that compare equal share one entry, and the later index wins.
	 */
	HashMap<MediaItem, Integer> _idMap ;
    final int INVALID_ID = -1;
	
	public FavoriteListAdapter(Context context, int resource, ArrayList<MediaItem> listOfSongs) {
		super(context, resource, listOfSongs);
		_idMap = new HashMap<MediaItem, Integer>();
		_mediaList = listOfSongs;
		this.context = context;
		inflator = LayoutInflater.from(context);
		for (int i = 0; i < _mediaList.size(); i++) {
			_idMap.put(_mediaList.get(i), i);
		}
	}
	
	@Override
    public boolean hasStableIds() {
        return true;
    }

	@Override
    public long getItemId(int position) {
        // Positions outside the list return INVALID_ID (-1) instead of throwing.
        if (position < 0 || position >= _mediaList.size()) {
            return INVALID_ID;
        }
        MediaItem item = _mediaList.get(position);
        return _idMap.get(item);
    }
	
	public void addMediaItemToIdMap(MediaItem item){
		// The id is the current list size, so calling this before appending gives the next index:
		// with 5 items the new one gets id 5.
		_idMap.put(item, _mediaList.size());
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		View myView = convertView;
		
		if(convertView == null){
			myView = inflator.inflate(R.layout.favorites_list, parent, false);
			holder = new ViewHolder();
			holder.textViewSongName = (TextView) myView.findViewById(R.id.textViewSongName);
			holder.textViewArtist = (TextView) myView.findViewById(R.id.textViewArtist);
			holder.textViewDuration = (TextView) myView.findViewById(R.id.textViewDuration);
			holder.progressBar = (ProgressBar) myView.findViewById(R.id.progressBar);
			holder.imgFanart = (ImageView) myView.findViewById(R.id.imgFanart);
			holder.btnPopup = (Button) myView.findViewById(R.id.btnPopup);
			myView.setTag(holder);
		}else{
			holder = (ViewHolder) myView.getTag();
		}
		// Reset first so that a recycled view does not keep an earlier row's grey highlight if
		// binding fails below.
		myView.setBackgroundColor(Color.TRANSPARENT);
		try {
			MediaItem item = _mediaList.get(position);
			holder.textViewSongName.setText(item.toString());
			holder.textViewArtist.setText(item.getArtist());
			holder.textViewDuration.setText(UtilFunctions.getDurationFromSeconds(item.getDuration()));
			// Only images stored under the favorites image path are decoded from their URL; any
			// other URL falls back to the default image.
			if(item.getImageUrl().contains(ExternalStorage.FAVORITE_IMAGE_PATH)){
				holder.imgFanart.setImageBitmap(UtilFunctions.decodeFile(new File(item.getImageUrl())));
			}else{
				holder.imgFanart.setImageBitmap(UtilFunctions.decodeFile(new File(ExternalStorage.DEFAULT_IMAGE)));
			}
			int progress = item.getDownloadProgress();
			// The bar shows only mid-download: progress 45 shows a bar at 45, while 0 and 100 hide
			// it.
			if(progress < 100 && progress != 0 && holder.progressBar != null){
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(progress);
				holder.progressBar.invalidate();
			}else{
				holder.progressBar.setVisibility(View.GONE);
			}
			// The listener captures this call's position, so a delete targets the row index the
			// view had when it was bound.
			holder.btnPopup.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						PopupMenu popup = new PopupMenu(context, v);
						popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					            @Override
					            public boolean onMenuItemClick(MenuItem item) {
					                if(item.getItemId() == R.id.popupDelete){
					                	FavoriteScreen.deleteFromFavorites(position);
					                }
					                return true;
					            }
					        });
						popup.show();
					}
				});
			if(PlayerConstants.CURRENT_ITEM != null && PlayerConstants.CURRENT_ITEM.equals(item)){
				myView.setBackgroundResource(R.color.background_grey);
			}else{
				myView.setBackgroundColor(Color.TRANSPARENT);
			}									
		} catch (Exception e) {
			Log.e("FavoriteListAdapter :", e.getMessage());
		}
		myView.bringToFront();
		return myView;
	}
	
	
	private class ViewHolder{
		TextView textViewSongName;
		TextView textViewArtist;
		TextView textViewDuration;
		public ImageView imgFanart;
		public Button btnPopup;
		public ProgressBar progressBar;
	}

	
	@Override
	public void swapItems(int positionOne, int positionTwo) {
		// Only the list order changes; ids stay with their items through _idMap, so the stable ids
		// still hold after reordering.
		Collections.swap(_mediaList, positionOne, positionTwo);
	}


}

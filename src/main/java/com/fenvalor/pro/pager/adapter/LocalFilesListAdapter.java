/*
 * Binds the local files list: each MediaItem becomes a row with title, artist, duration and
 * artwork, plus a popup menu whose delete entry passes the row position to
 * LocalFilesScreen.deleteFromFavorites. The row equal to PlayerConstants.CURRENT_ITEM gets a grey
 * background, and every other bound row gets a transparent one. Unlike the favorites adapter, this
 * one has no stable ids, and the progress bar is looked up but never updated here.
 */
package com.fenvalor.pro.pager.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.fenvalor.pro.pager.LocalFilesScreen;
import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;
import com.fenvalor.pro.util.UtilFunctions;

import java.io.File;
import java.util.ArrayList;

public class LocalFilesListAdapter extends ArrayAdapter<MediaItem> {

	Context context;
	LayoutInflater inflator;
	/**
	 * Shared by all getView calls and reassigned on each one, so it refers only to the row being
	 * bound.
	 */
	ViewHolder holder;
	ArrayList<MediaItem> mediaItems;

	public LocalFilesListAdapter(Context context, int resource,
			ArrayList<MediaItem> listOfSongs) {
		super(context, resource, listOfSongs);
		this.mediaItems = listOfSongs;
		this.context = context;
		inflator = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View myView = convertView;
		if (convertView == null) {
			myView = inflator.inflate(R.layout.local_files_list, parent, false);
			holder = new ViewHolder();
			holder.textViewSongName = (TextView) myView
					.findViewById(R.id.textViewSongName);
			holder.textViewArtist = (TextView) myView
					.findViewById(R.id.textViewArtist);
			holder.textViewDuration = (TextView) myView
					.findViewById(R.id.textViewDuration);
			holder.progressBar = (ProgressBar) myView
					.findViewById(R.id.progressBar);
			holder.imgFanart = (ImageView) myView.findViewById(R.id.imgFanart);
			holder.btnPopup = (Button) myView.findViewById(R.id.btnPopup);
			myView.setTag(holder);
		} else {
			holder = (ViewHolder) myView.getTag();
		}
		// A position at or past the list end skips binding, so a recycled view keeps showing its
		// previous content; the popup listener below is still attached.
		if (position < mediaItems.size()) {
			MediaItem item = mediaItems.get(position);
			// A null entry leaves the texts unchanged but still gets the default artwork and the
			// background logic.
			if (item != null) {
				holder.textViewSongName.setText(item.toString());
				holder.textViewArtist.setText(item.getArtist());
				holder.textViewDuration.setText(UtilFunctions
						.getDurationFromSeconds(item.getDuration()));
			}
			// The default image is set first, so that when the custom image is absent or its file
			// is missing, the row does not keep artwork from a recycled row.
			holder.imgFanart.setImageBitmap(UtilFunctions.decodeFile(new File(
					ExternalStorage.DEFAULT_IMAGE)));
			// The custom image is used only when its path contains the favorites image path and
			// the file exists on disk.
			if (item != null && item.getImageUrl().contains(
					ExternalStorage.FAVORITE_IMAGE_PATH)
					&& (new File(item.getImageUrl())).exists()) {
				holder.imgFanart.setImageBitmap(UtilFunctions
						.decodeFile(new File(item.getImageUrl())));
			}
			if (PlayerConstants.CURRENT_ITEM != null
					&& PlayerConstants.CURRENT_ITEM.equals(item)) {
				myView.setBackgroundResource(R.color.background_grey);
			} else {
				myView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		holder.btnPopup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(context, v);
				popup.getMenuInflater().inflate(R.menu.popup_menu,
						popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getItemId() == R.id.popupDelete) {
							LocalFilesScreen.deleteFromFavorites(position);
						}
						return true;
					}
				});
				popup.show();
			}
		});
		myView.bringToFront();
		return myView;
	}

	private class ViewHolder {
		TextView textViewSongName;
		TextView textViewArtist;
		TextView textViewDuration;
		public ImageView imgFanart;
		public Button btnPopup;
		public ProgressBar progressBar;
	}
}

/*
 * Binds search results: each MediaItem row shows title, artist, duration and a download progress
 * bar. Its favorite button passes the item and this adapter to
 * FavoriteScreen.provideMediaToFavorite, then shows the bar and a vertically centered toast.
 * Progress is read from the item on each bind, so the rows show the download state as of the last
 * redraw. The row equal to PlayerConstants.CURRENT_ITEM is greyed.
 */
package com.fenvalor.pro.pager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.fenvalor.pro.R;
import com.fenvalor.pro.pager.FavoriteScreen;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;
import com.fenvalor.pro.util.UtilFunctions;

import java.util.ArrayList;

public class SearchListAdapter extends ArrayAdapter<MediaItem> {

	Context context;
	LayoutInflater inflator;
	ViewHolder holder;
	ArrayList<MediaItem> _mediaItems;

	public SearchListAdapter(Context context, int resource,
			ArrayList<MediaItem> listOfSongs) {
		super(context, resource, listOfSongs);
		_mediaItems = listOfSongs;
		this.context = context;
		inflator = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View myView = convertView;

		if (convertView == null) {
			myView = inflator.inflate(R.layout.search_list, parent, false);
			holder = new ViewHolder();
			holder.textViewSongName = (TextView) myView
					.findViewById(R.id.textViewSongName);
			holder.textViewArtist = (TextView) myView
					.findViewById(R.id.textViewArtist);
			holder.textViewDuration = (TextView) myView
					.findViewById(R.id.textViewDuration);
			holder.btnFavorite = (Button) myView.findViewById(R.id.btnFavorite);
			holder.progressBar = (ProgressBar) myView.findViewById(R.id.progressBar);
			myView.setTag(holder);
		} else {
			holder = (ViewHolder) myView.getTag();
		}
		// Any exception during binding is swallowed, leaving the row with whatever the recycled
		// view held.
		try {
			final MediaItem item = _mediaItems.get(position);
			holder.textViewSongName.setText(item.toString());
			holder.textViewArtist.setText(item.getArtist());
			holder.textViewDuration.setText(UtilFunctions
					.getDurationFromSeconds(item.getDuration()));
			// The bar shows while progress is neither 0 nor 100: a value of 30 shows a bar at 30,
			// and 0 or 100 hide it. A value above 100 shows here but is hidden by the favorites
			// adapter.
			if(item.getDownloadProgress() != 0 && item.getDownloadProgress() != 100){
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(item.getDownloadProgress());
			}else{
				holder.progressBar.setVisibility(View.GONE);
			}
			if (PlayerConstants.CURRENT_ITEM != null
					&& PlayerConstants.CURRENT_ITEM.equals(item)) {
				myView.setBackgroundResource(R.color.background_grey);
			} else {
				myView.setBackgroundColor(Color.TRANSPARENT);
			}
			// These locals are captured because holder is a field that later getView calls
			// reassign; reading holder.progressBar inside the listener could reach another row's
			// bar.
			final SearchListAdapter adapter = this;
			final ProgressBar progressBar = holder.progressBar;
			holder.btnFavorite.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UtilFunctions.buttonEffect(v);
					FavoriteScreen.provideMediaToFavorite(item, adapter);
					// The bar is made visible immediately; the next bind hides it again if the
					// item's progress is still 0.
					progressBar.setVisibility(View.VISIBLE);
					String message = context.getString(R.string.download_started);
					Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}
			});
		} catch (Exception e) {
		}
		return myView;
	}

	private class ViewHolder {
		TextView textViewSongName;
		TextView textViewArtist;
		TextView textViewDuration;
		public Button btnFavorite;
		public ProgressBar progressBar;
		private AdView adView;
	}
}

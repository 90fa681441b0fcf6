/*
 * Binds the radio station list: each MediaItem's artist value is shown as the station name next to
 * its artwork, and the row equal to PlayerConstants.CURRENT_ITEM is greyed.
 */
package com.fenvalor.pro.pager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalor.pro.R;
import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;
import com.fenvalor.pro.util.UtilFunctions;

import java.io.File;
import java.util.ArrayList;

public class RadioListAdapter extends ArrayAdapter<MediaItem> {

	Context context;
	LayoutInflater inflator;
	/**
	 * Reassigned on every getView call, so it only describes the row currently being bound.
	 */
	ViewHolder holder;
	ArrayList<MediaItem> listOfSongs;

	public RadioListAdapter(Context context, int resource,
			ArrayList<MediaItem> listOfSongs) {
		super(context, resource, listOfSongs);
		this.listOfSongs = listOfSongs;
		this.context = context;
		inflator = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View myView = convertView;

		// Any exception while inflating or binding is swallowed, so a failing row is returned
		// partly bound, or null if inflation itself failed with no convertView.
		try {
			if (convertView == null) {
				myView = inflator.inflate(R.layout.radio_list, parent, false);
				holder = new ViewHolder();
				holder.textRadioName = (TextView) myView
						.findViewById(R.id.textRadioName);
				holder.imgRadioStation = (ImageView) myView
						.findViewById(R.id.imgRadioStation);
				myView.setTag(holder);
			} else {
				holder = (ViewHolder) myView.getTag();
			}
			MediaItem item = listOfSongs.get(position);
			holder.textRadioName.setText(item.getArtist());
			// Only images under the favorites image path are decoded from their URL, with no check
			// that the file exists; all others show the default image.
			if (item.getImageUrl().contains(
					ExternalStorage.FAVORITE_IMAGE_PATH)) {
				holder.imgRadioStation.setImageBitmap(UtilFunctions
						.decodeFile(new File(item.getImageUrl())));
			} else {
				holder.imgRadioStation.setImageBitmap(UtilFunctions
						.decodeFile(new File(ExternalStorage.DEFAULT_IMAGE)));
			}
			// Both branches set the background, so a recycled view does not carry over another
			// station's highlight.
			if (PlayerConstants.CURRENT_ITEM != null
					&& PlayerConstants.CURRENT_ITEM.equals(item)) {
				myView.setBackgroundResource(R.color.background_grey);
			} else {
				myView.setBackgroundColor(Color.TRANSPARENT);
			}
		} catch (Exception e) {
		}
		return myView;
	}

	private class ViewHolder {
		TextView textRadioName;
		ImageView imgRadioStation;
	}
}

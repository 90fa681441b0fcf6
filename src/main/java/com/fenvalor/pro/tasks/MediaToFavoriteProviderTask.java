package com.fenvalor.pro.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.fenvalor.pro.util.MediaItem;

import java.util.ArrayList;

/**
 * MediaToFavoriteProviderTask is responsible for download a new song as favorite. 
 *
 */
public class MediaToFavoriteProviderTask extends AsyncTask<MediaItem,String,Boolean> {
    /**
     * The MediaItem which should save.
     */
    private MediaItem _item;
    /**
     * The list of all MediaItems.
     */
    private final ArrayList<MediaItem> _mediaItems;
    /**
     * The ArrayAdapter for the list.
     */
    private ArrayAdapter<MediaItem> _listAdapter;

    /**
     * Constuctor, sets the list of MediaItems and the ArrayAdapter. 
     *
     * @param mediaItems
     *          list of MediaItems
     * @param listAdapter
     *          reference to the ArrayAdapter.
     */
    public MediaToFavoriteProviderTask(ArrayList<MediaItem> mediaItems, ArrayAdapter<MediaItem> listAdapter) {
        _mediaItems = mediaItems;
        _listAdapter = listAdapter;
    }

    /**
     * Create instance of DownloadFileFromURLTask to download the MediaItem in background.
     * @param mediaItems
     *          The MediaItem which should save.
     * @return
     *          A Boolean which indicates if the download was started.  
     */
    @Override
    protected Boolean doInBackground(MediaItem... mediaItems) {
        boolean result = false;
        _item = mediaItems[0];

        try{
            // The download runs as its own task, so true means only that it was handed off, not
            // that the file arrived.
            new DownloadFileFromURLTask(_mediaItems, _listAdapter).execute(_item);
            result = true;
        }catch(Exception ex){
            Log.e("Error: ", "Exception by provide the media to favorites occurred :/n"+ex.getMessage());
        }
        return result;
    }

    /**
     * Updates the listView.
     *
     * @param progress
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        // Expects a whole-number percentage string such as "42"; any other text throws
        // NumberFormatException.
        _item.setDownloadProgress(Integer.parseInt(progress[0]));
        _listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The download task refreshes the list again when it finishes.
        if(result){
            _listAdapter.notifyDataSetChanged();
        }
    }
}

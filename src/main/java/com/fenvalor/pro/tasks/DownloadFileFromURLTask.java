package com.fenvalor.pro.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.SettingsProvider;
import com.fenvalor.pro.util.UtilFunctions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
* DownloadFileFromURLTask is responsible for download a single mediaItem to the download directory.
*
*/
public class DownloadFileFromURLTask extends AsyncTask<MediaItem, String, MediaItem> {
    /**
     * Reference of the mediaItem list.
     */
    private ArrayList<MediaItem> _mediaItems;
    /**
     * Reference to the ArrayAdapter.
     */
    private ArrayAdapter<MediaItem> _listAdapter;

    /**
     * The constructor. Set the List of MediaItems and the reference of the ArrayAdapter.
     *
     * @param mediaItems
     *      List of MediaItem
     * @param listAdapter
     *      The reference to the ArrayAdapter
     */
    public DownloadFileFromURLTask(ArrayList<MediaItem> mediaItems, ArrayAdapter<MediaItem> listAdapter) {
        _mediaItems = mediaItems;
        _listAdapter = listAdapter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Download the provdied MediaItem to the download directory. 
     *
     * @param mediaItems
     *      The MediaItem which should download.
     * @return MediaItem
     *      The MediaItem whose download was handled.
     */
    @Override
    protected MediaItem doInBackground(MediaItem... mediaItems) {
        MediaItem item = mediaItems[0];
        // Progress is made nonzero before connecting, so the item shows as started for the whole
        // download.
        item.setDownloadProgress(1);

        // Name is built from the tags, e.g. "Artist_Title.mp3"; items with the same artist and
        // title map to one file, and the later download replaces it.
        String fileName = item.getArtist() + "_" + item.getTitle() + ".mp3";
        fileName = UtilFunctions.normalizeFileName(fileName);
        // Plain concatenation, so the download directory must end with a path separator.
        String filePath = SettingsProvider.getDownloadDirectory() + fileName;
        try {
            URL url = new URL(item.getPath());
            URLConnection conection = url.openConnection();
            conection.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            int lenghtOfFile = conection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream(), 8192);            
            
            File dstDir = new File(SettingsProvider.getDownloadDirectory());
            if(!dstDir.exists()){
            	dstDir.mkdirs();
            }
            
            // Output stream to write file
            File file = new File(filePath);
			FileOutputStream output = new FileOutputStream(file);

            byte data[] = new byte[1024];
            long total = 0;

            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                if (lenghtOfFile > 0) {
                    item.setDownloadProgress((int) (total * 100 / lenghtOfFile));
                    publishProgress("" + (total * 100 / lenghtOfFile));
                }
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            item.setFavoritePath(filePath);
            item.setDownloadProgress(100);
            item.setIsFavorite(true);
        }
        catch (Exception e) {
            // On failure the item is taken out of the shared list.
            _mediaItems.remove(item);
            Log.e("Error: ", e.getMessage());
        }

        return item;
    }

    /**
     * Update the listView
     *
     * @param progress
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        // The item's progress is already set in doInBackground, so only a refresh is needed here;
        // the published string is not read.
        _listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostExecute(MediaItem item) {
        Log.i("Info: ", "Download for item: " + item.getFavoritePath() + " done!");
        _listAdapter.notifyDataSetChanged();
    }

}

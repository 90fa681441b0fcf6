package com.fenvalor.pro.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.fenvalor.pro.contract.IOnMediaItemUpdateAction;
import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * DownloadImageTask saves an image as ExternalStorage.FAVORITE_IMAGE_PATH plus the given name and
 * sets it as the MediaItem's image. Executed with the image URL and the file name.
 */
public class DownloadImageTask extends AsyncTask<String, String, String> {
    private final MediaItem _item;
    private final IOnMediaItemUpdateAction _onTaskComplete;

    public DownloadImageTask(MediaItem item, IOnMediaItemUpdateAction onTaskComplete) {
        _item = item;
        _onTaskComplete = onTaskComplete;
    }

    /** Returns the saved file's path, or null when the download failed. */
    @Override
    protected String doInBackground(String... params) {
        File file = new File(ExternalStorage.FAVORITE_IMAGE_PATH + params[1]);
        file.getParentFile().mkdirs();
        try (InputStream input = new URL(params[0]).openStream();
             OutputStream output = new FileOutputStream(file)) {
            byte[] data = new byte[8192];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            return file.getPath();
        } catch (IOException e) {
            Log.e("Error: ", "Image download failed: " + e.getMessage());
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String imagePath) {
        if (imagePath != null) {
            _item.setImageUrl(imagePath);
            _onTaskComplete.OnImageDownloadCompleteHandler(_item);
        }
    }
}

package com.fenvalor.pro.tasks;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * MediaListWriterTask is responsible for writing a mediaItem list to a JSON-file.
 *
 */
public class MediaListWriterTask extends AsyncTask<ArrayList<MediaItem>,String,String> {
    /**
     * Filepath of the JSON-file.
     */
    private final String _filePath;

    /**
     * Constructor, sets the filepath of the JSON-file.
     *
     * @param filePath
     *          The filepath of the JSON-file.
     */
    public MediaListWriterTask(String filePath){
        _filePath = filePath;
    }

    /**
     * Write a list of MediaItems to an JSON-file.
     *
     * @param mediaItems
     *              List of MediaItems which should written to the file.  
     * @return always null
     */
    @Override
    protected String doInBackground(ArrayList<MediaItem>... mediaItems) {
        // Only the first list given to execute is written.
        ArrayList<MediaItem> mediaList = mediaItems[0];

        ObjectMapper mapper = new ObjectMapper();
        File favoriteFile = new File(_filePath);

        try {
            // Creating CACHE_DIR lets the open below succeed only when _filePath lies inside that
            // directory.
            if(!new File(ExternalStorage.CACHE_DIR).exists()){
            	new File(ExternalStorage.CACHE_DIR).mkdirs();
            }
            // The file is truncated on open, so each run replaces the whole list. I/O errors are
            // printed and the task returns null either way.
            FileOutputStream output = new FileOutputStream(favoriteFile);
            mapper.writeValue(output, mediaList);
            output.flush();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String mediaItems) {

    }
}

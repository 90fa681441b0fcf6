package com.fenvalor.pro.tasks;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.UtilFunctions;

import java.io.File;
import java.util.ArrayList;

/**
 * ImportFromDirectory is responsible for loading all media files from directory and add it to playlist.
 *
 */
public class ImportFilesFromDirectoryTask extends AsyncTask<String, String, ArrayList<MediaItem>> {
    /**
     * The list which should loaded.
     */
    private ArrayList<MediaItem> _mediaItems;

    /**
     * The contstructor.
     *
     * @param mediaItems
     *              List for the MediaItems which should imported. 
     */
    public ImportFilesFromDirectoryTask(ArrayList<MediaItem> mediaItems) {
        _mediaItems = mediaItems;
    }

    /**
     * Read all files from the given directory and create MediaItem object for hese files.  
     *
     * @param path
     *          The directory path
     * @return mediaFiles
     *          List of MediaItem
     */
    @Override
    public ArrayList<MediaItem> doInBackground(String... path) {
        String directoryPath = path[0];
        ArrayList<MediaItem> mediaFiles = new ArrayList<MediaItem>();

        File directory = new File(directoryPath);
        // Creating the directory first means a fresh install lists an existing, empty directory.
        directory.mkdirs();
        File[] files = directory.listFiles();

        // listFiles gives null for a directory that can't be created or read, and nothing is imported.
        for (int i = 0; files != null && i < files.length; i++) {
            // The match is case-sensitive: "song.mp3" is imported, "SONG.MP3" is skipped.
            if (files[i].getName().endsWith(".mp3")) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();

                try {
                    mmr.setDataSource(files[i].getPath());
                    MediaItem item = new MediaItem();
                    String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                    // Duration comes as a millisecond string; parseLong throws on a missing or
                    // non-numeric value, and the catch below then drops that file.
                    Long duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    String composer = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
                    mmr.release();
                    String filePath = files[i].getPath();

                    // Looks for "<artist>.png" under FAVORITE_IMAGE_PATH using the raw tag, before
                    // the "unknown" fallback; an empty string means no image.
                    String imageUrl = ExternalStorage.FAVORITE_IMAGE_PATH + UtilFunctions.normalizeFileName(artist + ".png");
                    File tmpFile = new File(imageUrl);
                    if(!tmpFile.exists()){
                        imageUrl = "";
                    }

                    // Missing or empty tags are stored as "unknown".
                    if(artist != null && !artist.isEmpty()) {
                        item.setArtist(artist);
                    }else{
                        item.setArtist("unknown");
                    }

                    if(title != null && !title.isEmpty()) {
                        item.setTitle(title);
                    }else{
                        item.setTitle("unknown");
                    }

                    if(album != null && !album.isEmpty()) {
                        item.setAlbum(album);
                    }else{
                        item.setAlbum("unknown");
                    }

                    // Stored in whole seconds: 245300 ms becomes 245.
                    if(duration != 0) {
                        item.setDuration(duration / 1000);
                    }else{
                        item.setDuration(0L);
                    }

                    if(composer != null && !composer.isEmpty()) {
                        item.setComposer(composer);
                    }else{
                        item.setComposer("unknown");
                    }

                    item.setPath(filePath);
                    // The file is already local, so the path and favorite path are the same and
                    // progress is complete.
                    item.setFavoritePath(filePath);
                    item.setImageUrl(imageUrl);
                    item.setDownloadProgress(100);
                    item.setAlbumId(0L);

                    mediaFiles.add(item);
                }catch(Exception ex){
                    // skip files whose metadata can't be read
                }
            }

        }

        return mediaFiles;
    }

    /**
     * Keeps the imported list and writes it to the favorites JSON file.
     *
     * @param mediaItems The mediaItems
     */
    @Override
    protected void onPostExecute(ArrayList<MediaItem> mediaItems) {
        // The imported items are added to the list passed to the constructor.
        if (mediaItems != null) {
            _mediaItems.addAll(mediaItems);
        }

        // The favorites JSON file is replaced with this import result on a further background
        // task.
        MediaListWriterTask mediaListWriter = new MediaListWriterTask(ExternalStorage.FAVORITES_JSON_FILEPATH);
        mediaListWriter.execute(mediaItems);
    }
}

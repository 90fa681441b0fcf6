package com.fenvalor.pro.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvalor.pro.R;
import com.fenvalor.pro.tasks.ImportFilesFromDirectoryTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Helpers shared by the screens, the service and the tasks.
 */
public class UtilFunctions {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean haveStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks the user for the storage permissions; the answer reaches onRequestPermissionsResult. */
    public static void verifyStoragePermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }

    /** Dims a pressed button for a moment. */
    public static void buttonEffect(final View button) {
        button.setAlpha(0.5f);
        button.postDelayed(new Runnable() {
            public void run() {
                button.setAlpha(1f);
            }
        }, 150);
    }

    public static Bitmap getDefaultAlbumArt(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_album_art);
    }

    /** Null when the file is missing or is no image. */
    public static Bitmap decodeFile(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** m:ss of a time in milliseconds. */
    public static String getDuration(long milliseconds) {
        return getDurationFromSeconds(milliseconds / 1000);
    }

    /** m:ss of a time in seconds. */
    public static String getDurationFromSeconds(long seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Makes a name safe as a file name: every character but letters, digits, '.', '-' and '_' becomes '_'. */
    public static String normalizeFileName(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** The device's music, from the MediaStore. */
    public static ArrayList<MediaItem> listOfSongs(Context context) {
        ArrayList<MediaItem> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.COMPOSER,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            MediaItem item = new MediaItem();
            item.setTitle(cursor.getString(0));
            item.setArtist(cursor.getString(1));
            item.setAlbum(cursor.getString(2));
            item.setComposer(cursor.getString(3));
            item.setDuration(cursor.getLong(4) / 1000);
            item.setPath(cursor.getString(5));
            item.setAlbumId(cursor.getLong(6));
            songs.add(item);
        }
        cursor.close();
        return songs;
    }

    /** The JSON list of MediaItem in the file; a missing, empty or unreadable file gives an empty list. */
    public static ArrayList<MediaItem> readMediaItemsFromJson(String path) {
        File file = new File(path);
        if (file.length() > 0) {
            try {
                return new ObjectMapper().readValue(file, new TypeReference<ArrayList<MediaItem>>() {});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    /** The .mp3 files of a directory as MediaItems; none while no directory is chosen (""). */
    public static ArrayList<MediaItem> getFilesFromDirectory(String directory) {
        if (directory.isEmpty()) {
            return new ArrayList<>();
        }
        return new ImportFilesFromDirectoryTask(new ArrayList<MediaItem>()).doInBackground(directory);
    }
}

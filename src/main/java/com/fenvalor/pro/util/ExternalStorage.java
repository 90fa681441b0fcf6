package com.fenvalor.pro.util;

import android.os.Environment;

/**
 * The app's folders and files on external storage. HOME_DIR is the app's own folder, which
 * clearing its cache empties.
 */
public class ExternalStorage {
    public static final String HOME_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.fenvalor.pro";
    public static final String CACHE_DIR = HOME_DIR + "/cache";
    /** Ends with a separator: image file names are appended to it. */
    public static final String FAVORITE_IMAGE_PATH = CACHE_DIR + "/images/";
    public static final String DEFAULT_IMAGE = FAVORITE_IMAGE_PATH + "default_image.png";
    public static final String FAVORITES_JSON_FILEPATH = CACHE_DIR + "/favorites.json";
    public static final String RADIOS_JSON_FILEPATH = CACHE_DIR + "/radios.json";
}

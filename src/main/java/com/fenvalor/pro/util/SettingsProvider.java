package com.fenvalor.pro.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fenvalor.pro.R;

import java.io.File;

/**
 * The app's settings, kept in the default shared preferences that SettingsActivity edits. The
 * constructor keeps the application context for the static members that take none.
 */
public class SettingsProvider {
    private static Context _context;

    public SettingsProvider(Context context) {
        _context = context.getApplicationContext();
    }

    /** The stored value, or null when it is unset. */
    public static String getPref(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void putPref(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /** "" while none is chosen, else the chosen directory ending with a separator. */
    public static String getDownloadDirectory() {
        String directory = getPref(_context.getString(R.string.preferences_download_directory), _context);
        if (directory == null) {
            return "";
        }
        return directory.endsWith(File.separator) ? directory : directory + File.separator;
    }

    public static boolean isImageDownloadAllowed() {
        return PreferenceManager.getDefaultSharedPreferences(_context)
                .getBoolean(_context.getString(R.string.preferences_image_download), true);
    }

    /** The Portasound server's base URL, ending with a separator. */
    public static String getPortasoundUrl() {
        return _context.getString(R.string.portasound_url);
    }
}

package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for the Vitamio player engine (not served by any registry here): its MediaPlayer hands
 * on to android.media.MediaPlayer, which needs no native libraries to be unpacked.
 */
public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}

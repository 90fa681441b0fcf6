package com.fenvalor.pro.util;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Player state shared by the screens, the receivers and MusicPlayerService. The service creates
 * SONG_CHANGE_HANDLER and PLAY_PAUSE_HANDLER; MainActivity creates PROGRESSBAR_HANDLER.
 */
public class PlayerConstants {
    /** The list that is playing, and the index of its current song. */
    public static ArrayList<MediaItem> SONGS_LIST = new ArrayList<>();
    public static int SONG_NUMBER = 0;
    /** True while nothing plays. */
    public static boolean SONG_PAUSED = true;
    /** Set while a phone call holds the song that it paused. */
    public static boolean SONG_PAUSED_FOR_CALL = false;
    public static boolean SHUFFLE = false;
    public static boolean REPEAT = false;
    public static MediaItem CURRENT_ITEM;
    /** Any message plays SONGS_LIST[SONG_NUMBER]. */
    public static Handler SONG_CHANGE_HANDLER;
    /** Any message plays or pauses as SONG_PAUSED asks. */
    public static Handler PLAY_PAUSE_HANDLER;
    /** Takes long[]{position ms, duration s, percent}. */
    public static Handler PROGRESSBAR_HANDLER;
    /** The Portasound source to use; while it is empty, the screens search every source. */
    public static String SOURCE = "";
}

package com.fenvalor.pro.controls;

import android.content.Context;

import com.fenvalor.pro.util.PlayerConstants;

/**
 * Play and pause requests from outside the player: SONG_PAUSED carries the request, which
 * MusicPlayerService reads from PLAY_PAUSE_HANDLER's message.
 */
public class Controls {
    public static void playControl(Context context) {
        sendPlayPause(false);
    }

    public static void pauseControl(Context context) {
        sendPlayPause(true);
    }

    private static void sendPlayPause(boolean paused) {
        PlayerConstants.SONG_PAUSED = paused;
        PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage());
    }
}

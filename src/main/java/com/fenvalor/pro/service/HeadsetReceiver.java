package com.fenvalor.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvalor.pro.controls.Controls;
import com.fenvalor.pro.util.PlayerConstants;

/**
 * Pauses playback when the headset is unplugged. MainActivity registers it for ACTION_HEADSET_PLUG.
 */
public class HeadsetReceiver extends BroadcastReceiver {
    private final Context _context;

    public HeadsetReceiver(Context context) {
        _context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registration tells the current state, not a change.
        if (isInitialStickyBroadcast() || !Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        if (intent.getIntExtra("state", -1) == 0 && !PlayerConstants.SONG_PAUSED) {
            Controls.pauseControl(_context);
        }
    }
}

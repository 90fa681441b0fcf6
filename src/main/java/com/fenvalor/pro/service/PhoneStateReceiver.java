/*
 * Pauses playback when the phone rings or a call goes off-hook, and resumes it when the phone
 * returns to idle. The shared PlayerConstants flag SONG_PAUSED_FOR_CALL links these separate
 * broadcasts: the ringing and off-hook cases set it, and the idle case resumes playback and clears
 * it.
 */
package com.fenvalor.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fenvalor.pro.controls.Controls;
import com.fenvalor.pro.util.PlayerConstants;

public class PhoneStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		// Get the Telephony Manager
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		switch (telephony.getCallState()) {

		case TelephonyManager.CALL_STATE_RINGING:
			// If phone ringing
			try {
				// An already paused song is skipped, which leaves the call flag unset, so a song
				// the user paused stays paused after the call.
				if (!PlayerConstants.SONG_PAUSED) {
					Controls.pauseControl(context);
					PlayerConstants.SONG_PAUSED_FOR_CALL = true;
				}
			} catch (Exception e) {
				e.getMessage();
			}
			break;

		case TelephonyManager.CALL_STATE_OFFHOOK:
			// If call received
			try {
				if (!PlayerConstants.SONG_PAUSED) {
					Controls.pauseControl(context);
					PlayerConstants.SONG_PAUSED_FOR_CALL = true;
				}
			} catch (Exception e) {
				e.getMessage();
			}
			break;

		case TelephonyManager.CALL_STATE_IDLE:
			// If phone idle
			try {
				if (PlayerConstants.SONG_PAUSED_FOR_CALL) {
					Controls.playControl(context);
					PlayerConstants.SONG_PAUSED_FOR_CALL = false;
				}
			} catch (Exception e) {
				e.getMessage();
			}
			break;
		}
	}

}

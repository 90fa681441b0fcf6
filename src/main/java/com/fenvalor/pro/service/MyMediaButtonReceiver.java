package com.fenvalor.pro.service;

import android.support.v4.media.session.MediaButtonReceiver;

/**
 * The support library's MediaButtonReceiver under the name that the manifest registers for
 * MEDIA_BUTTON: it hands media keys on to MusicPlayerService.
 */
public class MyMediaButtonReceiver extends MediaButtonReceiver {
}

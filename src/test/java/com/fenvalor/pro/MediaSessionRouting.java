/*
 * Robolectric shadows that carry controller calls to session callbacks: the Session shadow records
 * each session's callback and handler under its token when setCallback runs, and the Controller
 * and Controls shadows find them through their controller's token and post the matching Callback
 * method. The two static maps are the only shared state, so a session's setCallback has to run
 * before a controller call can reach it. Because each call is posted, a test must let the target
 * looper run before checking its effect.
 */
package com.fenvalor.pro;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's media session service, which Robolectric lacks: a controller's transport controls
 * and media buttons reach the callback of the session whose token it holds, on that callback's
 * handler. Registered in robolectric.properties.
 */
public final class MediaSessionRouting {
    /**
     * Keyed by session token and static, so entries outlive any one session object; a second
     * setCallback on the same token replaces the earlier entry, and a null callback stored here
     * makes later controller calls do nothing.
     */
    private static final Map<MediaSession.Token, MediaSession.Callback> CALLBACKS = new HashMap<>();
    private static final Map<MediaSession.Token, Handler> HANDLERS = new HashMap<>();

    private MediaSessionRouting() {
    }

    /**
     * Looks up the callback by the controller's token and posts instead of calling, so the
     * callback runs only when that looper next runs, never before post returns; with no callback
     * recorded the call is dropped and the caller sees no error.
     */
    private static void post(MediaController controller, Dispatch dispatch) {
        MediaSession.Token token = controller.getSessionToken();
        MediaSession.Callback callback = CALLBACKS.get(token);
        if (callback != null) {
            // A session that passed a null handler gets its callbacks on the main looper.
            Handler handler = HANDLERS.get(token);
            (handler != null ? handler : new Handler(Looper.getMainLooper())).post(() -> dispatch.to(callback));
        }
    }

    private interface Dispatch {
        void to(MediaSession.Callback callback);
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            CALLBACKS.put(session.getSessionToken(), callback);
            HANDLERS.put(session.getSessionToken(), handler);
            // Direct reaches MediaSession's own setCallback instead of this shadow, so the session
            // is still set up as usual and the shadow does not recurse into itself.
            reflector(SessionReflector.class, session).setCallback(callback, handler);
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }

    @Implements(MediaController.class)
    public static class Controller extends org.robolectric.shadows.ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
            // The key event is wrapped in an ACTION_MEDIA_BUTTON intent under EXTRA_KEY_EVENT, the
            // form onMediaButtonEvent receives; true is returned even when no session was found.
            post(controller, callback -> callback.onMediaButtonEvent(
                    new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent)));
            return true;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls controls;

        private MediaController controller() {
            try {
                // TransportControls is a non-static inner class of MediaController, so its
                // enclosing controller sits in the synthetic this$0 field; a missing field
                // surfaces as IllegalStateException.
                java.lang.reflect.Field outer = MediaController.TransportControls.class.getDeclaredField("this$0");
                outer.setAccessible(true);
                return (MediaController) outer.get(controls);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected void play() {
            post(controller(), MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            post(controller(), MediaSession.Callback::onPause);
        }

        @Implementation
        protected void skipToNext() {
            post(controller(), MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            post(controller(), MediaSession.Callback::onSkipToPrevious);
        }

        @Implementation
        protected void fastForward() {
            post(controller(), MediaSession.Callback::onFastForward);
        }

        @Implementation
        protected void rewind() {
            post(controller(), MediaSession.Callback::onRewind);
        }

        @Implementation
        protected void seekTo(long position) {
            post(controller(), callback -> callback.onSeekTo(position));
        }
    }
}

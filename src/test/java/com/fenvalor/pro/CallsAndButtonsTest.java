/*
 * Drives the running app with phone-call states, headset broadcasts, media-button key events and
 * repeated launches, then checks the player and the shared PlayerConstants flags. Each test except
 * the rate-prompt one first launches MainActivity through Host and taps the first local song,
 * waiting until it really plays. Host.prepare runs before every test, and Host exposes the service
 * and its player. The rate-prompt test counts launches instead.
 */
package com.fenvalor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.fenvalor.pro.Activity.MainActivity;
import com.fenvalor.pro.service.MusicPlayerService;
import com.fenvalor.pro.service.MyMediaButtonReceiver;
import com.fenvalor.pro.util.PlayerConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone calls, the headset, media buttons and the rate prompt, as the manifest and MainActivity register them. */
@RunWith(RobolectricTestRunner.class)
public class CallsAndButtonsTest {
    private static final String RATE = "If you enjoy this app, please take a moment to rate it. Thanks for your support!";
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    private void playFirstSong() throws Exception {
        MainActivity activity = Host.launch();
        ListView list = activity.findViewById(R.id.listLocalFiles);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Waiting on both conditions ensures that playback has actually begun, not merely been
        // requested.
        Host.waitFor(() -> PlayerConstants.CURRENT_ITEM != null && Host.player().isPlaying());
    }

    private void call(int state) throws Exception {
        // The broadcast carries no extras, so only the shadow's call state tells what the new
        // state is.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // The condition already holds, so this call is there only for the processing that waitFor
        // does before it returns.
        Host.waitFor(() -> true);
    }

    @Test
    public void aCallPausesThePlayingSongAndIdleResumesIt() throws Exception {
        playFirstSong();
        call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(Host.player().isPlaying());
        assertTrue(PlayerConstants.SONG_PAUSED_FOR_CALL);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        // The call goes ringing, offhook, idle, as an answered call does; resuming is checked only
        // after idle.
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(Host.player().isPlaying());
        assertFalse(PlayerConstants.SONG_PAUSED_FOR_CALL);
    }

    @Test
    public void aSongTheUserPausedStaysPausedAfterTheCall() throws Exception {
        playFirstSong();
        MainActivity.mMediaController.getTransportControls().pause();
        // The user's pause must have landed before the call rings; idle must then leave the song
        // paused.
        Host.waitFor(() -> PlayerConstants.SONG_PAUSED);
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(Host.player().isPlaying());
    }

    @Test
    public void unpluggingTheHeadsetPauses() throws Exception {
        playFirstSong();
        // Plugging in (state 1) must leave playback alone; only state 0 pauses.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Host.waitFor(() -> true);
        assertTrue(Host.player().isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // The pause travels through Controls and PLAY_PAUSE_HANDLER, so the test waits for it
        // instead of asserting at once.
        Host.waitFor(() -> !Host.player().isPlaying());
        assertTrue(PlayerConstants.SONG_PAUSED);
    }

    private void pressMediaKey(int keyCode) throws Exception {
        new MyMediaButtonReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        Intent toService = shadowOf(app).getNextStartedService();
        assertEquals(MusicPlayerService.class.getName(), toService.getComponent().getClassName());
        // Robolectric records the start without running the service, so the recorded intent is
        // passed to onStartCommand by hand.
        Host.service.onStartCommand(toService, 0, 9);
        Host.waitFor(() -> true);
    }

    @Test
    public void mediaKeysReachTheSessionThroughTheReceiverAndTheService() throws Exception {
        playFirstSong();
        // Clearing earlier starts makes getNextStartedService return the one that the key press
        // caused.
        shadowOf(app).clearStartedServices();
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(Host.player().isPlaying());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(Host.player().isPlaying());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        // Next and previous switch songs asynchronously, so the test waits for both the index and
        // playback; this needs at least two local songs.
        Host.waitFor(() -> PlayerConstants.SONG_NUMBER == 1 && Host.player().isPlaying());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        Host.waitFor(() -> PlayerConstants.SONG_NUMBER == 0 && Host.player().isPlaying());
    }

    @Test
    public void theRatePromptComesOnTheTenthLaunchUntilDeclined() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Launches one to nine must show no prompt; the tenth launch, after the loop, must show
        // one.
        for (int launch = 1; launch < 10; launch++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(MainActivityTest.dialogSaying(RATE));
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog prompt = MainActivityTest.dialogSaying(RATE);
        assertNotNull(prompt);
        // Declining and then running the main looper's queued work must keep the prompt away on
        // the eleventh launch, so the refusal lasts across launches.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(MainActivityTest.dialogSaying(RATE));
    }
}

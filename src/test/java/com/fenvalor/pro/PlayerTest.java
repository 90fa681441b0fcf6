/*
 * Drives playback in Robolectric: taps on MainActivity's views and the service's notification
 * actions go through the media session to MusicPlayerService, and the tests check the shared
 * PlayerConstants statics, the shadowed MediaPlayer, the session's playback state and the views.
 * Each test runs Host.prepare and then Host.launch for a fresh activity. Because the work lands
 * after a click returns, each action is followed by Host.waitFor, and time-dependent checks
 * advance the main looper with idleFor.
 */
package com.fenvalor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvalor.pro.Activity.AudioPlayerActivity;
import com.fenvalor.pro.Activity.MainActivity;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

/** Playing through MainActivity, its MediaController and MusicPlayerService as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        activity = Host.launch();
    }

    /** Taps a Local files row and waits until the service plays it. */
    private void playRow(int row) throws Exception {
        ListView list = activity.findViewById(R.id.listLocalFiles);
        // The row is passed as both position and id, and the view is the list's child at that
        // index, so the row must already be laid out.
        list.performItemClick(list.getChildAt(row), row, row);
        // CURRENT_ITEM is compared by identity with the list entry, so the wait ends only once
        // that exact item is current and the player reports playing.
        Host.waitFor(() -> PlayerConstants.CURRENT_ITEM == PlayerConstants.SONGS_LIST.get(row) && Host.player().isPlaying());
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        // The condition is already true, so this waits only as long as Host.waitFor takes before
        // its first check.
        Host.waitFor(() -> true);
    }

    private static int state() {
        // Reads the framework PlaybackState through MainActivity's static controller; its int
        // states equal the PlaybackStateCompat constants the tests compare with.
        return MainActivity.mMediaController.getPlaybackState().getState();
    }

    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void aTappedRowPlaysThroughTheServiceWithItsNotification() throws Exception {
        playRow(1);
        assertEquals(DataSource.toDataSource("/sdcard/Music/morning.mp3"), shadowOf(Host.player()).getDataSource());
        assertEquals("Sample Artist - Morning Light", ((TextView) activity.findViewById(R.id.textNowPlaying)).getText().toString());
        assertTrue(visible(activity.findViewById(R.id.btnPause)));
        assertFalse(visible(activity.findViewById(R.id.btnPlay)));

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // While playing, the notification's actions are ordered previous, pause, next, which the
        // notification test below relies on by index.
        Notification notification = shadowOf(manager).getNotification(412);
        assertEquals("Morning Light", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sample Artist", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Previous", notification.actions[0].title);
        assertEquals("Pause", notification.actions[1].title);
        assertEquals("Next", notification.actions[2].title);
    }

    @Test
    public void playPauseNextAndPreviousGoThroughTheSessionAndWrap() throws Exception {
        playRow(2);
        // Five seconds of looper time move the playback position forward, so the later position
        // check tells a resume from a restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        click(R.id.btnPause);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertTrue(PlayerConstants.SONG_PAUSED);
        assertFalse(Host.player().isPlaying());
        assertTrue(visible(activity.findViewById(R.id.btnPlay)));
        int position = Host.player().getCurrentPosition();

        click(R.id.btnPlay);
        assertTrue(Host.player().isPlaying());
        assertTrue(Host.player().getCurrentPosition() >= position);
        assertEquals(2, PlayerConstants.SONG_NUMBER);

        // From song 2, Next wraps to 0 and Previous from 0 wraps back to 2, so the list here has
        // three songs, indices 0 to 2.
        click(R.id.btnNext);
        assertEquals(0, PlayerConstants.SONG_NUMBER);
        assertEquals("Evening Rain", PlayerConstants.CURRENT_ITEM.getTitle());
        click(R.id.btnPrevious);
        assertEquals(2, PlayerConstants.SONG_NUMBER);
        assertEquals("Quiet Song", PlayerConstants.CURRENT_ITEM.getTitle());
    }

    @Test
    public void shuffleAndRepeatToggleAndRepeatKeepsTheSong() throws Exception {
        playRow(0);
        click(R.id.btnShuffle);
        assertTrue(PlayerConstants.SHUFFLE);
        assertTrue(visible(activity.findViewById(R.id.btnShuffleActive)));
        assertFalse(visible(activity.findViewById(R.id.btnShuffle)));
        click(R.id.btnShuffleActive);
        assertFalse(PlayerConstants.SHUFFLE);
        assertTrue(visible(activity.findViewById(R.id.btnShuffle)));

        click(R.id.btnRepeat);
        assertTrue(PlayerConstants.REPEAT);
        assertTrue(visible(activity.findViewById(R.id.btnRepeatActive)));
        // With repeat on, Next keeps song 0 instead of moving to 1.
        click(R.id.btnNext);
        assertEquals(0, PlayerConstants.SONG_NUMBER);
        click(R.id.btnRepeatActive);
        assertFalse(PlayerConstants.REPEAT);
        assertFalse(visible(activity.findViewById(R.id.btnRepeatActive)));

        // shuffle reaches every track of a long list
        click(R.id.btnShuffle);
        // The list is replaced with 150 blank items; stepping in order from song 0, 60 Next
        // presses would reach at most index 60, so a highest index of 100 or more shows shuffle
        // draws from the whole list.
        PlayerConstants.SONGS_LIST = new ArrayList<>();
        for (int i = 0; i < 150; i++) {
            PlayerConstants.SONGS_LIST.add(new MediaItem());
        }
        int highest = 0;
        for (int i = 0; i < 60; i++) {
            click(R.id.btnNext);
            highest = Math.max(highest, PlayerConstants.SONG_NUMBER);
        }
        assertTrue(highest >= 100);
    }

    @Test
    public void progressReachesTheBarAndTheSeekBarSeeks() throws Exception {
        playRow(2);
        // 30.6 s of looper time into Quiet Song's 61 s is about 50.2 %, which the bar shows as 50,
        // with 0:30 elapsed and 1:01 total; the real-time sleep lets work off the main looper
        // catch up before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30600));
        Thread.sleep(300);
        Host.waitFor(() -> ((SeekBar) activity.findViewById(R.id.playSeekBar)).getProgress() == 50);
        assertEquals("0:30", ((TextView) activity.findViewById(R.id.textBufferDuration)).getText().toString());
        assertEquals("1:01", ((TextView) activity.findViewById(R.id.textDuration)).getText().toString());

        SeekBar seekBar = activity.findViewById(R.id.playSeekBar);
        seekBar.setProgress(20);
        // setProgress alone does not seek; onStopTrackingTouch is what a finger release calls, so
        // the test calls it to make the seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Host.waitFor(() -> true);
        // 20 % of Quiet Song's 61 s, and the bar goes on from there
        assertEquals(12000, Host.player().getCurrentPosition());
        // Three more seconds must move the bar past 20, showing that progress updates go on from
        // the new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Thread.sleep(300);
        Host.waitFor(() -> seekBar.getProgress() > 20);
    }

    @Test
    public void aFinishedSongPlaysTheNext() throws Exception {
        playRow(0);
        // The idle has to run past song 0's end for its completion to start song 1, the Morning
        // Light file of row 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(183010));
        Host.waitFor(() -> PlayerConstants.SONG_NUMBER == 1 && Host.player().isPlaying());
        assertEquals(DataSource.toDataSource("/sdcard/Music/morning.mp3"), shadowOf(Host.player()).getDataSource());
    }

    @Test
    public void notificationActionsActThroughOnStartCommand() throws Exception {
        playRow(0);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The action's PendingIntent is unwrapped to its saved Intent and handed straight to
        // onStartCommand, with a new start id each time, instead of being sent.
        Intent next = shadowOf(shadowOf(manager).getNotification(412).actions[2].actionIntent).getSavedIntent();
        Host.service.onStartCommand(next, 0, 2);
        Host.waitFor(() -> PlayerConstants.SONG_NUMBER == 1 && Host.player().isPlaying());

        Intent pause = shadowOf(shadowOf(manager).getNotification(412).actions[1].actionIntent).getSavedIntent();
        Host.service.onStartCommand(pause, 0, 3);
        Host.waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        // Once paused, action 1 turns into Play, so it is fetched again below to get the play
        // intent.
        assertEquals("Play", shadowOf(manager).getNotification(412).actions[1].title);

        Intent play = shadowOf(shadowOf(manager).getNotification(412).actions[1].actionIntent).getSavedIntent();
        Host.service.onStartCommand(play, 0, 4);
        Host.waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        // A copy of the play intent with only its action changed reaches the service's fastForward
        // and rewind handling; the waits show the position crossing 10 s upward and then back
        // below.
        Host.service.onStartCommand(new Intent(play).setAction("fastForward"), 0, 5);
        Host.waitFor(() -> Host.player().getCurrentPosition() >= 10000);
        Host.service.onStartCommand(new Intent(play).setAction("rewind"), 0, 6);
        Host.waitFor(() -> Host.player().getCurrentPosition() < 10000);

        Intent previous = shadowOf(shadowOf(manager).getNotification(412).actions[0].actionIntent).getSavedIntent();
        Host.service.onStartCommand(previous, 0, 7);
        Host.waitFor(() -> PlayerConstants.SONG_NUMBER == 0);
    }

    @Test
    public void theAlbumArtOpensTheFullScreenPlayer() throws Exception {
        playRow(1);
        click(R.id.imageViewAlbumArt);
        // The click only records the start, so the full-screen player is built from that recorded
        // intent.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<AudioPlayerActivity> player = Robolectric.buildActivity(AudioPlayerActivity.class, open).setup();
        AudioPlayerActivity screen = player.get();
        assertEquals("Sample Artist - Morning Light", ((TextView) screen.findViewById(R.id.textNowPlaying)).getText().toString());
        assertTrue(visible(screen.findViewById(R.id.btnPause)));

        screen.findViewById(R.id.btnPause).performClick();
        Host.waitFor(() -> visible(screen.findViewById(R.id.btnPlay)));
        assertFalse(Host.player().isPlaying());
        screen.findViewById(R.id.btnNext).performClick();
        Host.waitFor(() -> "Unknown Band - Quiet Song".equals(((TextView) screen.findViewById(R.id.textNowPlaying)).getText().toString()));
        screen.findViewById(R.id.btnPrevious).performClick();
        Host.waitFor(() -> "Sample Artist - Morning Light".equals(((TextView) screen.findViewById(R.id.textNowPlaying)).getText().toString()));

        // After the screen is destroyed, changeUI with a new CURRENT_ITEM must leave its text as
        // it was, so the static call does not touch a finished screen.
        player.pause().stop().destroy();
        PlayerConstants.CURRENT_ITEM = PlayerConstants.SONGS_LIST.get(2);
        AudioPlayerActivity.changeUI();
        assertEquals("Sample Artist - Morning Light", ((TextView) screen.findViewById(R.id.textNowPlaying)).getText().toString());
    }
}

/*
 * Plays the tracks in PlayerConstants.SONGS_LIST through a Vitamio player and exposes them through
 * a MediaSessionCompat. Notification buttons arrive in onStartCommand and, like the two handlers
 * installed in PlayerConstants, are passed through mMediaController's transport controls into
 * mMediaSessionCallback. That callback moves SONG_NUMBER, CURRENT_ITEM and SONG_PAUSED and
 * replaces mPlaybackState, which later pause, seek and notification steps read, so each command
 * must update it first. onCreate has to run before any command, because it builds the session,
 * player, controller and timer. A timer task relays position and duration to PROGRESSBAR_HANDLER.
 */
package com.fenvalor.pro.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenvalor.pro.Activity.AnalyticsApplication;
import com.fenvalor.pro.Activity.AudioPlayerActivity;
import com.fenvalor.pro.Activity.MainActivity;
import com.fenvalor.pro.R;
import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;
import com.fenvalor.pro.util.UtilFunctions;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayerService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener {
	/**
	 * Static, so it is shared across instances. onCreate assigns a new Timer, and each track load
	 * in onPlay schedules another ProgressTask on it.
	 */
	private static Timer timer;
	/**
	 * The same id names both the notification builder's channel and the channel created on Android
	 * O and later, so the two must stay equal.
	 */
	private static final String CHANNEL_ID = "com.fenvalor.pro.MUSIC_CHANNEL_ID";
	public static final String SESSION_TAG = "mmFM";
	/**
	 * Created in the constructor so that onBind can return it at once.
	 */
	private Binder mBinder;
	private AudioManager mAudioManager;
	private io.vov.vitamio.MediaPlayer mMediaPlayer;

	private MediaSessionCompat mMediaSession;
	/**
	 * The last state given to the session. onPlay's resume test, onPause, onRewind, onFastForward
	 * and updateNotification all branch on it, so every change of playback must replace it.
	 * onCreate sets it to STOPPED, which makes the first play load a track.
	 */
	private PlaybackStateCompat mPlaybackState;
	private MediaControllerCompat mMediaController;
	private Tracker _tracker;

	public static final String ACTION_FAST_FORWARD = "fastForward";
	public static final String ACTION_NEXT = "next";
	public static final String ACTION_PAUSE = "pause";
	public static final String ACTION_PLAY = "play";
	public static final String ACTION_PREV = "prev";
	public static final String ACTION_REWIND = "rewind";
	public static final String STOPSERVICE_ACTION = "stop_service";

	/**
	 * Session commands from the controller end in these methods, and the Vitamio completion
	 * listener also calls onSkipToNext here directly.
	 */
	private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
		// SONG_PAUSED is cleared first, so the buffering listener may restart playback once
		// buffering goes above 80 percent.
		@Override
		public void onPlay() {
			PlayerConstants.SONG_PAUSED = false;
			try {
				// Resumes in place only when paused and CURRENT_ITEM is the same object as the
				// list entry at SONG_NUMBER. The size test runs first, so get is skipped when
				// SONG_NUMBER reaches the size. Any other case reloads the track.
				if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PAUSED && (PlayerConstants.SONGS_LIST.size() <= PlayerConstants.SONG_NUMBER || PlayerConstants.CURRENT_ITEM == PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER))) {
					mMediaPlayer.start();
				} else {
					if (PlayerConstants.SONG_NUMBER < PlayerConstants.SONGS_LIST.size()) {
						PlayerConstants.CURRENT_ITEM = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
						MediaItem data = PlayerConstants.CURRENT_ITEM;
						if (data != null) {
							String songPath = data.getPath();

							// A favorite item plays from its favorite path instead of its ordinary
							// path.
							if (data.getIsFavorite()) {
								songPath = data.getFavoritePath();
							}

							// reset returns the player to idle so a new source can be set. An
							// IOException from setDataSource is only printed, and the steps below
							// still run.
							mMediaPlayer.reset();
							try {
								mMediaPlayer.setDataSource(songPath);
							} catch (IOException e) {
								e.printStackTrace();
							}
							mMediaPlayer.setOnInfoListener(new io.vov.vitamio.MediaPlayer.OnInfoListener() {
								public boolean onInfo(io.vov.vitamio.MediaPlayer mp, int whatInfo, int extra) {
									switch (whatInfo) {
										// Info code 704: the audio track has to be initialised
										case 704:
											long buffersize = mp.audioTrackInit();
											mp.audioInitedOk(buffersize);
											break;
										default:
											break;
									}
									return false;
								}
							});

							// When a seek finishes, playback starts. Together with the prepared
							// listener below, which seeks to 0, this is how a freshly loaded track
							// begins to play.
							mMediaPlayer.setOnSeekCompleteListener(new io.vov.vitamio.MediaPlayer.OnSeekCompleteListener() {
								@Override
								public void onSeekComplete(io.vov.vitamio.MediaPlayer mediaPlayer) {
									mediaPlayer.start();
								}
							});
							// lastSentPosition goes back to 0 so the progress handler treats
							// positions of the new track as new.
							mMediaPlayer.prepareAsync();
							lastSentPosition = 0;
							mMediaPlayer.setOnPreparedListener(new io.vov.vitamio.MediaPlayer.OnPreparedListener() {
								public void onPrepared(io.vov.vitamio.MediaPlayer player) {
									player.seekTo(0);
								}
							});
							// Schedules a ProgressTask that starts at once and repeats every 100
							// ms, once for each track loaded.
							timer.scheduleAtFixedRate(new ProgressTask(), 0, 100);
						}
					}
				}
				// PLAYING, at position 0 and speed 1, is set on every path that reaches this line,
				// including when SONG_NUMBER is past the list end. The mask now offers PAUSE and
				// FAST_FORWARD but not PLAY.
				mPlaybackState = new PlaybackStateCompat.Builder()
						.setState(PlaybackStateCompat.STATE_PLAYING, 0, 1)
						.setActions(PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
								PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_FAST_FORWARD |
								PlaybackStateCompat.ACTION_REWIND | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
								PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH)
						.build();

				mMediaSession.setPlaybackState(mPlaybackState);
				// updateNotification reads mPlaybackState to choose the middle button, so it must
				// come after the new state is set. Any exception in these steps is swallowed by
				// the catch below.
				updateNotification(PlayerConstants.CURRENT_ITEM);
			} catch (Exception ignore) {
			}
		}

		// With neither REPEAT nor SHUFFLE, the index advances and wraps; for example, with size 3,
		// index 2 becomes 0. With REPEAT the index stays the same. An empty list does nothing.
		// onPlay then resumes only if paused on that very item; otherwise it loads the track at
		// SONG_NUMBER.
		@Override
		public void onSkipToNext() {
			if (PlayerConstants.SONGS_LIST.size() > 0) {
				if (!PlayerConstants.REPEAT && !PlayerConstants.SHUFFLE) {
					if (PlayerConstants.SONG_NUMBER < (PlayerConstants.SONGS_LIST.size() - 1)) {
						PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER + 1;
					} else {
						PlayerConstants.SONG_NUMBER = 0;
					}
				} else if (!PlayerConstants.REPEAT && PlayerConstants.SHUFFLE) {
					// Any index of the list, each as likely. For example, size 5 and random 0.437
					// give 2.
					PlayerConstants.SONG_NUMBER = (int) (Math.random() * PlayerConstants.SONGS_LIST.size());
				} else if (PlayerConstants.REPEAT) {
				}

				onPlay();
			}
		}

		// Moves back one and wraps from the first to the last index; for example, with size 4,
		// index 0 becomes 3. SHUFFLE and REPEAT are not consulted.
		@Override
		public void onSkipToPrevious() {
			if (PlayerConstants.SONGS_LIST.size() > 0) {
				if (PlayerConstants.SONG_NUMBER > 0) {
					PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER - 1;
				} else {
					PlayerConstants.SONG_NUMBER = PlayerConstants.SONGS_LIST.size() - 1;
				}

				onPlay();
			}
		}

		// Acts only when the last state is PLAYING; any other state ignores the call. The new mask
		// offers PLAY in place of PAUSE and FAST_FORWARD. SONG_PAUSED tells the buffering listener
		// not to restart and tells PLAY_PAUSE_HANDLER the wanted state.
		@Override
		public void onPause() {
			switch (mPlaybackState.getState()) {
				case PlaybackStateCompat.STATE_PLAYING:
					mMediaPlayer.pause();
					mPlaybackState = new PlaybackStateCompat.Builder()
							.setState(PlaybackStateCompat.STATE_PAUSED, 0, 1)
							.setActions(PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
									PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_REWIND |
									PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH)
							.build();
					mMediaSession.setPlaybackState(mPlaybackState);
					PlayerConstants.SONG_PAUSED = true;
					updateNotification(PlayerConstants.CURRENT_ITEM);
					break;
				default:
					break;
			}
		}

		// Only while PLAYING, seeks 10 000 ms back from the current position; for example, 65 000
		// becomes 55 000.
		@Override
		public void onRewind() {
			switch (mPlaybackState.getState()) {
				case PlaybackStateCompat.STATE_PLAYING:
					mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() - 10 * 1000);
					break;
				default:
					break;
			}
		}

		// Only while PLAYING, seeks 10 000 ms ahead; for example, 65 000 becomes 75 000.
		@Override
		public void onFastForward() {
			switch (mPlaybackState.getState()) {
				case PlaybackStateCompat.STATE_PLAYING:
					mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() + 10 * 1000);
					break;
				default:
					break;
			}
		}

		// Runs in any state, and the position is scaled by 1000 before seeking; for example, 42
		// becomes 42 000.
		@Override
		public void onSeekTo(long position) {
			mMediaPlayer.seekTo(position * 1000);
		}
	};

	/**
	 * updateNotification attaches this token to the MediaStyle, linking the notification to this
	 * session.
	 */
	public MediaSessionCompat.Token getMediaSessionToken() {
		return mMediaSession.getSessionToken();
	}

	/**
	 * Starts mMediaPlayer whatever player the callback names, then sets PLAYING with a mask that
	 * offers PLAY rather than PAUSE.
	 */
	public void onPrepared(MediaPlayer player) {
		mMediaPlayer.start();
		mPlaybackState = new PlaybackStateCompat.Builder()
				.setState(PlaybackStateCompat.STATE_PLAYING, 0, 1)
				.setActions(PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
						PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_REWIND |
						PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH)
				.build();
		mMediaSession.setPlaybackState(mPlaybackState);
	}

	public void onBufferingUpdate(MediaPlayer player, int percent) {

	}

	/**
	 * Marks the session STOPPED and resets the player to idle, so a later onPlay fails its paused
	 * test and loads the track again.
	 */
	public void onCompletion(MediaPlayer player) {
		mPlaybackState = new PlaybackStateCompat.Builder()
				.setState(PlaybackStateCompat.STATE_STOPPED, 0, 1)
				.setActions(PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
						PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_REWIND |
						PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH)
				.build();
		mMediaSession.setPlaybackState(mPlaybackState);
		mMediaPlayer.reset();
	}

	public class ServiceBinder extends Binder {
		public MusicPlayerService getService() {
			// Return this service instance so clients can call public
			// methods
			return MusicPlayerService.this;
		}
	}

	public MusicPlayerService() {
		mBinder = new ServiceBinder();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Builds everything the other methods treat as present: the session, the player, the
	 * controller, the timer and the two PlayerConstants handlers.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mPlaybackState = new PlaybackStateCompat.Builder()
				.setState(PlaybackStateCompat.STATE_STOPPED, 0, 1)
				.build();

		// The service's own component is given to the session as its media-button receiver.
		ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MusicPlayerService.class);
		mMediaSession = new MediaSessionCompat(this, SESSION_TAG, mediaButtonReceiver, null);
		mMediaSession.setCallback(mMediaSessionCallback);
		mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
		mMediaSession.setActive(true);
		mMediaSession.setPlaybackState(mPlaybackState);
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		Vitamio.isInitialized(getApplicationContext());

		mMediaPlayer = new io.vov.vitamio.MediaPlayer(getApplicationContext());
		// The cast requires the application class to be AnalyticsApplication; any other class
		// throws ClassCastException here.
		AnalyticsApplication application = (AnalyticsApplication) getApplicationContext();
		_tracker = application.getDefaultTracker();

		try {
			// The controller is bound to this service's own session, so its transport controls
			// reach mMediaSessionCallback. If construction throws, the field stays null.
			mMediaController = new MediaControllerCompat(MusicPlayerService.this, mMediaSession.getSessionToken());
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		timer = new Timer();
		// At the end of a track, the next track is chosen through onSkipToNext, so its REPEAT and
		// SHUFFLE rules decide what plays next.
		mMediaPlayer.setOnCompletionListener(new io.vov.vitamio.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(io.vov.vitamio.MediaPlayer mp) {
				// code to execute when the song is completed.

				mMediaSessionCallback.onSkipToNext();
			}
		});
		// Two thresholds keep playback from flickering: below 20 percent it pauses, above 80 it
		// resumes unless the user paused, and values between change nothing. For example, 15
		// pauses, 50 stays paused and 85 restarts.
		mMediaPlayer.setOnBufferingUpdateListener(new io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(io.vov.vitamio.MediaPlayer mp, int percent) {
				if (percent < 20) {
					mp.pause();
				} else {
					if (percent > 80) {
						if (!PlayerConstants.SONG_PAUSED) {
							mp.start();
						}
					}
				}
			}
		});

		// Every message, whatever it carries, issues play through the controller, so onPlay
		// resumes or loads the item at SONG_NUMBER.
		PlayerConstants.SONG_CHANGE_HANDLER = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				try {
					mMediaController.getTransportControls().play();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return false;
			}
		});

		// SONG_PAUSED is read as the wanted state: true sends pause and false sends play. onPause
		// and onPlay then set the flag themselves.
		PlayerConstants.PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				try {
					if (PlayerConstants.SONG_PAUSED) {
						mMediaController.getTransportControls().pause();
					} else {
						mMediaController.getTransportControls().play();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return false;
			}
		});
	}

	/**
	 * The last position sent to the progress bar. onPlay and the handler below both reset it.
	 */
	private long lastSentPosition = 0;

	/**
	 * Runs on the Timer's thread and only posts a message, so the player is queried on the thread
	 * where handler was created.
	 */
	private class ProgressTask extends TimerTask {
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Works only while the player is playing and sends a long[3] of position, duration / 1000 and
	 * percent. For example, position 30 000 and duration 120 000 give {30000, 120, 25}.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Handle type media duration, progress bar.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				try {
					long duration = mMediaPlayer.getDuration();
					long[] vals = new long[3];

					if (duration > 0) {
						long currentPosition = mMediaPlayer.getCurrentPosition();
						// Multiplying before dividing keeps integer precision; for example, 100 *
						// 59 999 / 120 000 gives 49, while 59 999 / 120 000 would give 0.
						long progress = (100 * currentPosition) / duration;
						// Sends only when the position has moved from the last one sent.
						if (currentPosition != lastSentPosition) {
							vals[0] = currentPosition;
							vals[1] = duration / 1000;
							vals[2] = progress;

							lastSentPosition = currentPosition;

							PlayerConstants.PROGRESSBAR_HANDLER.sendMessage(PlayerConstants.PROGRESSBAR_HANDLER.obtainMessage(0, vals));
						}
					} else {
						// An unknown duration (0 or less) reports zeros and resets lastSentPosition.
						vals[0] = 0;
						vals[1] = 0;
						vals[2] = 0;
						lastSentPosition = 0;
						PlayerConstants.PROGRESSBAR_HANDLER.sendMessage(PlayerConstants.PROGRESSBAR_HANDLER.obtainMessage(0, vals));
					}
				} catch (Exception e) {
					Log.e("Error:", "MusicPlayer: Handle duration: " + e.getMessage());
				}
			}
		}

	};

	/**
	 * After both releases, System.exit(0) ends the whole process, so nothing runs after a destroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMediaPlayer.release();
		mMediaSession.release();

		System.exit(0);
	}

	/**
	 * Each start re-activates the session and hands the intent to MyMediaButtonReceiver, then maps
	 * a known action to the matching transport control. An intent with no action, or an unknown
	 * action, only reaches the default return.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
		mMediaSession.setActive(true);
		MyMediaButtonReceiver.handleIntent(mMediaSession, intent);

		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			switch (action) {
				case ACTION_PLAY:
					mMediaController.getTransportControls().play();
					break;

				case ACTION_NEXT:
					mMediaController.getTransportControls().skipToNext();
					break;

				case ACTION_PREV:
					mMediaController.getTransportControls().skipToPrevious();
					break;

				case ACTION_FAST_FORWARD:
					mMediaController.getTransportControls().fastForward();
					break;

				case ACTION_REWIND:
					mMediaController.getTransportControls().rewind();
					break;

				case ACTION_PAUSE:
					mMediaController.getTransportControls().pause();
					break;

				// onDestroy, called directly here, ends the process itself with System.exit(0).
				case STOPSERVICE_ACTION:
					this.stopForeground(true);
					stopSelf();
					this.onDestroy();
					System.exit(0);
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Tapping the button sends intentAction back to onStartCommand. Intents that differ by action
	 * are distinct, so the buttons' PendingIntents stay separate even with the same request code,
	 * 1.
	 */
	private NotificationCompat.Action createAction(int icon, String title, String intentAction) {
		Intent intent = new Intent(this, MusicPlayerService.class);
		intent.setAction(intentAction);
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
		return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
	}

	/**
	 * Logs a Play event with the action "artist - title", builds the media notification, publishes
	 * session metadata and refreshes both activities. onPlay and onPause call it after each state
	 * change.
	 */
	private void updateNotification(MediaItem data) {
		try {
			// Report the played track
			HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
			eventBuilder.setCategory("Play");
			eventBuilder.setAction(data.getArtist() + " - " + data.getTitle());
			_tracker.send(eventBuilder.build());
		} catch (Exception ex) {
		}

		NotificationCompat.Action playPauseAction;
		// The middle button follows mPlaybackState: Pause while PLAYING, Play in every other
		// state.
		if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
			playPauseAction = createAction(R.drawable.ic_action_pause, "Pause", ACTION_PAUSE);
		} else {
			playPauseAction = createAction(R.drawable.ic_action_play, "Play", ACTION_PLAY);
		}

		Bitmap albumArt = null;
		// Only an image whose path contains FAVORITE_IMAGE_PATH is decoded from a file. Any other
		// image, or a decode that returns null, gets the bundled default art.
		if (data != null && data.getImageUrl() != null && data.getImageUrl().contains(ExternalStorage.FAVORITE_IMAGE_PATH)) {
			albumArt = UtilFunctions.decodeFile(new File(data.getImageUrl()));
		}

		if (albumArt == null) {
			albumArt = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.default_album_art); // hardcoded placeholder
		}

		Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

		try {
			// The ongoing flag follows PLAYING, so a paused notification can be swiped away.
			// setShowActionsInCompactView(1, 2) indexes the addAction calls in order, previous 0,
			// play/pause 1 and next 2, so the compact view shows play/pause and next.
			final NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
					.setPriority(NotificationCompat.PRIORITY_DEFAULT).setVisibility(Notification.VISIBILITY_PUBLIC)
					.setCategory("transport")
					.setContentTitle(data.getTitle())
					.setContentText(data.getArtist())
					.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING)
					.setShowWhen(false)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(albumArt)
					.setAutoCancel(false)
					.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
							.setMediaSession(getMediaSessionToken())
							.setShowCancelButton(true)
							.setShowActionsInCompactView(1, 2)
							.setCancelButtonIntent(MyMediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP))
					)
					.setVisibility(Notification.VISIBILITY_PUBLIC)
					.addAction(createAction(R.drawable.ic_action_previous, "Previous", ACTION_PREV))
					.addAction(playPauseAction)
					.addAction(createAction(R.drawable.ic_action_next, "Next", ACTION_NEXT))
					.setContentIntent(contentIntent);

			final Notification notificationCompat = notification.build();
			final NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

			// A channel is created once, with low importance, before startForeground runs; both
			// steps happen only on O and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
					// Create the channel if necessary
					final NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "multiplayer pro", NotificationManager.IMPORTANCE_LOW);
					channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
					notificationManager.createNotificationChannel(channel);
				}
				startForeground(412, notificationCompat);
			}

			// notify runs on every version with the same id as startForeground, so each call
			// replaces the one notification instead of adding another.
			notificationManager.notify(412, notificationCompat);

			// Inside the try, so the metadata is skipped when building or posting the notification
			// throws.
			onTrackChanged(data);
		} catch (Exception ex) {
		}
		// Outside the try, so both activities refresh even when the notification step fails.
		MainActivity.changeUI();
		AudioPlayerActivity.changeUI();
	}

	/**
	 * Does nothing for null data, and it uses the same art rule as the notification.
	 */
	private void onTrackChanged(MediaItem data) {
		if (data != null) {
			Bitmap albumArt = null;
			if (data.getImageUrl() != null && data.getImageUrl().contains(ExternalStorage.FAVORITE_IMAGE_PATH)) {
				albumArt = UtilFunctions.decodeFile(new File(data.getImageUrl()));
			}

			if (albumArt == null) {
				albumArt = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.default_album_art); // hardcoded placeholder
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Metadata goes to the session only on Lollipop and later. The track number is the
				// 0-based SONG_NUMBER, so the first list entry is reported as 0.
				MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
						.putString(MediaMetadataCompat.METADATA_KEY_TITLE,
								data.getTitle())
						.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, data.getArtist())
						.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, data.getAlbum())

						.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, data.getDuration())
						.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, PlayerConstants.SONG_NUMBER)
						.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, albumArt)
						.build();

				mMediaSession.setMetadata(metadata);
			}
		}
	}
}

/*
 * Runs the player's main screen: a four-page ViewPager chosen from a menu bar, a mini player bar
 * with transport, repeat, shuffle and share buttons, a seek bar and an ad banner. Setup waits for
 * storage permission, so init runs either from onCreate or from the permission result. Init binds
 * to MusicPlayerService without creating it, then starts the service, then wires the views. Once
 * the binding connects, a MediaControllerCompat built from the service's session token carries the
 * play, pause, skip and seek requests. Playback state comes back through shared statics: the
 * PlayerConstants flags and current item, a progress Handler installed in onResume, and public
 * static methods that refresh the views from that state.
 */
package com.fenvalor.pro.Activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.kobakei.ratethisapp.RateThisApp;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.distribute.Distribute;
import com.fenvalor.pro.R;
import com.fenvalor.pro.contract.IAuthenticationLoginCallback;
import com.fenvalor.pro.pager.adapter.TabPagerAdapter;
import com.fenvalor.pro.portasound.PortasoundMessageProvider;
import com.fenvalor.pro.service.HeadsetReceiver;
import com.fenvalor.pro.service.MusicPlayerService;
import com.fenvalor.pro.service.PhoneCallListener;
import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;
import com.fenvalor.pro.util.SettingsProvider;
import com.fenvalor.pro.util.UtilFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity is its own ServiceConnection for the player service binding, and it also receives
 * login results through IAuthenticationLoginCallback.
 */
public class MainActivity extends FragmentActivity
        implements IAuthenticationLoginCallback, ServiceConnection {
    /**
     * Set to this activity in onCreate so the static updateUI can load the default album art
     * without an instance.
     */
    static Context _context;
    /**
     * Static so hideMenuBars and showMenuBars can toggle the banner from a static context; it
     * stays null until init runs.
     */
    private static AdView _adView;
    TextView _textBufferDuration, _textDuration;
    SeekBar _seekBar;

    private FloatingActionButton _btnShare;
    private HeadsetReceiver _headsetReceiver;
    private PhoneCallListener _phoneCallListener;

    private Button _btnRepeat, _btnRepeatActive;
    private Button _btnShuffle, _btnShuffleActive;
    private SettingsProvider _settingsProvider;
    /**
     * Static because changeButton swaps the play and pause buttons without an instance; they are
     * null until getViews runs.
     */
    static Button _btnPause, _btnPlay, _btnNext, _btnPrevious;
    private LinearLayout _menuLayout;
    private Button  _btnMenuExit,
            _btnMenuRadioOn, _btnMenuRadio,
            _btnMenuSearchOn, _btnMenuSearch,
            _btnMenuFavoritesOn, _btnMenuFavorites,
            _btnMenuLocalFilesOn, _btnMenuLocalFiles,
            _btnMenuSettings;
    /**
     * Static for setFavoritesHighlight, which shows it; setViewPagerToFavorites hides it again.
     */
    private static Button _btnMenuFavoritesNewFile;
    static LinearLayout _playerLayout;
    private static TabPagerAdapter _tabPageAdapter;
    private static ViewPager _viewPager;
    /**
     * Assigned in init, so the setViewPagerTo methods, which send screen views through it, need
     * init to have run first.
     */
    private Tracker _tracker;
    /**
     * Built at most once in onStart, and only when Play services are available; a non-null value
     * also records that the headset receiver was registered.
     */
    private GoogleApiClient client;
    static TextView _playingSong;
    static ImageView _imageViewAlbumArt;
    /**
     * Stays null until onServiceConnected runs, so every transport and seek handler checks it
     * before sending a command.
     */
    public static MediaControllerCompat mMediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must be set before updateUI can run, because updateUI reads it for the default album
        // art.
        _context = this;
        // Created here so onStart can register it and onDestroy can unregister it.
        _headsetReceiver = new HeadsetReceiver(getApplicationContext());

        // App Center starts on every create with its analytics, crash and distribute modules,
        // before the permission check.
        AppCenter.start(getApplication(), "<APPCENTER_APP_SECRET>",
                Analytics.class, Crashes.class, Distribute.class);

        TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        _phoneCallListener = new PhoneCallListener(getApplicationContext());
        // Call-state events go to PhoneCallListener until onDestroy switches the listener to
        // LISTEN_NONE.
        phoneManager.listen(_phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        // RateThisApp counts this launch first, then shows its rating dialog only when its own
        // launch and time criteria are met.
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);

        // Without storage permission, only the request is made here; init then runs from
        // onRequestPermissionsResult if the user grants it.
        if (!UtilFunctions.haveStoragePermission(this)) {
            UtilFunctions.verifyStoragePermissions(this);
        } else {
            init();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and requestCode is ignored, so any permission
        // result whose first entry is granted runs init.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            init();
        } else {
            // Permission denied
            Toast.makeText(this, "The MultiPlayer Pro requires the write permissions!",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Order matters here: _settingsProvider is set before askForDownloadDirectoryIfNecessary,
     * which throws without it, and getViews and initPager run before the listeners and page switch
     * that use their views.
     */
    private void init() {
        Intent mediaServiceIntent = new Intent(this, MusicPlayerService.class);
        // Flag 0 means this bind does not create the service. The connection arrives only once
        // startMusicPlayerService below has started it. The bind goes through the application
        // context, so onDestroy unbinds it.
        getApplicationContext().bindService(mediaServiceIntent, this, 0);

        PortasoundMessageProvider portasoundMessageProvider = new PortasoundMessageProvider(this);
        portasoundMessageProvider.execute();

        _adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        _adView.loadAd(adRequest);
        _adView.setVisibility(View.VISIBLE);
        _adView.bringToFront();

        // Creates the favorites image folder and the default image file on external storage, which
        // is why it runs only after the permission check.
        prepareHomeDir();

        // The cast requires the manifest's application class to be AnalyticsApplication; otherwise
        // init throws ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        _tracker = application.getDefaultTracker();
        _tracker.setScreenName("Start App");
        _tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Besides supplying settings, a non-null value tells onDestroy that init ran and the
        // service binding exists.
        _settingsProvider = new SettingsProvider(this);

        startMusicPlayerService();

        getViews();
        initPager();
        setButtonListeners();
        askForDownloadDirectoryIfNecessary();

        // A TextView marquee scrolls only while the view is selected, so this lets a long artist
        // and title scroll.
        _playingSong.setSelected(true);

        // The default art is set as the background, and updateUI later sets the real art as the
        // image bitmap on top of it.
        _imageViewAlbumArt.setBackgroundDrawable(new BitmapDrawable(UtilFunctions
                .getDefaultAlbumArt(_context)));
        // Starts on page 0 and sends the first page's screen view.
        setViewPagerToLocalFiles();
    }

    private void startMusicPlayerService() {
        Intent intent = new Intent(this, MusicPlayerService.class);
        startService(intent);
    }

    private void stopMusicPlayerService() {
        Intent serviceIntent = new Intent(this, MusicPlayerService.class);
        // stopService ends the service however many times it was started, no matter which action
        // is set on the intent.
        serviceIntent.setAction("stop_service");
        stopService(serviceIntent);
    }

    /**
     * Returns true only when Play services report SUCCESS; onStart uses this to decide whether to
     * build the app-indexing client and register the headset receiver.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(resultCode)) {
            }
            return false;
        }
        return true;
    }

    private void getViews() {
        // Get references to the UI views
        _textBufferDuration = (TextView) findViewById(R.id.textBufferDuration);
        _textDuration = (TextView) findViewById(R.id.textDuration);
        _seekBar = (SeekBar) findViewById(R.id.playSeekBar);
        _imageViewAlbumArt = (ImageView) findViewById(R.id.imageViewAlbumArt);
        _btnPause = (Button) findViewById(R.id.btnPause);
        _btnPlay = (Button) findViewById(R.id.btnPlay);
        _btnNext = (Button) findViewById(R.id.btnNext);
        _btnPrevious = (Button) findViewById(R.id.btnPrevious);
        _btnShare = (FloatingActionButton) findViewById(R.id.btnShare);

        _btnRepeat = (Button) findViewById(R.id.btnRepeat);
        _btnRepeatActive = (Button) findViewById(R.id.btnRepeatActive);
        _btnShuffle = (Button) findViewById(R.id.btnShuffle);
        _btnShuffleActive = (Button) findViewById(R.id.btnShuffleActive);

        _playingSong = (TextView) findViewById(R.id.textNowPlaying);
        _playerLayout = (LinearLayout) findViewById(R.id.linearLayoutPlayingSong);
        _menuLayout = (LinearLayout) findViewById(R.id.menuBar);

        _btnMenuExit = (Button) findViewById(R.id.btnMenuExit);
        _btnMenuRadio = (Button) findViewById(R.id.btnMenuRadio);
        _btnMenuRadioOn = (Button) findViewById(R.id.btnMenuRadioOn);
        _btnMenuSearch = (Button) findViewById(R.id.btnMenuSearch);
        _btnMenuSearchOn = (Button) findViewById(R.id.btnMenuSearchOn);
        _btnMenuFavorites = (Button) findViewById(R.id.btnMenuFavorites);
        _btnMenuFavoritesNewFile = (Button) findViewById(R.id.btnMenuFavoritesNewFile);
        _btnMenuFavoritesOn = (Button) findViewById(R.id.btnMenuFavoritesOn);
        _btnMenuLocalFiles = (Button) findViewById(R.id.btnMenuLocalFiles);
        _btnMenuLocalFilesOn = (Button) findViewById(R.id.btnMenuLocalFilesOn);
        _btnMenuSettings = (Button) findViewById(R.id.btnMenuSettings);
    }

    /**
     * Page positions 0 to 3 match the indices that the setViewPagerTo methods pass to
     * setCurrentItem.
     */
    private void initPager() {
        _tabPageAdapter = new TabPagerAdapter(getSupportFragmentManager());
        _viewPager = (ViewPager) findViewById(R.id.pager);
        _viewPager.setAdapter(_tabPageAdapter);
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // A swipe lands here and runs the matching setViewPagerTo method to sync the menu
            // highlight and analytics. A menu tap also passes through here: its setCurrentItem
            // fires this listener, which calls the same method again, and that second
            // setCurrentItem targets the page already shown, so the listener does not fire again.
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        setViewPagerToLocalFiles();
                        break;
                    case 1:
                        setViewPagerToSearch();
                        break;
                    case 2:
                        setViewPagerToFavorites();
                        break;
                    case 3:
                        setViewPagerToRadio();
                        break;
                }
            }

            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * The four transport buttons send their command, and play the press effect, only when the
     * controller exists; before the service connects, a tap does nothing.
     */
    private void setButtonListeners() {
        _btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaController != null) {
                    mMediaController.getTransportControls().play();
                    UtilFunctions.buttonEffect(v);
                }
            }
        });

        _btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaController != null) {
                    mMediaController.getTransportControls().pause();
                    UtilFunctions.buttonEffect(v);
                }
            }
        });

        _btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaController != null) {
                    mMediaController.getTransportControls().skipToNext();
                    UtilFunctions.buttonEffect(v);
                }
            }
        });

        _btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaController != null) {
                    mMediaController.getTransportControls().skipToPrevious();
                    UtilFunctions.buttonEffect(v);
                }
            }
        });

        _btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare();
            }
        });

        // The plain and active repeat buttons share doRepeat, and only one of them is visible at a
        // time, so a tap on either one flips the state.
        _btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRepeat();
            }
        });

        _btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShuffle();
            }
        });

        _btnRepeatActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRepeat();
            }
        });

        _btnShuffleActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShuffle();
            }
        });

        _btnMenuRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewPagerToRadio();
            }
        });

        _btnMenuSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewPagerToSearch();
            }
        });

        _btnMenuFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewPagerToFavorites();
            }
        });

        // The new-file marker leads to the favorites page too, and opening that page hides the
        // marker again.
        _btnMenuFavoritesNewFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewPagerToFavorites();
            }
        });

        _btnMenuLocalFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewPagerToLocalFiles();
            }
        });

        _btnMenuExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The service is stopped first. On Lollipop and later the task is then finished
                // and removed from recents; on older releases only the service stops.
                stopMusicPlayerService();

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                }
            }
        });

        _btnMenuSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        _imageViewAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewToFullScreenPlayer();
            }
        });

        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The bar's progress is treated as a percentage of the current item's duration. For
            // example, duration 200000 and progress 50 give (200000 * 50) / 100 = 100000, which is
            // passed to seekTo. With no current item, the seek goes to 0.
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is a percentage of the current item's duration
                MediaItem item = PlayerConstants.CURRENT_ITEM;
                if (item != null && mMediaController != null) {

                    long duration = item.getDuration();
                    int progress = seekBar.getProgress();
                    long millis = (duration * progress) / 100;
                    mMediaController.getTransportControls().seekTo(millis);
                } else if (mMediaController != null) {
                    mMediaController.getTransportControls().seekTo(0);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Updates only the elapsed-time label while the thumb moves, using the same percentage
            // math, with progress 25 of duration 240 giving 60. With no current item, the label
            // shows the formatted zero.
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                MediaItem item = PlayerConstants.CURRENT_ITEM;
                if (item != null) {
                    long duration = item.getDuration();
                    long seconds = (progress * duration) / 100;
                    String stringDuration = UtilFunctions.getDurationFromSeconds(seconds);
                    _textBufferDuration.setText(stringDuration);
                } else {
                    _textBufferDuration.setText(UtilFunctions.getDurationFromSeconds(0));
                }
            }
        });
    }

    /**
     * Flips the global SHUFFLE flag and shows whichever of the two shuffle buttons matches the new
     * state, so exactly one stays visible.
     */
    private void doShuffle() {
        if (PlayerConstants.SHUFFLE) {
            PlayerConstants.SHUFFLE = false;
            _btnShuffle.setVisibility(View.VISIBLE);
            _btnShuffleActive.setVisibility(View.GONE);
        } else {
            PlayerConstants.SHUFFLE = true;
            _btnShuffle.setVisibility(View.GONE);
            _btnShuffleActive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like doShuffle, but for the global REPEAT flag and the two repeat buttons.
     */
    private void doRepeat() {
        if (PlayerConstants.REPEAT) {
            PlayerConstants.REPEAT = false;
            _btnRepeat.setVisibility(View.VISIBLE);
            _btnRepeatActive.setVisibility(View.GONE);
        } else {
            PlayerConstants.REPEAT = true;
            _btnRepeat.setVisibility(View.GONE);
            _btnRepeatActive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a plain-text ACTION_SEND with the current artist and title when an item is playing, or
     * with a generic message otherwise; the share target comes from the system, with no chooser
     * built here.
     */
    public void doShare() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        String text;

        if (PlayerConstants.CURRENT_ITEM != null) {
            MediaItem item = PlayerConstants.CURRENT_ITEM;
            text = "Nice music: " + item.getArtist() + " - " + item.getTitle() + " found by Multiplayer Pro -> https://play.google.com/store/apps/details?id=com.fenvalor.pro";
        } else {
            text = "Search and play your favorite music with Multiplayer Pro -> https://play.google.com/store/apps/details?id=com.fenvalor.pro";
        }

        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(sendIntent);
    }

    /**
     * Each resume refreshes the player bar and play/pause buttons, then installs a new progress
     * handler, but only once permission is held.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {

                if (!UtilFunctions.haveStoragePermission(this)) {
                    UtilFunctions.verifyStoragePermissions(this);
                } else {
                    updateUI();
                    changeButton();

                    // Created on the main thread in onResume, so it is bound to the main looper
                    // and can touch views. Each resume replaces the previous handler in
                    // PlayerConstants.
                    PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // The message object is a long array: index 0 is the elapsed time,
                            // index 1 is the total, and index 2 is the seek bar position.
                            long[] progress = (long[]) msg.obj;

                            // While the user holds the seek bar, updates are skipped so they don't
                            // fight the drag; onProgressChanged shows the preview time instead.
                            if (!_seekBar.isPressed()) {
                                // A total of zero means no known duration, so both labels are
                                // cleared and the bar is reset to 0.
                                if (progress[1] != 0) {
                                    _textBufferDuration.setText(UtilFunctions.getDuration(progress[0]));
                                    _textDuration.setText(UtilFunctions.getDurationFromSeconds(progress[1]));
                                    _seekBar.setProgress((int) progress[2]);
                                } else {
                                    _textBufferDuration.setText("");
                                    _textDuration.setText("");
                                    _seekBar.setProgress(0);
                                }
                            }
                        }
                    };
                }
        } catch (Exception e) {
        }
    }

    /**
     * Any exception is caught and dropped, so a call made before getViews and initPager have set
     * the static views returns without changing the UI.
     */
    public static void updateUI() {
        try {
            MediaItem item = PlayerConstants.CURRENT_ITEM;
            if (item != null) {
                _playingSong.setText(item.getArtist() + " - " + item.getTitle());

                if (item.getImageUrl() != null) {
                    // The art is decoded from the item's image file path; items without a path get
                    // the default art.
                    _imageViewAlbumArt.setImageBitmap(UtilFunctions.decodeFile(new File(item.getImageUrl())));
                } else {
                    _imageViewAlbumArt.setImageBitmap(UtilFunctions.getDefaultAlbumArt(_context));
                }
            }
            // The player bar is shown even when no item is current.
            _playerLayout.setVisibility(View.VISIBLE);
            // Tells the pager adapter its data changed so the pages refresh to reflect the new
            // current item.
            _tabPageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Exactly one of the pause and play buttons is visible: play when SONG_PAUSED is set, pause
     * otherwise.
     */
    public static void changeButton() {
        if (PlayerConstants.SONG_PAUSED) {

            _btnPause.setVisibility(View.GONE);
            _btnPlay.setVisibility(View.VISIBLE);
        } else {
            _btnPause.setVisibility(View.VISIBLE);
            _btnPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Runs updateUI and then changeButton, so one call refreshes both the song details and the
     * button state.
     */
    public static void changeUI() {
        updateUI();
        changeButton();
    }

    /**
     * Each setViewPagerTo method selects its page index, shows the menu bar, makes only the
     * matching highlighted menu button visible and sends a screen view to the tracker.
     */
    public void setViewPagerToLocalFiles() {
        _viewPager.setCurrentItem(0, true);
        _menuLayout.setVisibility(View.VISIBLE);
        _btnMenuLocalFilesOn.setVisibility(View.VISIBLE);
        _btnMenuSearchOn.setVisibility(View.GONE);
        _btnMenuFavoritesOn.setVisibility(View.GONE);
        _btnMenuRadioOn.setVisibility(View.GONE);

        hideKeyboard();
        _tracker.setScreenName("LocalFiles");
        _tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Unlike the other pages, the search page leaves the soft keyboard as it is.
     */
    public void setViewPagerToSearch() {
        _viewPager.setCurrentItem(1, true);
        _menuLayout.setVisibility(View.VISIBLE);
        _btnMenuLocalFilesOn.setVisibility(View.GONE);
        _btnMenuSearchOn.setVisibility(View.VISIBLE);
        _btnMenuFavoritesOn.setVisibility(View.GONE);
        _btnMenuRadioOn.setVisibility(View.GONE);

        _tracker.setScreenName("Search");
        _tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Besides the highlight, this hides the new-file marker that setFavoritesHighlight shows, so
     * the marker stays visible until favorites is opened.
     */
    public void setViewPagerToFavorites() {
        _viewPager.setCurrentItem(2, true);
        hideKeyboard();
        _menuLayout.setVisibility(View.VISIBLE);
        _btnMenuLocalFilesOn.setVisibility(View.GONE);
        _btnMenuSearchOn.setVisibility(View.GONE);
        _btnMenuFavoritesNewFile.setVisibility(View.GONE);
        _btnMenuFavoritesOn.setVisibility(View.VISIBLE);
        _btnMenuRadioOn.setVisibility(View.GONE);

        _tracker.setScreenName("Favorites");
        _tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void setViewPagerToRadio() {
        _viewPager.setCurrentItem(3, true);
        hideKeyboard();
        _menuLayout.setVisibility(View.VISIBLE);
        _btnMenuLocalFilesOn.setVisibility(View.GONE);
        _btnMenuSearchOn.setVisibility(View.GONE);
        _btnMenuFavoritesOn.setVisibility(View.GONE);
        _btnMenuRadioOn.setVisibility(View.VISIBLE);

        _tracker.setScreenName("Radio");
        _tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Only shows the marker. It needs getViews to have run, or the static button is null.
     */
    public static void setFavoritesHighlight() {

        _btnMenuFavoritesNewFile.setVisibility(View.VISIBLE);

    }

    /**
     * Album-art taps land here and open the full-screen AudioPlayerActivity on top of this one.
     */
    public void setViewToFullScreenPlayer() {
        Intent i = new Intent(this, AudioPlayerActivity.class);
        startActivity(i);
    }

    /**
     * Uses the decor view's root window token, which lets the keyboard be hidden whichever view
     * has focus; flag 0 hides it unconditionally.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView()
                .getWindowToken(), 0);
    }

    /**
     * Hides the player bar and ad banner together; showMenuBars restores both. Both need init to
     * have run, since the views are static and null before it.
     */
    public static void hideMenuBars() {
        _playerLayout.setVisibility(View.GONE);
        _adView.setVisibility(View.GONE);
    }

    public static void showMenuBars() {
        _playerLayout.setVisibility(View.VISIBLE);
        _adView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the task to the background rather than finishing, so this activity and its bindings
     * stay alive.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    public void onDestroy() {

        // On Lollipop and later, the task is also removed from recents, unless this instance is
        // only being recreated, as on rotation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && !isChangingConfigurations()) {
            finishAndRemoveTask();
        }

        // What this instance bound and registered goes with it: init ran when _settingsProvider
        // is set, and onStart registered the headset receiver when client was built.
        if (_settingsProvider != null)
            getApplicationContext().unbindService(this);
        if (client != null)
            unregisterReceiver(_headsetReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(_phoneCallListener, PhoneStateListener.LISTEN_NONE);

        super.onDestroy();
    }

    /**
     * The client and headset receiver are set up on the first start that finds Play services.
     * Later starts only reconnect the client and begin the app-indexing view action, which onStop
     * ends.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (client == null) {
            if (checkPlayServices()) {
                client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
                IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                registerReceiver(_headsetReceiver, receiverFilter);
            }
        }

        if (client != null)
        {
            client.connect();
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    "Main Page",
                    Uri.parse("http://host/path"),
                    Uri.parse("android-app://com.fenvalor.pro/http/host/path")
            );
            AppIndex.AppIndexApi.start(client, viewAction);
        }
    }

    /**
     * Ends the app-indexing view that onStart began and disconnects the client; the client itself
     * is kept for the next start.
     */
    @Override
    public void onStop() {
        super.onStop();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.fenvalor.pro/http/host/path")
        );

        if (client != null) {
            AppIndex.AppIndexApi.end(client, viewAction);
            client.disconnect();
        }
    }

    /**
     * Requires init to have created _settingsProvider. The two checks are independent: one for an
     * empty directory setting and one for a directory under ExternalStorage.HOME_DIR. Each one
     * shows a dialog whose OK button opens SettingsActivity.
     */
    private void askForDownloadDirectoryIfNecessary(){

        if(_settingsProvider == null){
            throw new NullPointerException("_settingsProvider is null");
        }

        if ("".equals(_settingsProvider.getDownloadDirectory())) {

            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setTitle("Settings");
            dlgAlert.setMessage("Please choose the download directory!");
            dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(intent);
                }
            });
            dlgAlert.show();
        }

        if (_settingsProvider.getDownloadDirectory().contains(ExternalStorage.HOME_DIR)) {

            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setTitle("Settings");
            dlgAlert.setMessage("Your download directory stored in android cache.\nIf you clean the cache you can loose your downloads. \nPlease choose another directory for your downloads!");
            dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(intent);
                }
            });
            dlgAlert.show();
        }

    }


    /**
     * The favorites image folder is created if it is missing. If the default image file does not
     * exist, the launcher icon is written there as a PNG. A write failure is printed and startup
     * continues.
     */
    private void prepareHomeDir() {
        File imageDirectory = new File(ExternalStorage.FAVORITE_IMAGE_PATH);
        if (!imageDirectory.exists())
        {
            imageDirectory.mkdirs();
        }
        File image = new File(ExternalStorage.DEFAULT_IMAGE);
        if(!image.exists()){
            try {
                Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                FileOutputStream os = new FileOutputStream(image);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void ApproveUserLogin() {

    }

    public static boolean IsUserLoggedOn() {
        return true;
    }

    /**
     * The Boolean is unboxed, so it must be non-null. Success also calls ApproveUserLogin, and
     * either result is shown as a short toast centred vertically.
     */
    @Override
    public void OnLoginResult(Boolean aBoolean) {

        String loginResultMessage = "";
        if (aBoolean) {
            loginResultMessage = getString(R.string.login_succeed);
            ApproveUserLogin();
        } else {
            loginResultMessage = getString(R.string.login_failed);
        }

        Toast toast = Toast.makeText(getApplicationContext(),
                loginResultMessage,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Only this service's own binder type is used; any other binder is ignored and the
        // controller stays null.
        if (service instanceof MusicPlayerService.ServiceBinder) {
            try {
                // The controller is built from the service's session token and stored in the
                // static field, which enables the transport and seek handlers. Its constructor can
                // throw RemoteException, which is printed, and then the controller is not kept.
                mMediaController = new MediaControllerCompat(MainActivity.this,
                        ((MusicPlayerService.ServiceBinder) service).getService().getMediaSessionToken());
                mMediaController.registerCallback(mMediaControllerCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    // This callback is invoked in response to playback events
    // i.e.: playing, pause, etc.
    private MediaControllerCompat.Callback mMediaControllerCallback = new MediaControllerCompat.Callback() {};
}

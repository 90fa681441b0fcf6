package com.fenvalor.pro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.database.MatrixCursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.fenvalor.pro.Activity.MainActivity;
import com.fenvalor.pro.pager.adapter.TabPagerAdapter;
import com.fenvalor.pro.service.MusicPlayerService;
import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stub.PortasoundServer;

/**
 * The host's part, as a user and the device would do it: the Portasound stand-in server (also
 * answering Last.fm through the JVM's HTTP proxy), the storage permission granted, a few songs in
 * the MediaStore and a play length for every source of the media player.
 */
public final class Host {
    public static MusicPlayerService service;
    public static ActivityController<MainActivity> controller;

    private Host() {
    }

    public static void prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port = URI.create(app.getString(R.string.portasound_url)).getPort();
        PortasoundServer.start(port, new File("stubs/portasound/data"));
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the MediaStore songs play as long as their rows say; the server's files and streams 3 s
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(
                source.equals(DataSource.toDataSource("/sdcard/Music/evening.mp3")) ? 183000
                        : source.equals(DataSource.toDataSource("/sdcard/Music/morning.mp3")) ? 125000
                        : source.equals(DataSource.toDataSource("/sdcard/Music/quiet.mp3")) ? 61000 : 3000, 0));
        Robolectric.buildContentProvider(MediaStoreSongs.class).create(MediaStore.AUTHORITY);
        // the last test's background tasks end before this one begins, as its process would have
        for (int round = 0; round < 3; round++) {
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(20, java.util.concurrent.TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        deleteTree(new File(ExternalStorage.HOME_DIR));
        // and its service with its progress timer
        java.lang.reflect.Field timer = MusicPlayerService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        if (timer.get(null) != null) {
            ((java.util.Timer) timer.get(null)).cancel();
        }
        // the app keeps player state in statics, which outlive one test in this JVM
        PlayerConstants.SONGS_LIST = new ArrayList<MediaItem>();
        PlayerConstants.SONG_NUMBER = 0;
        PlayerConstants.SONG_PAUSED = true;
        PlayerConstants.SONG_PAUSED_FOR_CALL = false;
        PlayerConstants.SHUFFLE = false;
        PlayerConstants.REPEAT = false;
        PlayerConstants.CURRENT_ITEM = null;
        MainActivity.mMediaController = null;
    }

    /**
     * Opens the app as the launcher does. The system would create MusicPlayerService for the
     * activity's bind; here the host creates it and hands its binder to that bind.
     */
    public static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlayerService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> MainActivity.mMediaController != null);
        return controller.get();
    }

    /** Opens a tab with its menu button and returns the view of that tab's screen. */
    public static View openTab(MainActivity activity, int menuButton, int page) throws Exception {
        activity.findViewById(menuButton).performClick();
        waitFor(() -> true);
        ViewPager pager = activity.findViewById(R.id.pager);
        return ((TabPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    /** Chooses Delete in a row's popup menu. */
    public static void deleteRow(ListView list, int row) throws Exception {
        list.getChildAt(row).findViewById(R.id.btnPopup).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.popupDelete));
        waitFor(() -> true);
    }

    /** The android.media.MediaPlayer behind the service's Vitamio stand-in. */
    public static android.media.MediaPlayer player() throws Exception {
        java.lang.reflect.Field vitamio = MusicPlayerService.class.getDeclaredField("mMediaPlayer");
        vitamio.setAccessible(true);
        java.lang.reflect.Field player = io.vov.vitamio.MediaPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        return (android.media.MediaPlayer) player.get(vitamio.get(service));
    }

    /** The device's MediaStore with three songs. */
    public static class MediaStoreSongs extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor songs = new MatrixCursor(projection);
            songs.addRow(new Object[]{"Evening Rain", "Sample Artist", "First Light", "Sample Composer", 183000L, "/sdcard/Music/evening.mp3", 1L});
            songs.addRow(new Object[]{"Morning Light", "Sample Artist", "First Light", "Sample Composer", 125000L, "/sdcard/Music/morning.mp3", 1L});
            songs.addRow(new Object[]{"Quiet Song", "Unknown Band", "Demo", "Unknown Band", 61000L, "/sdcard/Music/quiet.mp3", 2L});
            return songs;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** Runs the main looper until the condition holds, while background tasks do their work. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}

/*
 * Checks MainActivity's start-up and its top-level controls: the storage-permission request, the
 * service start and binding, the start-up dialogs, the tab buttons against the pager, sharing,
 * exit and the login result toasts. All tests except the permission test start the app through
 * Host.launch, which binds the service before the activity's setup. Dialogs are found by their
 * message text through dialogSaying, which serves both to find a dialog and to show that none is
 * open.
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalor.pro.Activity.MainActivity;
import com.fenvalor.pro.Activity.SettingsActivity;
import com.fenvalor.pro.service.MusicPlayerService;
import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.PlayerConstants;
import com.fenvalor.pro.util.SettingsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Each test runs after Host.prepare has reset the static player state and the app's files.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Scans every dialog recorded so far and returns the first one still showing whose message
     * text matches exactly, or null if there is none.
     */
    static AlertDialog dialogSaying(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void withoutPermissionItAsksAndADenialShowsItsToast() {
        // Only the write permission is denied; the read permission granted by Host.prepare stays
        // in place.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // With the permission missing, no service may be started before or after the answer.
        assertNull(shadowOf(app).getNextStartedService());

        // Request code 1 with both results denied is expected to produce the toast.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("The MultiPlayer Pro requires the write permissions!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startRunsInitAndAsksForTheDownloadDirectory() throws Exception {
        MainActivity activity = Host.launch();
        // The service start is recorded even though Host built the service itself and supplied its
        // binder.
        assertEquals(MusicPlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(MainActivity.mMediaController);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(new File(ExternalStorage.FAVORITE_IMAGE_PATH).isDirectory());
        assertNotNull(android.graphics.BitmapFactory.decodeFile(ExternalStorage.DEFAULT_IMAGE));
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("screen=Start App")));
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // No download directory is stored after prepare, so the app asks for one.
        AlertDialog dialog = dialogSaying("Please choose the download directory!");
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The cache warning belongs to a directory inside the app folder, so it must not appear
        // here.
        assertNull(dialogSaying("Your download directory stored in android cache.\nIf you clean the cache you can loose your downloads. \nPlease choose another directory for your downloads!"));
    }

    @Test
    public void aDownloadDirectoryInsideTheAppFolderGetsTheCacheWarning() throws Exception {
        // A directory under the app's home directory replaces the "choose" dialog with the cache
        // warning.
        SettingsProvider.putPref(app.getString(R.string.preferences_download_directory), ExternalStorage.HOME_DIR + "/music", app);
        Host.launch();
        assertNull(dialogSaying("Please choose the download directory!"));
        assertNotNull(dialogSaying("Your download directory stored in android cache.\nIf you clean the cache you can loose your downloads. \nPlease choose another directory for your downloads!"));
    }

    @Test
    public void theServersMessageShowsInADialog() throws Exception {
        Host.launch();
        // The message arrives from the test server in the background; waitFor gives up after 15
        // seconds.
        Host.waitFor(() -> dialogSaying("Welcome to Portasound! New songs every week.") != null);
    }

    @Test
    public void menuButtonsAndSwipesSelectTabsAndShowOnlyTheirOnButton() throws Exception {
        MainActivity activity = Host.launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        int[] menu = {R.id.btnMenuLocalFiles, R.id.btnMenuSearch, R.id.btnMenuFavorites, R.id.btnMenuRadio};
        int[] on = {R.id.btnMenuLocalFilesOn, R.id.btnMenuSearchOn, R.id.btnMenuFavoritesOn, R.id.btnMenuRadioOn};
        // Called before the clicks; the loop then checks which indicators are visible.
        MainActivity.setFavoritesHighlight();
        // The order 3, 1, 2, 0 makes every click move away from the page chosen before it.
        for (int page : new int[]{3, 1, 2, 0}) {
            activity.findViewById(menu[page]).performClick();
            assertOnlyOn(activity, on, page);
            assertEquals(page, pager.getCurrentItem());
            // The new-file button is expected to show only on pages 3 and 1.
            assertEquals(page == 3 || page == 1, activity.findViewById(R.id.btnMenuFavoritesNewFile).getVisibility() == View.VISIBLE);
        }
        // Changing the page directly, as a swipe does, must update the indicators as well.
        for (int page : new int[]{3, 2, 1}) {
            pager.setCurrentItem(page);
            assertOnlyOn(activity, on, page);
        }
    }

    /**
     * On each indicator, visibility must match exactly whether its index is the current page.
     */
    private static void assertOnlyOn(MainActivity activity, int[] on, int page) {
        for (int i = 0; i < on.length; i++) {
            assertEquals(i == page, activity.findViewById(on[i]).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void shareSendsTheCurrentSongOrTheGeneralText() throws Exception {
        MainActivity activity = Host.launch();
        activity.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Search and play your favorite music"));

        ListView list = activity.findViewById(R.id.listLocalFiles);
        // Row 1 is Morning Light by Sample Artist, which names the shared text once it is playing.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.waitFor(() -> PlayerConstants.CURRENT_ITEM != null);
        activity.findViewById(R.id.btnShare).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Nice music: Sample Artist - Morning Light"));
    }

    @Test
    public void exitStopsTheServiceAndRemovesTheTask() throws Exception {
        MainActivity activity = Host.launch();
        activity.findViewById(R.id.btnMenuExit).performClick();
        // Exit must stop the service and finish the activity.
        assertEquals(MusicPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginResultShowsItsMessage() throws Exception {
        MainActivity activity = Host.launch();
        activity.OnLoginResult(true);
        assertEquals(app.getString(R.string.login_succeed), ShadowToast.getTextOfLatestToast());
        activity.OnLoginResult(false);
        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        // Host.prepare reset the flag to false, and neither login result may change it.
        assertFalse(PlayerConstants.SHUFFLE);
    }
}

/*
 * Drives the Favorites tab and the settings screen through the real MainActivity, with every test
 * pointing the download directory at a fresh temporary folder. Most tests write a favorites JSON
 * first, then launch the app with openFavorites and act on the list through its adapter and child
 * views. The expected results are read back from the adapter, the media player, toasts and the
 * JSON file on disk. Host.prepare runs before each test to clear what the previous test left
 * behind in statics, files and background tasks, so every test starts from the same state.
 */
package com.fenvalor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvalor.pro.Activity.MainActivity;
import com.fenvalor.pro.Activity.SettingsActivity;
import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;
import com.fenvalor.pro.util.SettingsProvider;
import com.fenvalor.pro.util.UtilFunctions;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Favorites tab and the settings screen, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Gives each test its own empty folder, which becomes the download directory in setUp and
     * holds the favorites' files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set once per test in setUp; used to resolve string resources and to read and write
     * preferences.
     */
    private Application app;
    /**
     * The launched activity, the favorites screen and its list are filled in only by
     * openFavorites, so helpers such as item and openSettings need it to have run first.
     */
    private MainActivity activity;
    private View screen;
    private ListView list;

    /**
     * Host.prepare must come before the preference write, because it resets the app's stored state
     * and deletes its home directory.
     */
    @Before
    public void setUp() throws Exception {
        // Also starts the local test server, grants the storage permissions and fills the
        // MediaStore.
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
        // Points the app at the per-test folder, so every listing and move in these tests happens
        // inside it.
        SettingsProvider.putPref(app.getString(R.string.preferences_download_directory), folder.getRoot().getPath(), app);
    }

    /**
     * Page 2 is the Favorites tab in the pager's order, matching the btnMenuFavorites button.
     */
    private void openFavorites() throws Exception {
        activity = Host.launch();
        screen = Host.openTab(activity, R.id.btnMenuFavorites, 2);
        list = screen.findViewById(R.id.listFavorites);
    }

    /**
     * Reads through the adapter rather than the row view, so it returns the same object the list's
     * click handling and the filter work with.
     */
    private MediaItem item(int row) {
        return (MediaItem) list.getAdapter().getItem(row);
    }

    /** Saves favorites as the app would have: files in the download directory, listed in the JSON. */
    private List<MediaItem> saveFavorites(String... titles) throws Exception {
        // Each title becomes a finished download: an empty file named after it plus an item at 100
        // percent progress marked as a favorite.
        List<MediaItem> items = new ArrayList<>();
        for (String title : titles) {
            MediaItem item = new MediaItem();
            item.setArtist("Tone Generator");
            item.setTitle(title);
            item.setDuration(2);
            // Spaces become underscores, so "Sine 01" is stored as Sine_01.mp3 in the temporary
            // folder.
            File file = folder.newFile(title.replace(' ', '_') + ".mp3");
            item.setFavoritePath(file.getPath());
            item.setDownloadProgress(100);
            item.setIsFavorite(true);
            items.add(item);
        }
        // The cache directory may not exist after Host.prepare removes the app's home tree, and
        // writing the JSON would fail without it.
        new File(ExternalStorage.CACHE_DIR).mkdirs();
        new ObjectMapper().writeValue(new File(ExternalStorage.FAVORITES_JSON_FILEPATH), items);
        return items;
    }

    /**
     * Returns the titles in the order they are stored in the JSON, which is how the reorder and
     * delete tests check what was persisted.
     */
    private List<String> savedTitles() {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : UtilFunctions.readMediaItemsFromJson(ExternalStorage.FAVORITES_JSON_FILEPATH)) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void withoutSavedFavoritesTheDownloadDirectorysMp3FilesAreListed() throws Exception {
        // Only a.mp3 and b.mp3 are real audio with a title and a duration registered, so they are
        // the only two rows the test expects.
        for (String name : new String[]{"a.mp3", "b.mp3"}) {
            File file = new File(folder.getRoot(), name);
            Files.copy(new File("stubs/portasound/data/files/tone-" + name).toPath(), file.toPath());
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone " + name);
            // The duration is given in milliseconds, and the assertion below expects 2000 to show
            // up as 2 on the item.
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        }
        // A non-mp3 file and an mp3 whose metadata read throws are both present, and neither may
        // appear in the count of 2.
        folder.newFile("notes.txt");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(folder.newFile("broken.mp3").getPath()), new IllegalArgumentException());
        openFavorites();
        assertEquals(2, list.getAdapter().getCount());
        // The order of the two rows is not fixed, so only membership is checked.
        List<String> titles = Arrays.asList(item(0).getTitle(), item(1).getTitle());
        assertTrue(titles.contains("Tone a.mp3") && titles.contains("Tone b.mp3"));
        // No artist metadata is registered, so the item is expected to fall back to "unknown".
        assertEquals("unknown", item(0).getArtist());
        assertEquals(2, item(0).getDuration());
    }

    @Test
    public void aDownloadDirectoryThatCantBeMadeListsNothing() throws Exception {
        // The path goes through a regular file, so no directory can be created there and the list
        // is expected to stay empty.
        SettingsProvider.putPref(app.getString(R.string.preferences_download_directory), folder.newFile("file").getPath() + "/music/", app);
        openFavorites();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aTapPlaysACompleteDownloadAndOtherwiseAsksToWait() throws Exception {
        List<MediaItem> saved = saveFavorites("Sine 01", "Sine 02");
        openFavorites();
        // Lowering progress on the adapter's own item makes row 1 count as unfinished without
        // touching the saved JSON.
        item(1).setDownloadProgress(40);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(app.getString(R.string.downloading_wait), ShadowToast.getTextOfLatestToast());
        // The unfinished tap must not start playback, so no current item is set.
        assertNull(PlayerConstants.CURRENT_ITEM);

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Playback starts asynchronously, so the main looper is pumped until the service's player
        // reports playing.
        Host.waitFor(() -> PlayerConstants.CURRENT_ITEM != null && Host.player().isPlaying());
        assertEquals("Sine 01", PlayerConstants.CURRENT_ITEM.getTitle());
        // The player must be fed the local favorite file, not a remote path.
        assertEquals(DataSource.toDataSource(saved.get(0).getFavoritePath()), shadowOf(Host.player()).getDataSource());
    }

    /**
     * Only a remote path and 40 percent progress are saved, with no favorite file on disk.
     */
    @Test
    public void aFavoriteSavedWithoutItsFileIsDownloadedAtTheNextStart() throws Exception {
        MediaItem unfinished = new MediaItem();
        unfinished.setArtist("Tone Generator");
        unfinished.setTitle("Sine 01");
        // The path resolves to the local test server that Host.prepare starts on the port named in
        // this URL.
        unfinished.setPath(app.getString(R.string.portasound_url) + "files/tone-b.mp3");
        unfinished.setDownloadProgress(40);
        new File(ExternalStorage.CACHE_DIR).mkdirs();
        new ObjectMapper().writeValue(new File(ExternalStorage.FAVORITES_JSON_FILEPATH), Arrays.asList(unfinished));
        openFavorites();
        Host.waitFor(() -> app.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast()));
        // The expected name joins artist and title with underscores: "Tone Generator" and "Sine
        // 01" give Tone_Generator_Sine_01.mp3.
        File file = new File(folder.getRoot(), "Tone_Generator_Sine_01.mp3");
        assertTrue(file.length() > 0);
        // The JSON must be rewritten so the item points at the downloaded file.
        assertEquals(file.getPath(), UtilFunctions.readMediaItemsFromJson(ExternalStorage.FAVORITES_JSON_FILEPATH).get(0).getFavoritePath());
    }

    @Test
    public void theSearchFieldFiltersByTitleOrArtist() throws Exception {
        // Matching ignores case: "sine" finds both Sine rows, and "generator" matches the artist
        // shared by all three.
        saveFavorites("Sine 01", "Sine 02", "Square 03");
        openFavorites();
        TextView search = screen.findViewById(R.id.textSearch);
        search.setText("sine");
        assertEquals(2, list.getAdapter().getCount());
        search.setText("square");
        assertEquals("Square 03", item(0).getTitle());
        search.setText("generator");
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aDraggedRowsNewOrderIsSaved() throws Exception {
        // Square 04 is hidden by the filter during the drag and is expected to keep its place at
        // the end.
        saveFavorites("Sine 01", "Sine 02", "Sine 03", "Square 04");
        openFavorites();
        ((TextView) screen.findViewById(R.id.textSearch)).setText("sine");
        // Runs the main looper once so the filtered rows are laid out before their positions are
        // measured.
        Host.waitFor(() -> true);
        View first = list.getChildAt(0);
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // The press is placed at the centre of row 0, where the drag starts.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The long-click listener is invoked directly instead of waiting out a held press, which
        // starts the drag.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, list.getAdapter().getItemId(0));
        // Twenty moves of one eighth of a row each carry the pointer 2.5 rows down, one looper
        // pass per step.
        for (int step = 1; step <= 20; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() / 8f, 0));
            Host.waitFor(() -> true);
        }
        // Releasing 2.5 rows below row 0 drops Sine 01 after Sine 03, which gives the saved order
        // Sine 02, Sine 03, Sine 01, Square 04.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, y + 2.5f * first.getHeight(), 0));
        Host.waitFor(() -> true);
        assertEquals(Arrays.asList("Sine 02", "Sine 03", "Sine 01", "Square 04"), savedTitles());
    }

    @Test
    public void thePopupsDeleteRemovesTheRowAndSaves() throws Exception {
        List<MediaItem> saved = saveFavorites("Sine 01", "Sine 02");
        openFavorites();
        // Deleting must remove the file itself, the adapter row and the JSON entry.
        Host.deleteRow(list, 0);
        assertFalse(new File(saved.get(0).getFavoritePath()).exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Arrays.asList("Sine 02"), savedTitles());
    }

    /**
     * The settings button's intent is checked and then used to build SettingsActivity, so the
     * activity sees the same extras the app sent.
     */
    private SettingsActivity openSettings() throws Exception {
        activity.findViewById(R.id.btnMenuSettings).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
    }

    /**
     * Finds the preference row by key and clicks it; if no row has that key nothing is clicked,
     * and the caller's later assertion fails.
     */
    private static void click(SettingsActivity settings, String key) {
        ListView rows = settings.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) rows.getAdapter().getItem(i)).getKey())) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        // Runs work that the click posted, such as the chooser launch or the preference write.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aChosenDownloadDirectoryIsStoredAndTheFavoritesMoveThereOnYes() throws Exception {
        List<MediaItem> saved = saveFavorites("Sine 01", "Sine 02");
        // The second favorite's file is removed, so only the first has something to move.
        new File(saved.get(1).getFavoritePath()).delete();
        openFavorites();
        SettingsActivity settings = openSettings();
        String key = app.getString(R.string.preferences_download_directory);
        // Before any change, the summary shows the directory set in setUp.
        assertEquals(folder.getRoot().getPath(), settings.findPreference(key).getSummary());

        click(settings, key);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.getComponent().getClassName());
        File moved = folder.newFolder("moved");
        // Returns the folder to the settings screen as the directory chooser would.
        shadowOf(settings).receiveResult(chooser, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, moved.getPath()));
        // The new path must be stored and also shown in the summary.
        assertEquals(moved.getPath(), SettingsProvider.getPref(key, app));
        assertEquals(moved.getPath(), settings.findPreference(key).getSummary());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog starts moving the favorites; the looper pass lets the move finish.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);

        // The moved file keeps its name and only its directory changes.
        File target = new File(moved, new File(saved.get(0).getFavoritePath()).getName());
        assertTrue(target.exists());
        assertEquals(target.getPath(), UtilFunctions.readMediaItemsFromJson(ExternalStorage.FAVORITES_JSON_FILEPATH).get(0).getFavoritePath());
        // The favorite whose file was missing keeps its old path rather than being pointed at the
        // new folder.
        assertEquals(saved.get(1).getFavoritePath(), UtilFunctions.readMediaItemsFromJson(ExternalStorage.FAVORITES_JSON_FILEPATH).get(1).getFavoritePath());
        // Tapping row 0 proves that the list's item also carries the new path, not just the JSON.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.waitFor(() -> PlayerConstants.CURRENT_ITEM != null && Host.player().isPlaying());
        assertEquals(DataSource.toDataSource(target.getPath()), shadowOf(Host.player()).getDataSource());

        // Clears the dialog record, so the next check sees only dialogs opened by the repeated
        // result.
        ShadowDialog.reset();
        shadowOf(settings).receiveResult(chooser, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, moved.getPath()));
        // Choosing the directory that is already stored must not offer to move anything again.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsShowTheVersionTheEmailAndTheImageDownloadCheckbox() throws Exception {
        // Stored before launch so the settings screen reads it when it builds its summaries.
        SettingsProvider.putPref(app.getString(R.string.preferences_email), "user@example.org", app);
        openFavorites();
        SettingsActivity settings = openSettings();
        assertEquals("1.0", settings.findPreference(app.getString(R.string.preferences_app_version_key)).getSummary());
        assertEquals("user@example.org", settings.findPreference(app.getString(R.string.preferences_reset_login)).getSummary());
        // Image downloads are allowed by default, and one click on their checkbox turns them off.
        assertTrue(SettingsProvider.isImageDownloadAllowed());
        click(settings, app.getString(R.string.preferences_image_download));
        assertTrue(!SettingsProvider.isImageDownloadAllowed());
    }
}

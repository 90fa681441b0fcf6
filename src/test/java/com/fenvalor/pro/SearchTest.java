package com.fenvalor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalor.pro.Activity.MainActivity;
import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;
import com.fenvalor.pro.util.SettingsProvider;
import com.fenvalor.pro.util.UtilFunctions;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

/** The Search tab against the Portasound stand-in, and downloads from it into Favorites. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private View screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        SettingsProvider.putPref(RuntimeEnvironment.getApplication().getString(R.string.preferences_download_directory),
                folder.getRoot().getPath(), RuntimeEnvironment.getApplication());
        activity = Host.launch();
        screen = Host.openTab(activity, R.id.btnMenuSearch, 1);
        list = screen.findViewById(R.id.listSearch);
        Host.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
    }

    private void search(String text) throws Exception {
        ((TextView) screen.findViewById(R.id.textSearch)).setText(text);
        screen.findViewById(R.id.btnDoSearch).performClick();
        Host.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
    }

    private MediaItem item(int row) {
        return (MediaItem) list.getAdapter().getItem(row);
    }

    @Test
    public void searchFillsTheListAndScrollingToTheEndLoadsTheNextPage() throws Exception {
        search("sine tone");
        assertEquals(50, list.getAdapter().getCount());
        assertEquals("Sine 01", ((TextView) list.getChildAt(0).findViewById(R.id.textViewSongName)).getText().toString());
        assertEquals("Tone Generator", ((TextView) list.getChildAt(0).findViewById(R.id.textViewArtist)).getText().toString());
        assertEquals("0:02", ((TextView) list.getChildAt(0).findViewById(R.id.textViewDuration)).getText().toString());

        list.setSelection(49);
        Host.waitFor(() -> list.getAdapter().getCount() == 55);
        assertEquals("Sine 55", item(54).getTitle());

        // at the end the next page is empty: the list is not refreshed, so it asks for no more
        int[] refreshes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        list.setSelection(54);
        long end = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, refreshes[0]);
    }

    @Test
    public void enterSearchesAndNothingFoundLeavesTheListEmpty() throws Exception {
        TextView field = screen.findViewById(R.id.textSearch);
        field.setText("morning");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Morning Light", item(0).getTitle());

        search("no such song");
        assertEquals(0, list.getAdapter().getCount());
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aTappedResultPlaysFromItsUrl() throws Exception {
        search("evening");
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.waitFor(() -> PlayerConstants.CURRENT_ITEM != null && Host.player().isPlaying());
        assertEquals(DataSource.toDataSource("http://localhost:18089/files/tone-c.mp3"), shadowOf(Host.player()).getDataSource());
    }

    @Test
    public void theFavoriteButtonDownloadsTagsAndSavesTheSongOnce() throws Exception {
        search("sample morning");
        list.getChildAt(0).findViewById(R.id.btnFavorite).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
        File file = new File(folder.getRoot(), "Sample_Artist_Morning_Light.mp3");
        Host.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast()));

        ID3v2 tag = new Mp3File(file).getId3v2Tag();
        assertEquals("Sample Artist", tag.getArtist());
        assertEquals("Morning Light", tag.getTitle());
        assertEquals("First Light", tag.getAlbum());
        assertEquals("Sample Composer", tag.getComposer());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMenuFavoritesNewFile).getVisibility());
        List<MediaItem> saved = UtilFunctions.readMediaItemsFromJson(ExternalStorage.FAVORITES_JSON_FILEPATH);
        assertEquals(1, saved.size());
        assertEquals(file.getPath(), saved.get(0).getFavoritePath());
        assertEquals(100, saved.get(0).getDownloadProgress());
        assertTrue(saved.get(0).getIsFavorite());

        list.getChildAt(0).findViewById(R.id.btnFavorite).performClick();
        assertTrue(ShadowToast.showedToast("Already in favorites!"));
        assertEquals(1, UtilFunctions.readMediaItemsFromJson(ExternalStorage.FAVORITES_JSON_FILEPATH).size());
    }

    @Test
    public void aSongWhoseFileTheServerLacksIsNotSavedAsDownloaded() throws Exception {
        search("lost take");
        list.getChildAt(0).findViewById(R.id.btnFavorite).performClick();
        Host.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.btnMenuFavoritesNewFile).getVisibility());
        assertNotEquals(100, item(0).getDownloadProgress());
        assertTrue(UtilFunctions.readMediaItemsFromJson(ExternalStorage.FAVORITES_JSON_FILEPATH).isEmpty());
    }
}

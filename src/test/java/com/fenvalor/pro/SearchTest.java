/*
 * Exercises the Search tab: setUp points the download directory setting at a JUnit temporary
 * folder before launch, opens the tab at index 1 and waits for its first load; search() types
 * text, presses the search button and treats a hidden progress bar as the end of the search. The
 * tests cover paged results on scrolling, Enter-key searches and empty results, playing a result,
 * the favourite download with its ID3 tags and JSON record, a recreated activity, and a download
 * that fails.
 */
package com.fenvalor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.AsyncTask;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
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
        // Set before launch so downloads go to this folder, and the files vanish with the rule
        // after each test.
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
        // A first page holds 50 rows; row 0 shows a two-second tone as 0:02.
        assertEquals(50, list.getAdapter().getCount());
        assertEquals("Sine 01", ((TextView) list.getChildAt(0).findViewById(R.id.textViewSongName)).getText().toString());
        assertEquals("Tone Generator", ((TextView) list.getChildAt(0).findViewById(R.id.textViewArtist)).getText().toString());
        assertEquals("0:02", ((TextView) list.getChildAt(0).findViewById(R.id.textViewDuration)).getText().toString());

        // scroll events at the end while the page is on its way ask for it once from each source
        int[] requests = {0};
        // Every AsyncTask executed is counted and still run on the real thread pool, so the count
        // is the number of page requests.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            requests[0]++;
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        // First visible 45 plus 5 visible equals the 50 total, the end of the list; the second
        // event arrives while that page is loading and must add no request, leaving one per source
        // and 55 rows.
        shadowOf(list).getOnScrollListener().onScroll(list, 45, 5, 50);
        shadowOf(list).getOnScrollListener().onScroll(list, 45, 5, 50);
        Host.waitFor(() -> list.getAdapter().getCount() == 55);
        assertEquals(2, requests[0]);
        assertEquals("Sine 55", item(54).getTitle());

        // at the end the next page is empty: the list is not refreshed, so it asks for no more
        int[] refreshes = {0};
        // Counts each notifyDataSetChanged on the adapter from here on.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        list.setSelection(54);
        // A fixed second of real time passes, so any page request set off by reaching row 54 would
        // have had time to refresh the list.
        long end = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, refreshes[0]);
    }

    @Test
    public void enterSearchesEverySourceAndNothingFoundLeavesTheListEmpty() throws Exception {
        TextView field = screen.findViewById(R.id.textSearch);
        field.setText("unknown band");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.waitFor(() -> list.getAdapter().getCount() == 2);
        // The two sources can answer in either order, so only the set of titles is checked.
        assertTrue(Arrays.asList("Quiet Song", "Attic Reel").containsAll(Arrays.asList(item(0).getTitle(), item(1).getTitle())));

        search("no such song");
        assertEquals(0, list.getAdapter().getCount());
        // An empty answer must still clear the old rows and hide the progress bar.
        assertEquals(0, list.getChildCount());
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aTappedResultPlaysFromItsUrl() throws Exception {
        search("evening");
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.waitFor(() -> PlayerConstants.CURRENT_ITEM != null && Host.player().isPlaying());
        assertEquals(DataSource.toDataSource("http://localhost:18089/files/tone-c.mp3"), shadowOf(Host.player()).getDataSource());

        search("sample");
        // A new search changes the results list only; the list being played still holds the one
        // tapped song.
        assertEquals(1, PlayerConstants.SONGS_LIST.size());
        assertEquals("Evening Rain", PlayerConstants.SONGS_LIST.get(0).getTitle());
    }

    @Test
    public void theFavoriteButtonDownloadsTagsAndSavesTheSongOnce() throws Exception {
        search("sample");
        list.getChildAt(0).findViewById(R.id.btnFavorite).performClick();
        // The row's progress bar and the started toast show before any waiting, so both come from
        // the click itself.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.progressBar).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
        // The file name joins artist and title with underscores, Sample Artist and Morning Light
        // giving Sample_Artist_Morning_Light.mp3.
        File file = new File(folder.getRoot(), "Sample_Artist_Morning_Light.mp3");
        Host.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast()));

        ID3v2 tag = new Mp3File(file).getId3v2Tag();
        assertEquals("Sample Artist", tag.getArtist());
        assertEquals("Morning Light", tag.getTitle());
        assertEquals("First Light", tag.getAlbum());
        assertEquals("Sample Composer", tag.getComposer());
        // The saved file is passed to the media scanner, and the favourites menu shows its
        // new-file marker.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMenuFavoritesNewFile).getVisibility());
        List<MediaItem> saved = UtilFunctions.readMediaItemsFromJson(ExternalStorage.FAVORITES_JSON_FILEPATH);
        assertEquals(1, saved.size());
        assertEquals(file.getPath(), saved.get(0).getFavoritePath());
        assertEquals(100, saved.get(0).getDownloadProgress());
        assertTrue(saved.get(0).getIsFavorite());

        // A second tap on the same row toasts instead of downloading again, so the JSON still has
        // one entry.
        list.getChildAt(0).findViewById(R.id.btnFavorite).performClick();
        assertTrue(ShadowToast.showedToast("Already in favorites!"));
        assertEquals(1, UtilFunctions.readMediaItemsFromJson(ExternalStorage.FAVORITES_JSON_FILEPATH).size());
    }

    @Test
    public void aTurnedScreenKeepsTheResultsAndOneBindingToThePlayer() throws Exception {
        search("sample");
        // After recreation the tab is opened again on the new activity; the three sample results
        // survive and the application holds one bound service connection, not one per activity
        // instance.
        Host.controller.recreate();
        Host.openTab(Host.controller.get(), R.id.btnMenuSearch, 1);
        assertEquals(3, ((ListView) Host.controller.get().findViewById(R.id.listSearch)).getAdapter().getCount());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void aSongWhoseFileTheServerLacksIsNotSavedAsDownloaded() throws Exception {
        search("lost take");
        // The server has no file for this song, so the download fails: no new-file marker,
        // progress short of 100 and nothing written to the favourites JSON.
        list.getChildAt(0).findViewById(R.id.btnFavorite).performClick();
        Host.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.btnMenuFavoritesNewFile).getVisibility());
        assertNotEquals(100, item(0).getDownloadProgress());
        assertTrue(UtilFunctions.readMediaItemsFromJson(ExternalStorage.FAVORITES_JSON_FILEPATH).isEmpty());
    }
}

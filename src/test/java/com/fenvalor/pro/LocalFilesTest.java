/*
 * Tests the Local files tab, whose rows come from the three songs that Host's MediaStore provider
 * returns for every query. The tests cover the list's texts and its filtering, the bars hidden
 * while searching, deleting through the popup menu, and artist images fetched in the background.
 * Each test launches MainActivity through Host and reads rows either from the adapter or from the
 * laid-out child views.
 */
package com.fenvalor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalor.pro.Activity.MainActivity;
import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The Local files tab, as MainActivity's pager creates it. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
    /**
     * Set by launch; list is looked up again in one test after filtering.
     */
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    private void launch() throws Exception {
        activity = Host.launch();
        list = activity.findViewById(R.id.listLocalFiles);
    }

    /**
     * Reads the text shown in a laid-out row, so the row must be visible on screen.
     */
    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private MediaItem item(int row) {
        return (MediaItem) list.getAdapter().getItem(row);
    }

    @Test
    public void listsTheDevicesSongsAndFiltersByTitleOrArtist() throws Exception {
        launch();
        assertEquals(3, list.getChildCount());
        assertEquals("Evening Rain", text(0, R.id.textViewSongName));
        assertEquals("Sample Artist", text(0, R.id.textViewArtist));
        // The first row's 183000 ms is shown as 3:03, that is 183 seconds as 3 minutes and 3
        // seconds.
        assertEquals("3:03", text(0, R.id.textViewDuration));
        assertEquals("/sdcard/Music/evening.mp3", item(0).getPath());

        TextView search = activity.findViewById(R.id.textSearch);
        // Only Quiet Song's artist, Unknown Band, contains "band".
        search.setText("band");
        Host.waitFor(() -> true);
        // The list is looked up again, so the following reads see the list as shown after
        // filtering.
        list = activity.findViewById(R.id.listLocalFiles);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Quiet Song", item(0).getTitle());
        // Matching ignores case; only Morning Light has "light" in its title or artist.
        search.setText("LIGHT");
        assertEquals("Morning Light", ((MediaItem) ((ListView) activity.findViewById(R.id.listLocalFiles)).getAdapter().getItem(0)).getTitle());
        // Clearing the field brings back all three rows.
        search.setText("");
        assertEquals(3, ((ListView) activity.findViewById(R.id.listLocalFiles)).getAdapter().getCount());
    }

    @Test
    public void theMenuBarsHideWhileTheSearchFieldHasFocus() throws Exception {
        launch();
        View search = activity.findViewById(R.id.textSearch);
        search.requestFocus();
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        search.clearFocus();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void thePopupsDeleteRemovesTheRow() throws Exception {
        launch();
        // Row 1 is Morning Light, so the two rows around it should remain in order.
        Host.deleteRow(list, 1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Evening Rain", item(0).getTitle());
        assertEquals("Quiet Song", item(1).getTitle());
    }

    @Test
    public void knownArtistsGetTheirImageAndOthersKeepTheDefault() throws Exception {
        launch();
        // Both songs by Sample Artist are expected to share one image file, named after the artist
        // with spaces turned into underscores.
        String image = ExternalStorage.FAVORITE_IMAGE_PATH + "Sample_Artist.png";
        Host.waitFor(() -> image.equals(item(0).getImageUrl()) && image.equals(item(1).getImageUrl()));
        // One more looper pass lets the row's image view be given the loaded bitmap.
        Host.waitFor(() -> true);
        Bitmap shown = ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.imgFanart)).getDrawable()).getBitmap();
        assertEquals(0xFFAD1457, shown.getPixel(1, 1));
        // Waits for the Unknown Band lookup to finish, which is expected to leave the URL empty
        // and write no file.
        Thread.sleep(500);
        Host.waitFor(() -> true);
        assertEquals("", item(2).getImageUrl());
        assertTrue(!new File(ExternalStorage.FAVORITE_IMAGE_PATH + "Unknown_Band.png").exists());
    }

    @Test
    public void noImageIsFetchedWhenImageDownloadsAreOff() throws Exception {
        // Turns image downloads off in the default preferences file before the activity starts
        // reading settings.
        RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.preferences_image_download), false).commit();
        launch();
        // Gives any background image fetch time to run, so its absence is meaningful.
        Thread.sleep(1000);
        Host.waitFor(() -> true);
        assertEquals("", item(0).getImageUrl());
        assertTrue(!new File(ExternalStorage.FAVORITE_IMAGE_PATH + "Sample_Artist.png").exists());
    }
}

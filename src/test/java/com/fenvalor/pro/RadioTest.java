/*
 * Exercises the Radio tab: setUp launches MainActivity, opens the tab at index 3 with the radio
 * menu button and lets pending work settle; a search starts with an Enter key on the search field
 * or a change of country, and stations() reads back the adapter, where each station's name is kept
 * as the MediaItem's artist. The tests cover country and text filtering, fetched station logos,
 * playing a tapped station, and the station list written when instance state is saved.
 */
package com.fenvalor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvalor.pro.util.ExternalStorage;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;
import com.fenvalor.pro.util.UtilFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The Radio tab against the Portasound stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private View screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        screen = Host.openTab(Host.launch(), R.id.btnMenuRadio, 3);
        list = screen.findViewById(R.id.listRadio);
        // A real-time pause before the wait gives work started while the tab opens time to finish
        // off the main looper.
        Thread.sleep(300);
        Host.waitFor(() -> true);
    }

    private List<String> stations() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((MediaItem) list.getAdapter().getItem(i)).getArtist());
        }
        return names;
    }

    private void enter() {
        screen.findViewById(R.id.textSearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void anEmptySearchFindsTheDevicesCountryAndTextPlusCountryNarrowsIt() throws Exception {
        enter();
        // An empty search gives the two stations of the device's country; the adapter fills before
        // the rows are laid out, so the child count is awaited separately.
        Host.waitFor(() -> stations().size() == 2 && screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertEquals("[Jazz Standards Radio, Rock Highway]", stations().toString());
        Host.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Jazz Standards Radio", ((TextView) list.getChildAt(0).findViewById(R.id.textRadioName)).getText().toString());

        ((TextView) screen.findViewById(R.id.textSearch)).setText("jazz");
        Spinner countries = screen.findViewById(R.id.countrySpinner);
        // Choosing France starts a new search by itself, with the text jazz, and no Enter is sent.
        countries.setSelection(5);
        assertEquals("France", countries.getSelectedItem());
        Host.waitFor(() -> stations().toString().equals("[Jazz a Paris]"));

        // a search begun before the last one's stations came shows only its own
        enter();
        ((TextView) screen.findViewById(R.id.textSearch)).setText("classique");
        enter();
        Host.waitFor(() -> stations().toString().equals("[Classique Paris]"));
    }

    @Test
    public void stationLogosAreFetchedAndShown() throws Exception {
        enter();
        // The logo file is named from the station name with its space turned into an underscore,
        // Rock Highway giving Rock_Highway.png.
        String logo = ExternalStorage.FAVORITE_IMAGE_PATH + "Rock_Highway.png";
        Host.waitFor(() -> stations().size() == 2 && logo.equals(((MediaItem) list.getAdapter().getItem(1)).getImageUrl()));
        Host.waitFor(() -> list.getChildCount() == 2);
        Bitmap shown = ((BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.imgRadioStation)).getDrawable()).getBitmap();
        // The decoded logo must reach the row's ImageView; one pixel is compared with a fixed ARGB
        // value.
        assertEquals(0xFFC62828, shown.getPixel(1, 1));
    }

    @Test
    public void aTapPlaysTheStreamAndSavingWritesTheList() throws Exception {
        enter();
        Host.waitFor(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.waitFor(() -> PlayerConstants.CURRENT_ITEM != null && Host.player().isPlaying());
        assertEquals(DataSource.toDataSource("http://localhost:18089/files/tone-b.mp3"), shadowOf(Host.player()).getDataSource());

        // Saving instance state writes the current stations to RADIOS_JSON_FILEPATH; the check
        // waits because the file need not be ready when the call returns.
        Host.controller.saveInstanceState(new Bundle());
        File saved = new File(ExternalStorage.RADIOS_JSON_FILEPATH);
        Host.waitFor(() -> UtilFunctions.readMediaItemsFromJson(saved.getPath()).size() == 2);
        assertTrue(UtilFunctions.readMediaItemsFromJson(saved.getPath()).get(1).getPath().endsWith("/files/tone-b.mp3"));

        // the next search asks every source and leaves the playing list as it was
        ((TextView) screen.findViewById(R.id.textSearch)).setText("jazz");
        enter();
        Host.waitFor(() -> stations().size() == 3);
        assertTrue(stations().contains("Attic Jazz"));
        assertEquals(2, PlayerConstants.SONGS_LIST.size());
        assertEquals("Rock Highway", PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getArtist());
    }
}

package com.fenvalor.pro.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.fenvalor.pro.contract.IOnMediaItemUpdateAction;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.UtilFunctions;

import java.io.IOException;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * LastFmImageProvider is responsible for search for related artist image on Last.Fm .
 *
 */
public class LastFmImageProviderTask extends AsyncTask<String, String,String> {

    /**
     * The api key for Last.Fm.
     *
     */
	private static final String APIKEY = "YOUR_LASTFM_API_KEY";

    /**
     * The api shared key for Last.Fm.
     *
     */
	private static final String SHAREDKEY = "YOUR_LASTFM_SHARED_SECRET";

    /**
     * The IOnMediaItemUpdateAction reference.
     */
    private final IOnMediaItemUpdateAction _onTaskComplete;

    /**
     * The MediaItem which image should found.
     */
    private final MediaItem _item;

    /**
     * Set the initial references.
     *
     * @param item
     *          The MediaItem which cover image should found.
     * @param onTaskComplete
     *          The IOnMediaItemUpdateAction.
     */
    public LastFmImageProviderTask(MediaItem item, IOnMediaItemUpdateAction onTaskComplete){
        _onTaskComplete = onTaskComplete;
        _item = item;
    }

    /**
     * Start a search for the provided artist on Last.Fm to get the artist image.
     *
     * @param params
     *              Array with the artist name as first element
     *
     * @return
     *      The URL on last.fm for the image, or an empty string if none was found.
     */
    @Override
    public String doInBackground(String... params) {
        String artist = params[0];
        publishProgress();
        Log.i("Info: ","Start search for artist image : " + artist + ".");

        // The artist is URL-encoded so spaces and '&' stay inside the parameter, e.g. "Simon &
        // Garfunkel" becomes "Simon+%26+Garfunkel".
        String apiUrl = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&artist=" + URLEncoder.encode(artist) + "&api_key=" + APIKEY + "&limit=1&page=1";
        Document doc = null;
        try {
            // Five-second timeout; on an I/O error doc stays null and the task returns an empty
            // string.
            doc = Jsoup.connect(apiUrl).timeout(5000).get();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String imgUrl = "";

        if(doc != null){
            // The text of the first element with size="large" is taken as the image URL.
            if(doc.getElementsByAttributeValue("size", "large").size() > 0){
                imgUrl = doc.getElementsByAttributeValue("size", "large").get(0).text();
            }
        }

        return imgUrl;
    }

    // This is in the UI thread, so we can mess with the UI
    @Override
    protected void onPostExecute(String imgUrl) {
        // An empty result starts no image download, and the callback is not passed on.
        if(!imgUrl.isEmpty()) {
            String imageName = _item.getArtist() + ".png";
            imageName = UtilFunctions.normalizeFileName(imageName);
            new DownloadImageTask(_item, _onTaskComplete).execute(imgUrl, imageName);
        }
        Log.i("Info: ", "Image for " + _item.getArtist() + " found : " + imgUrl);
    }
}

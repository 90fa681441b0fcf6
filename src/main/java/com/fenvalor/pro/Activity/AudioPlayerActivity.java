/*
 * Shows the current item and drives playback from one screen. onCreate binds the views into static
 * fields, sends all four transport buttons through one listener that forwards to the shared media
 * controller, then calls changeUI so the screen matches the current state straight away. changeUI
 * reads PlayerConstants.CURRENT_ITEM and SONG_PAUSED. onDestroy clears the fields, and that is
 * what makes later calls return early.
 */
package com.fenvalor.pro.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalor.pro.R;
import com.fenvalor.pro.util.MediaItem;
import com.fenvalor.pro.util.PlayerConstants;
import com.fenvalor.pro.util.UtilFunctions;

import java.io.File;

/**
 * Full-screen player: the current item's art and "artist - title", with play/pause, previous and
 * next through MainActivity.mMediaController. Views are static, like MainActivity's, so that the
 * service can call changeUI(); they are null while the screen is closed.
 */
public class AudioPlayerActivity extends Activity {
    private static ImageView _imageViewAlbumArt;
    private static TextView _playingSong;
    private static Button _btnPlay, _btnPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        _imageViewAlbumArt = (ImageView) findViewById(R.id.imageViewAlbumArt);
        _playingSong = (TextView) findViewById(R.id.textNowPlaying);
        _btnPlay = (Button) findViewById(R.id.btnPlay);
        _btnPause = (Button) findViewById(R.id.btnPause);

        View.OnClickListener transport = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no controller yet, a tap does nothing, not even the button effect.
                if (MainActivity.mMediaController == null) {
                    return;
                }
                if (v.getId() == R.id.btnPlay) {
                    MainActivity.mMediaController.getTransportControls().play();
                } else if (v.getId() == R.id.btnPause) {
                    MainActivity.mMediaController.getTransportControls().pause();
                } else if (v.getId() == R.id.btnPrevious) {
                    MainActivity.mMediaController.getTransportControls().skipToPrevious();
                } else {
                    MainActivity.mMediaController.getTransportControls().skipToNext();
                }
                UtilFunctions.buttonEffect(v);
            }
        };
        _btnPlay.setOnClickListener(transport);
        _btnPause.setOnClickListener(transport);
        findViewById(R.id.btnPrevious).setOnClickListener(transport);
        findViewById(R.id.btnNext).setOnClickListener(transport);
        // Fills the views at once, because otherwise changeUI runs only when the service reports a
        // change.
        changeUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static views stops them holding this activity's views and makes changeUI
        // return early until the next onCreate.
        _imageViewAlbumArt = null;
        _playingSong = null;
        _btnPlay = null;
        _btnPause = null;
    }

    /** Shows the current item and the play state while this screen is open; otherwise does nothing. */
    public static void changeUI() {
        // One field is enough to check because onCreate sets all four and onDestroy clears all
        // four.
        if (_playingSong == null) {
            return;
        }
        MediaItem item = PlayerConstants.CURRENT_ITEM;
        Bitmap art = null;
        // With no current item, the text keeps its old value and only the art falls back to the
        // default.
        if (item != null) {
            _playingSong.setText(item.getArtist() + " - " + item.getTitle());
            // A path that names no readable image leaves art null, so the default album art is
            // shown.
            art = UtilFunctions.decodeFile(new File(item.getImageUrl()));
        }
        _imageViewAlbumArt.setImageBitmap(art != null ? art
                : UtilFunctions.getDefaultAlbumArt(_playingSong.getContext()));
        // Exactly one of the two buttons is visible: play while paused, pause while playing.
        _btnPlay.setVisibility(PlayerConstants.SONG_PAUSED ? View.VISIBLE : View.GONE);
        _btnPause.setVisibility(PlayerConstants.SONG_PAUSED ? View.GONE : View.VISIBLE);
    }
}

package com.fenvalor.pro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenvalor.pro.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start: the host's part (Host.prepare), then MainActivity as the launcher opens it.
 * Saves the screen as target/start.png and prints which tab is shown. Run with the README's start
 * command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final String[] TABS = {"Local files", "Search", "Favorites", "Radio"};

    @Test
    public void start() throws Exception {
        Host.prepare();
        MainActivity activity = Host.launch();
        Thread.sleep(1000);
        Host.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ViewPager pager = activity.findViewById(R.id.pager);
        System.out.println("Screen saved to " + png.getAbsolutePath());
        System.out.println("Tab shown: " + TABS[pager.getCurrentItem()]);
    }
}

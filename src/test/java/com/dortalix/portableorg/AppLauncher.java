package com.dortalix.portableorg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app with Robolectric as its host: Robolectric creates PortableOrgApplication from the
 * manifest, this launches MainActivity, runs the main looper past the splash, prints what is on
 * screen and writes a PNG of the window to target/portableorg.png.
 * Run it with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        ControlPanel panel = MainActivity.getControlPanel(activity);
        PianoView piano = MainActivity.getPianoView(activity);
        System.out.println("Control panel: " + (panel != null && panel.isShown() ? "shown" : "missing"));
        System.out.println("Piano keys: " + piano.keyViews.size() + ", visible octave: " + piano.computeOctaveIndex());
        System.out.println("Instruments: " + InstrumentPanel.instance.getInstrumentNames());
        System.out.println("Rhythms: " + RhythmManager.instance.filteredNames);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/portableorg.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}

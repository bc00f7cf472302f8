package com.dortalix.portableorg;

import static com.dortalix.portableorg.OrganRun.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

/** Open a song and drive its transport. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class, qualifiers = "w800dp-h480dp-land")
public class SongJobsTest {
    static final String DEVICE_SONG = "/storage/emulated/0/Music/song.mp3";

    /** The device's media store, holding one song. */
    public static class MediaStand extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media.DATA});
            cursor.addRow(new Object[] {DEVICE_SONG});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void grantMediaAccess() {
        OrganRun.grant(Manifest.permission.READ_MEDIA_AUDIO);
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopSong() {
        Engine.songPositionMs = 0;
        Engine.songDurationMs = 0;
    }

    @Test
    public void opensASongFromDeviceMediaAndFromTheRecordings() throws IOException {
        ControlPanel panel = RecorderJobsTest.recordAndStop();
        // Stopping the recording refreshes the device's songs (mode 0).
        OrganRun.tapRow(InstrumentPanel.instance.pitchPanelA.listView, 0);
        assertEquals("openAudio[" + DEVICE_SONG + "]", Engine.last("openAudio"));
        assertEquals("onPlayPauseA[1.0, true]", Engine.last("onPlayPauseA"));
        PlayerBar bar = InstrumentPanel.instance.searchPanel;
        assertTrue(OrganRun.await(() -> "song.mp3".equals(bar.fileNameText.getText().toString())));
        assertTrue(bar.isShown());

        File take = new File(MainActivity.getMusicPath(), "take1.wav");
        assertTrue(take.getParentFile().mkdirs() | take.createNewFile());
        click(panel, "secondaryButton");
        MusicFileView recordings = InstrumentPanel.instance.pitchPanelB;
        assertTrue(recordings.isShown());
        OrganRun.tapRow(recordings.listView, 0);
        assertEquals("openAudio[" + take.getPath() + "]", Engine.last("openAudio"));
        assertEquals(2, Engine.callsOf("onPlayPauseA").size());
        assertTrue(OrganRun.await(() -> "take1.wav".equals(bar.fileNameText.getText().toString())));
    }

    @Test
    public void playShowsProgressThenSeekLoopAndPause() {
        ControlPanel panel = MainActivity.getControlPanel(OrganRun.start());
        PlayerBar bar = InstrumentPanel.instance.searchPanel;
        Engine.songPositionMs = 30000;
        Engine.songDurationMs = 120000;

        click(panel, "playSongButton");
        assertEquals("onPlayPauseA[1.0, true]", Engine.last("onPlayPauseA"));
        assertTrue(bar.isShown());
        assertTrue(OrganRun.await(() -> bar.seekBar.getProgress() == 25));
        assertEquals("00:30", bar.positionText.getText().toString());
        assertEquals("02:00", bar.durationText.getText().toString());

        OrganRun.touch(bar.seekBar, MotionEvent.ACTION_DOWN, bar.seekBar.getWidth() / 4f, 1);
        assertEquals("seek[0.25]", Engine.last("seek"));

        bar.loopButton.performClick();
        assertEquals("enablePlayLoop[true]", Engine.last("enablePlayLoop"));

        click(panel, "pauseButton");
        assertEquals("onPlayPauseA[1.0, false]", Engine.last("onPlayPauseA"));
    }
}

package com.dortalix.portableorg;

import static com.dortalix.portableorg.OrganRun.arg;
import static com.dortalix.portableorg.OrganRun.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** Record, save and share a recording. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class, qualifiers = "w800dp-h480dp-land")
public class RecorderJobsTest {

    /** Starts the app, records and stops: the recorder panel is up. */
    static ControlPanel recordAndStop() {
        MainActivity activity = OrganRun.start();
        ControlPanel panel = MainActivity.getControlPanel(activity);
        click(panel, "recordButton");
        // The record button blinks while recording; the first blink comes at once.
        assertTrue(OrganRun.await(() -> !panel.recordBlink));
        click(panel, "stopRecordButton");
        return panel;
    }

    /** The engine's recording, as the native recorder would have left it. */
    static File recording() throws IOException {
        File rec = new File(MainActivity.getDataPath(), "rec.wav");
        assertTrue(rec.createNewFile());
        return rec;
    }

    @Test
    public void recordAndStopRecordingShowsTheRecorderPanel() {
        ControlPanel panel = MainActivity.getControlPanel(OrganRun.start());

        click(panel, "recordButton");
        String start = Engine.last("startStopRecord");
        assertEquals("true", arg(start, 1));
        assertFalse(RecorderView.instance.isShown());
        assertTrue(OrganRun.await(() -> !panel.recordBlink));

        click(panel, "stopRecordButton");
        String stop = Engine.last("startStopRecord");
        assertEquals("false", arg(stop, 1));
        File rec = new File(MainActivity.getDataPath(), "rec.wav");
        assertEquals(rec, new File(arg(start, 0)));
        assertEquals(rec, new File(arg(stop, 0)));
        assertTrue(RecorderView.instance.isShown());
    }

    @Test
    public void savingAsMp3EncodesWithTheProgressViewThenOpensTheSong() {
        recordAndStop();
        RecorderView recorder = RecorderView.instance;
        recorder.nameEdit.setText("take1");
        recorder.okButton.performClick();

        assertTrue(recorder.progressView.isShown());
        assertTrue(OrganRun.await(() -> Engine.last("openAudio") != null));
        String mp3 = MainActivity.getMusicPath() + "take1.mp3";
        assertEquals("initEncoder[2, " + MainActivity.SampleRate + ", 160, 1, 1]", Engine.last("initEncoder"));
        assertEquals("encodeFile[" + MainActivity.getDataPath() + "rec.wav, " + mp3 + "]", Engine.last("encodeFile"));
        assertEquals("openAudio[" + mp3 + "]", Engine.last("openAudio"));
        assertFalse(recorder.progressView.isShown());
        PlayerBar bar = InstrumentPanel.instance.searchPanel;
        assertTrue(bar.isShown());
        assertEquals("take1.mp3", bar.fileNameText.getText().toString());
    }

    @Test
    public void savingAsWavMovesTheRecordingIntoTheMusicFolderWithoutEncoding() throws IOException {
        recordAndStop();
        File rec = recording();
        RecorderView recorder = RecorderView.instance;
        recorder.formatToggle.performClick();
        recorder.nameEdit.setText("take2");
        recorder.okButton.performClick();

        File wav = new File(MainActivity.getMusicPath(), "take2.wav");
        assertTrue(wav.exists());
        assertFalse(rec.exists());
        assertEquals("openAudio[" + wav.getPath() + "]", Engine.last("openAudio"));
        assertNull(Engine.last("initEncoder"));
        assertFalse(recorder.progressView.isShown());
    }

    @Test
    public void shareOffersTheSavedRecordingOrToastsWhenThereIsNone() throws IOException {
        // On a device the public Music folder lies in the external storage directory; Robolectric
        // keeps the two apart unless told.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile().toPath());
        ControlPanel panel = recordAndStop();
        MainActivity activity = MainActivity.This;
        click(panel, "shareButton");
        assertEquals(activity.getString(R.string.audio_shared), ShadowToast.getTextOfLatestToast());
        while (shadowOf(activity).getNextStartedActivity() != null) { }

        recording();
        RecorderView.instance.formatToggle.performClick();
        RecorderView.instance.nameEdit.setText("take3");
        RecorderView.instance.okButton.performClick();
        click(panel, "shareButton");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.dortalix.portableorg.my.package.name.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/take3.wav"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}

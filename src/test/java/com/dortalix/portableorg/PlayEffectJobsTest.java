package com.dortalix.portableorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Fade out and fade in, the sound-effect buttons A, B and C. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class, qualifiers = "w800dp-h480dp-land")
public class PlayEffectJobsTest {
    static final int FADE_OUT = R.drawable.button_fade_out, FADE_IN = R.drawable.button_fade_in, SOUND_A = R.drawable.button_sound_a, SOUND_B = R.drawable.button_sound_b, SOUND_C = R.drawable.button_sound_c;

    /** Waits, up to 10 s, until the engine's last fade volume is the given one; returns all fade volumes. */
    static float[] awaitFadeVolume(String last) {
        long end = System.currentTimeMillis() + 10_000;
        while (!("setFadeVolume[" + last + "]").equals(Engine.last("setFadeVolume")) && System.currentTimeMillis() < end)
            OrganRun.sleep(20);
        List<String> calls = Engine.callsOf("setFadeVolume");
        float[] volumes = new float[calls.size()];
        for (int i = 0; i < volumes.length; i++)
            volumes[i] = Float.parseFloat(calls.get(i).replaceAll("setFadeVolume\\[|\\]", ""));
        return volumes;
    }

    @Test
    public void fadeOutLowersTheVolumeToSilenceThenRestoresItAndFadeInRaisesIt() {
        ControlPanel panel = MainActivity.getControlPanel(OrganRun.start());
        Engine.calls.clear();

        OrganRun.button(panel, FADE_OUT).performClick();
        float[] out = awaitFadeVolume("1.0");
        // About 4 s down in steps of 0.025, silence, then the volume back 1.5 s later.
        assertTrue(out.length > 40);
        for (int i = 1; i < out.length - 1; i++)
            assertTrue(out[i] <= out[i - 1]);
        assertEquals(0f, out[out.length - 2], 0f);
        ShadowLooper.idleMainLooper();
        assertEquals("stopRhythm[true]", Engine.last("stopRhythm"));

        Engine.calls.clear();
        OrganRun.button(panel, FADE_IN).performClick();
        float[] in = awaitFadeVolume("1.0");
        assertEquals(0f, in[0], 0f);
        assertTrue(in.length > 40);
        for (int i = 1; i < in.length; i++)
            assertTrue(in[i] >= in[i - 1]);
    }

    @Test
    public void soundButtonsPlayTheirSoundsInTheirSlots() {
        ControlPanel panel = MainActivity.getControlPanel(OrganRun.start());
        Engine.calls.clear();

        OrganRun.button(panel, SOUND_A).performClick();
        OrganRun.button(panel, SOUND_B).performClick();
        OrganRun.button(panel, SOUND_C).performClick();
        assertEquals("[openStartPlayingSound[0, " + OrganRun.range(R.raw.sfx_a) + "], openStartPlayingSound[1, "
                + OrganRun.range(R.raw.sfx_b) + "], openStartPlayingSound[3, " + OrganRun.range(R.raw.sfx_c) + "]]",
                Engine.callsOf("openStartPlayingSound").toString());
    }

    @Test
    public void fadeInPressedDuringAFadeOutStopsItWhereItIs() {
        ControlPanel panel = MainActivity.getControlPanel(OrganRun.start());
        Engine.calls.clear();

        OrganRun.button(panel, FADE_OUT).performClick();
        OrganRun.sleep(350);
        OrganRun.button(panel, FADE_IN).performClick();
        OrganRun.sleep(50);
        int count = Engine.callsOf("setFadeVolume").size();
        OrganRun.sleep(350);
        assertEquals(count, Engine.callsOf("setFadeVolume").size());
        assertTrue(Float.parseFloat(Engine.last("setFadeVolume").replaceAll("setFadeVolume\\[|\\]", "")) > 0.8f);
    }
}

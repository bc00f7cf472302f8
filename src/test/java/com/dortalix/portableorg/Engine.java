package com.dortalix.portableorg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Shadows MainActivity's native engine calls so that tests see what the app hands to the engine. */
@Implements(MainActivity.class)
public class Engine extends ShadowActivity {
    static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    static void log(String name, Object... args) {
        calls.add(name + Arrays.deepToString(args));
    }

    /** The calls made to the named native method, each as "name[arg, ...]". */
    static List<String> callsOf(String name) {
        List<String> found = new ArrayList<>();
        synchronized (calls) {
            for (String call : calls)
                if (call.startsWith(name + "["))
                    found.add(call);
        }
        return found;
    }

    static String last(String name) {
        List<String> found = callsOf(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    @Implementation protected static void AudiosIO(int deviceId, String libraryPath, int sampleRate, int bufferSize, int playerCount, boolean recordAudio) { log("AudiosIO", deviceId, libraryPath, sampleRate, bufferSize, playerCount, recordAudio); }
    @Implementation protected static void openSample(int controlIndex, long[] sample, double volume, boolean toLoop, boolean value) { log("openSample", controlIndex, sample, volume, toLoop, value); }
    @Implementation protected static void onPlayPause(int controlIndex, double index, double volume, boolean value) { log("onPlayPause", controlIndex, index, volume, value); }
    @Implementation protected static void onPlayPauseDual(int controlIndex, double index, double volume, boolean value) { log("onPlayPauseDual", controlIndex, index, volume, value); }
    @Implementation protected static boolean setVolume(int controlIndex, float volume) { log("setVolume", controlIndex, volume); return false; }
    @Implementation protected static boolean setDualVolume(int controlIndex, float volume) { log("setDualVolume", controlIndex, volume); return false; }
    @Implementation protected static void setKeyBounds(int firstKey, int lastKey, int octaves) { log("setKeyBounds", firstKey, lastKey, octaves); }
    @Implementation protected static void openStartPlayingRhythm(long[] rhythm, double volume, double duration, double note, boolean toPlay) { log("openStartPlayingRhythm", rhythm, volume, duration, note, toPlay); }
    @Implementation protected static void stopRhythm(boolean v) { log("stopRhythm", v); }
    @Implementation protected static void setTempo(float amount) { log("setTempo", amount); }
    @Implementation protected static void attack(boolean v) { log("attack", v); }
    @Implementation protected static void setFadeVolume(float volume) { log("setFadeVolume", volume); }
    @Implementation protected static void openStartPlayingSound(int controlIndex, long[] keyNote) { log("openStartPlayingSound", controlIndex, keyNote); }
    @Implementation protected static void startStopRecord(String filePath, boolean record) { log("startStopRecord", filePath, record); }
    @Implementation protected static void initEncoder(int v, int v2, int v3, int v4, int type) { log("initEncoder", v, v2, v3, v4, type); }
    @Implementation protected static int encodeFile(String filePath, String filePath2) { log("encodeFile", filePath, filePath2); return 0; }
    @Implementation protected static void openAudio(String musicPath) { log("openAudio", musicPath); }
    @Implementation protected static void onPlayPauseA(double controlIndex, boolean volume) { log("onPlayPauseA", controlIndex, volume); }
    @Implementation protected static void seek(double seconds) { log("seek", seconds); }
    @Implementation protected static void enablePlayLoop(boolean v) { log("enablePlayLoop", v); }
    @Implementation protected static void setFrequencyShift(double v) { log("setFrequencyShift", v); }
    @Implementation protected static void setTranspose(int transpose) { log("setTranspose", transpose); }
    @Implementation protected static void setEqualizer(float v, float v2, float v3) { log("setEqualizer", v, v2, v3); }
    @Implementation protected static void setFX(float v, float v2, float v3, float v4) { log("setFX", v, v2, v3, v4); }
    @Implementation protected static void setEcho(float v, float v2, float v3, float v4) { log("setEcho", v, v2, v3, v4); }
    @Implementation protected static void setReverb(float v, float v2, float v3, float v4) { log("setReverb", v, v2, v3, v4); }
    @Implementation protected static void setRhythmVolume(float v) { log("setRhythmVolume", v); }
    @Implementation protected static void setInstrumentVolume(float v) { log("setInstrumentVolume", v); }
    @Implementation protected static void setDualInstrumentVolume(float v) { log("setDualInstrumentVolume", v); }
    @Implementation protected static void setPlaybackVolume(float v) { log("setPlaybackVolume", v); }
    @Implementation protected static void setSoundVolume(float v) { log("setSoundVolume", v); }
}

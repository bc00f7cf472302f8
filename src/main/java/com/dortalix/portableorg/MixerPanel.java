package com.dortalix.portableorg;

/**
 * Mixer sliders: the level goes to the engine's crossfader, the ratio to the microphone volume.
 */
public class MixerPanel {
    static MixerPanel instance;

    public MixerPanel() {
        instance = this;
    }

    void setSliderLevel(int level) {
        MainActivity.onCrossfader(0, level);
    }

    void setSliderRatio(float ratio) {
        MainActivity.setMicVolume(ratio);
    }
}
